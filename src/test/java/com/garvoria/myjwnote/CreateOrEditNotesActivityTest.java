/*
 * Robolectric tests that drive CreateOrEditNotesActivity through its dialogs, menu, location and
 * geocoder, and check the results in NotesDatabase, in started intents, toasts and preferences.
 * Helpers build either a new-note screen with fine location granted or an editor opened on a
 * just-inserted note. Other helpers click a button of the latest dialog and then drain the main
 * looper, or push a GPS fix through the shadow location service. The timing tests move the paused
 * main looper's clock forward to reach the screen's waiting and give-up steps. The row counts and
 * isEmpty checks assume each test starts with no notes.
 */
package com.garvoria.myjwnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.garvoria.myjwnote.database.NotesDatabase;
import com.garvoria.myjwnote.sharedpreferences.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CreateOrEditNotesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application context as the activity, so it sees the rows the screen
     * writes.
     */
    private final NotesDatabase database = new NotesDatabase(app);

    private CreateOrEditNotesActivity newNote() {
        // Granted before the build, so the screen starts locating and shows its new-note question;
        // without it the screen asks for the permission instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(CreateOrEditNotesActivity.class).setup().get();
    }

    private CreateOrEditNotesActivity stored(double lat, double lng) {
        // Inserts a BUSY note with no last-visit date; column 0 of the first row of getAllItems is
        // taken as its id for the ID extra.
        database.insertNote("Anna", "Address: Via Roma", lat, lng, null, "BUSY");
        Cursor rows = database.getAllItems();
        rows.moveToFirst();
        Intent intent = new Intent(app, CreateOrEditNotesActivity.class).putExtra("ID", rows.getInt(0));
        return Robolectric.buildActivity(CreateOrEditNotesActivity.class, intent).setup().get();
    }

    private static void idle() {
        // The main looper is paused, so posted work such as click follow-ups and selection
        // callbacks runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogTitle() {
        // The title view id comes from AppCompat's alert layout, so this reads androidx
        // AlertDialogs.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * The latest dialog must be an androidx AlertDialog; idling afterwards lets the click's
     * follow-up work run.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * GPS is enabled in the shadow service first so the fix is delivered; provider, time, elapsed
     * time and accuracy are all set, as on a complete Location.
     */
    private void simulateFix(float accuracy) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(9.25);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    private static String text(CreateOrEditNotesActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createManually_savesANewRowWithTitleAndType() {
        CreateOrEditNotesActivity activity = newNote();
        // A new note opens with a question; its negative button picks manual entry, which prefills
        // the content with the address label.
        assertEquals(activity.getString(R.string.adding_data_title), latestDialogTitle());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(text(activity, R.id.alertContent).startsWith(activity.getString(R.string.address)));

        ((EditText) activity.findViewById(R.id.alertTitle)).setText("Maria");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(3);
        // Position 3 of the editor's type spinner is BUSY, as the stored type shows; idling lets
        // the selection callback run.
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_save_alert);
        // Save asks for confirmation, and its positive button writes the row.
        click(DialogInterface.BUTTON_POSITIVE);
        // This checks only the parent NavUtils resolves for the screen, not that navigation took
        // place.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());

        Cursor rows = database.getAllItems();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Maria", rows.getString(rows.getColumnIndex("title")));
        assertEquals("BUSY", rows.getString(rows.getColumnIndex("type")));
        // No fix arrived, so the manual note keeps latitude 0 in the lated column.
        assertEquals(0.0, rows.getDouble(rows.getColumnIndex("lated")), 0);
    }

    @Test
    public void createWithEmptyTitle_onlyShowsToast() {
        CreateOrEditNotesActivity activity = newNote();
        click(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(activity).clickMenuItem(R.id.action_save_alert);
        // An empty title stops the save before any confirmation: a toast appears, the question
        // dialog is still the latest, and no row is written.
        assertEquals(activity.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.adding_data_title), latestDialogTitle());
        assertTrue(database.isEmpty("All"));
    }

    @Test
    public void createWithoutPermission_asksForItAndShowsNoQuestion() {
        // Built without granting the permission, so no question dialog appears and a permission
        // request is made instead.
        CreateOrEditNotesActivity activity = Robolectric.buildActivity(CreateOrEditNotesActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void createAutomatically_fillsCoordinatesAndAddress() {
        Address address = new Address(Locale.ITALY);
        address.setAddressLine(0, "Via Roma 1, Milano");
        CreateOrEditNotesActivity activity = newNote();
        // Set after the build but before the fix, so the address lookup made for the fix returns
        // this address.
        shadowOf(activity.mGeocoder).setFromLocation(Collections.singletonList(address));
        // Positive picks the automatic path, which waits for a fix.
        click(DialogInterface.BUTTON_POSITIVE);

        // 5 m is within the 20 m good-accuracy bound, so the fix is accepted.
        simulateFix(5);
        // Two seconds of looper time let the screen act on the fix and fill the lat, longt and
        // address fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(45.5, Double.parseDouble(text(activity, R.id.lat)), 0);
        assertEquals(9.25, Double.parseDouble(text(activity, R.id.longt)), 0);
        assertTrue(text(activity, R.id.alertContent).contains("Via Roma 1, Milano"));
    }

    @Test
    public void createAutomatically_withoutAGoodFix_offersRetryOrManual() {
        CreateOrEditNotesActivity activity = newNote();
        click(DialogInterface.BUTTON_POSITIVE);
        // With no fix, the progress dialog is still up after 10 s and the cannot-find dialog is up
        // after 12 s, so the screen gives up somewhere between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.cannot_find_title), latestDialogTitle());
        // No fix ever came, so the message uses the more_than_20_m text.
        assertTrue(latestDialogMessage().contains(activity.getString(R.string.more_than_20_m)));

        // A retry waits the full time again, then tells the accuracy of the last, too coarse fix
        click(DialogInterface.BUTTON_POSITIVE);
        // Reset so that the checks below see only dialogs raised after the retry.
        ShadowDialog.reset();
        // 50 m is above the 20 m bound, so the screen keeps waiting.
        simulateFix(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // 9 s into the retry no alert is up yet; by 12 s it is, and its message shows the accuracy
        // as 50.0.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.cannot_find_title), latestDialogTitle());
        assertTrue(latestDialogMessage().contains("50.0"));
    }

    @Test
    public void createAutomatically_leavingTheScreen_stopsLocating() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<CreateOrEditNotesActivity> screen = Robolectric.buildActivity(CreateOrEditNotesActivity.class).setup();
        click(DialogInterface.BUTTON_POSITIVE);
        // Pause, stop and destroy run before the wait; 15 s is past the 12 s at which the failure
        // dialog otherwise appears, and none does.
        screen.pause().stop().destroy();
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void edit_loadsTheNoteAndSavesThePickedDate() {
        CreateOrEditNotesActivity activity = stored(45.5, 9.25);
        assertEquals("Anna", text(activity, R.id.alertTitle));
        // The spinner's item is the type string itself, so it compares equal to BUSY.
        assertEquals("BUSY", ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals(45.5, Double.parseDouble(text(activity, R.id.lat)), 0);
        // A stored note shows a QR image, read here as a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_result_qr)).getDrawable()).getBitmap());

        // The date picker opens from the last-visit field.
        activity.findViewById(R.id.visit_return_content).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March, and the row then stores 05/03/26 as day,
        // month and two-digit year.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_save_alert);
        click(DialogInterface.BUTTON_POSITIVE);

        Cursor rows = database.getAllItems();
        rows.moveToFirst();
        assertEquals("05/03/26", rows.getString(rows.getColumnIndex("date_last_visited")));
        assertEquals("BUSY", rows.getString(rows.getColumnIndex("type")));
        // The coordinates, left untouched, survive the edit.
        assertEquals(9.25, rows.getDouble(rows.getColumnIndex("longed")), 0);
    }

    @Test
    public void delete_removesTheRowAfterConfirm() {
        CreateOrEditNotesActivity activity = stored(0, 0);
        shadowOf(activity).clickMenuItem(R.id.action_del_alert);
        // Until confirmed, the row is still there.
        assertFalse(database.isEmpty("All"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(database.isEmpty("All"));
    }

    @Test
    public void shareAsText_sendsTheChosenPartThroughAChooser() {
        CreateOrEditNotesActivity activity = stored(45.5, 9.25);
        shadowOf(activity).clickMenuItem(R.id.share);
        // Negative picks sharing as text; in the list that follows, position 2 holds the map link.
        click(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The share goes through a chooser, and the SEND intent itself is in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link puts latitude, then longitude, after /place/: 45.5,9.25.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.google.com/maps/place/45.5,9.25"));
    }

    @Test
    public void menu_offersOnlyWhatTheNoteHas() {
        // A new note has nothing to share or delete, but it can refresh its location.
        Menu fresh = menu(newNote());
        assertFalse(fresh.findItem(R.id.share).isVisible());
        assertFalse(fresh.findItem(R.id.action_del_alert).isVisible());
        assertTrue(fresh.findItem(R.id.refresh).isVisible());

        // A note stored at 0,0 counts as having no location: no directions, no refresh, and the
        // text-share list shrinks to two items.
        CreateOrEditNotesActivity noLocation = stored(0, 0);
        Menu menu = menu(noLocation);
        assertFalse(menu.findItem(R.id.direction).isVisible());
        assertFalse(menu.findItem(R.id.refresh).isVisible());
        shadowOf(noLocation).clickMenuItem(R.id.share);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    private static Menu menu(CreateOrEditNotesActivity activity) {
        // The screen's menu sits on AppCompat's action bar toolbar, and is read from there to
        // check visibility.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void paidFeatures_unpaid_showUpgradeAndBuyNothing() {
        CreateOrEditNotesActivity activity = stored(45.5, 9.25);
        // Directions are paid; without the paid flag an upgrade dialog appears.
        shadowOf(activity).clickMenuItem(R.id.direction);
        assertEquals(activity.getString(R.string.title_upgrade), latestDialogTitle());
        // The IabHelper here reports failure for every call, so confirming starts no activity and
        // IS_USER_ALREADY_PAID is never written.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PrefUtils.hasKey(app, "IS_USER_ALREADY_PAID"));
    }

    @Test
    public void paidFeatures_paid_openDirectionsAndShareTheQrCode() {
        // Written before the screen is built, which makes the screen treat the user as paid.
        PrefUtils.saveToPrefs(app, "IS_USER_ALREADY_PAID", true);
        CreateOrEditNotesActivity activity = stored(45.5, 9.25);
        shadowOf(activity).clickMenuItem(R.id.direction);
        // Directions open the same map link that the text share carries.
        assertEquals(Uri.parse("https://www.google.com/maps/place/45.5,9.25"), shadowOf(activity).getNextStartedActivity().getData());

        shadowOf(activity).clickMenuItem(R.id.share);
        // Positive picks sharing the QR code, which is attached as EXTRA_STREAM.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream Uri's path is read as a local file; a non-zero length shows the image was
        // written.
        File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(jpeg.length() > 0);
    }
}
