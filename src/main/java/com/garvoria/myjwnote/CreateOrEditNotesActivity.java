/*
 * Creates a new visit note or edits a stored one, chosen by the integer "ID" extra. A positive id
 * loads the row from NotesDatabase into the title, content, coordinate and last-visited fields and
 * draws a QR image of it. Otherwise the screen checks location permission and asks whether to fill
 * the note from the device location or by hand. Location fixes arrive through locationFetched,
 * which writes the coordinate fields; showPopupLocationHandler polls once a second until the
 * location manager reports accuracy info, then reads those fields back to build the address text.
 * Saving goes through saveAlert and a confirmation dialog, while directions, refresh and QR
 * sharing are gated on paid flags from preferences or an asynchronous billing inventory query.
 */
package com.garvoria.myjwnote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.garvoria.myjwnote.database.NotesDatabase;
import com.garvoria.myjwnote.gps.LocationManagerInterface;
import com.garvoria.myjwnote.sharedpreferences.PrefUtils;
import com.garvoria.myjwnote.util.IabHelper;
import com.garvoria.myjwnote.util.IabResult;
import com.garvoria.myjwnote.util.Inventory;
import com.garvoria.myjwnote.util.Purchase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Implementing LocationManagerInterface lets the location source push fixes into locationFetched.
 * The fields hold widgets and values that the dialogs, the polling handler and the save path
 * share.
 */
public class CreateOrEditNotesActivity extends BaseActivity implements LocationManagerInterface {
    /**
     * Row id from the "ID" extra, or 0 when the extra is absent. It selects load or create here,
     * and update or insert in saveDialog.
     */
    private int id;
    private EditText title, content, latEd, longEd;
    EditText dateLastVisited;
    LinearLayout linear_for_last_visited, qr_image;
    private NotesDatabase database;
    /**
     * Set once by checkStoredNote. It decides load or create, which menu items appear, whether
     * locationFetched may overwrite the coordinate fields, and whether saveAlert parses the date.
     */
    boolean isStoredNote = false;
    /**
     * Non-cancelable progress dialog shown while polling. It is closed when accuracy info arrives,
     * or by the negative button of the "popupLocation" prompt.
     */
    public ProgressDialog dialogMessage;
    /**
     * Last QR bitmap drawn by generateQRCode, which runs only for stored notes. shareQrCode reads
     * it.
     */
    Bitmap bmp;
    Spinner dropdown;
    /**
     * Text of the selected spinner item, written by the listener in initSpinner and saved as the
     * note type.
     */
    String getValueOfSpinner;
    /**
     * Created anew on each showPopupLocationHandler call and null before the first, which is why
     * onDestroy checks it.
     */
    Handler handler;
    /**
     * Overwritten from the database, from parsed field text and by the menu and share code. A
     * value of 0.0 in either one is treated as no location when deciding on directions and
     * location sharing.
     */
    double longitude, latitude;
    /**
     * Reset to false at the start of each polling run and set true by a delayed 10 s runnable.
     */
    boolean isTimeOut;
    /**
     * Holds the date chosen in the picker; it starts at the current time, so the picker opens on
     * today.
     */
    Calendar myCalendar;
    /**
     * Two digits each for day, month and year, used both to display and to parse the last-visited
     * text, so both sides must keep this pattern.
     */
    String dateFormat = "dd/MM/yy";
    // Check if data is manually added
    boolean isClickManualy = false;
    Context mContext;
    /**
     * Read once in onCreate from PrefUtils.hasKey and OR-ed with isPaid at every paid-feature
     * check.
     */
    boolean hasPaid;
    // instance to purchase the paid version of this app
    private IabHelper mHelper;
    /**
     * Result of the inventory lookup; it stays null until the query callback succeeds.
     */
    private Boolean isAlreadyPurchase;
    /**
     * False until the inventory callback runs, so paid features depend only on hasPaid right after
     * start-up.
     */
    boolean isPaid;
    // Id to query data
    private String SKU_UPGRADE_PRO = "upgradetonewpro";

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_or_edit_alert);
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;

        // Read before billing starts, so a flag saved by an earlier purchase takes effect at once.
        hasPaid = PrefUtils.hasKey(mContext, "IS_USER_ALREADY_PAID");

        // Billing setup is asynchronous; the rest of onCreate continues without waiting for it.
        initBilling();
        database = new NotesDatabase(this);
        content = findViewById(R.id.alertContent);
        title = findViewById(R.id.alertTitle);
        dateLastVisited = findViewById(R.id.visit_return_content);
        linear_for_last_visited = findViewById(R.id.linear_for_last_visited);
        qr_image = findViewById(R.id.qr_image);
        myCalendar = Calendar.getInstance();
        latEd = findViewById(R.id.lat);
        longEd = findViewById(R.id.longt);
        // A missing extra gives 0, which checkStoredNote treats as a new note.
        id = getIntent().getIntExtra("ID", 0);
        dialogMessage = new ProgressDialog(this);
        // With both cancel options off, only code can close this dialog.
        dialogMessage.setCancelable(false);
        dialogMessage.setCanceledOnTouchOutside(false);

        // requireNonNull throws if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Order matters: id must be read first, isStoredNote must be set before getDataLocation and
        // initSpinner, and dropdown must be found before initSpinner uses it.
        checkStoredNote();
        // For a new note without location permission, this only requests permission and returns
        // without showing the fill-in prompt.
        getDataLocation();

        dropdown = findViewById(R.id.spinner);
        initSpinner();

    }

    // First, initialize Google In-App Billing
    public void initBilling() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // The listener runs later, once the billing helper has finished connecting.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged; the inventory query below is attempted in both
                // cases.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("TAG", "In-app Billing setup failed: " + result);
                } else {
                    // Hooray, IAB is fully set up!
                    Log.d("TAG", "In-app Billing is set up OK");
                }

                try {
                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // On a null helper or a failed query the callback returns early, so
                            // isPaid keeps its previous value, false by default.
                            if (mHelper == null) return;

                            if (result.isFailure()) {
                                return;
                            }

                            // hasPurchase looks up SKU_UPGRADE_PRO in the returned inventory.
                            boolean removeAds = inventory.hasPurchase(SKU_UPGRADE_PRO);
                            isAlreadyPurchase = removeAds;

                            // Both branches read the stored flag and differ only in the default.
                            // Owning the product makes isPaid true when no flag is stored;
                            // otherwise it is false unless the flag says true.
                            if (!isAlreadyPurchase) {
                                isPaid = (boolean) PrefUtils.getFromPrefs(mContext, "IS_USER_ALREADY_PAID", false);
                            } else {
                                isPaid = (boolean) PrefUtils.getFromPrefs(mContext, "IS_USER_ALREADY_PAID", true);
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    Log.d(TAG, "onIabSetupFinished: Error");
                }
            }
        });
    }

    // Second, show a pop up to notice as soon as you need to buy the paid version of the app
    public void showPopupPaid() {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.title_upgrade);
        // Yes starts the purchase flow only when the helper exists; No just cancels the dialog.
        builder.setMessage(R.string.message_upgrade_pro)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mHelper != null) purchaseUpgradePRO();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // Third, Launch the purchase UI flow
    public void purchaseUpgradePRO() {
        try {
            // Starts the purchase UI for SKU_UPGRADE_PRO with request code 115. The result arrives
            // through the listener below.
            mHelper.launchPurchaseFlow(this, SKU_UPGRADE_PRO, 115,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @SuppressLint("SetTextI18n")
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            // Returns early when the helper is null or the purchase failed, so
                            // nothing is saved in those cases.
                            if (mHelper == null) return;

                            if (result.isFailure()) {
                                return;
                            }

                            if (!result.isSuccess()) {
                                // Notify error when a failed attempt to make a purchase.
                                Log.d(TAG, "Problem setting up In-app Billing: " + result);
                                String content1 = getString(R.string.address) + getString(R.string.n) + getString(R.string.n) + getString(R.string.publication) + getString(R.string.n) + getString(R.string.note);
                                content.setText(content1);
                            } else if (purchase.getSku().equals(SKU_UPGRADE_PRO)) {
                                // give user access to premium content and update the UI
                                PrefUtils.saveToPrefs(mContext, "IS_USER_ALREADY_PAID", true);
                                // After a purchase, location polling starts at once.
                                showPopupLocationHandler();
                            }
                        }
                    }, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void locationFetched(Location location, Location locationCompare, String city, String stateCode) {
        // Stored notes keep their saved coordinates; fixes only fill the fields of a new note. The
        // text written here is what the polling code parses back into numbers.
        if (!isStoredNote) {
            latEd.setText(getString(R.string.space) + location.getLatitude());
            longEd.setText(getString(R.string.space) + location.getLongitude());
        }
    }

    // An existing note is opened when the ID is positive
    public void checkStoredNote() {
        // An id of 0 from a missing extra, or a negative id, means a new note.
        isStoredNote = id > 0;
    }

    // Stop handler
    public void stopHandler() {
        // Runnables posted with postDelayed are messages with what 0, so this drops every pending
        // poll and timeout runnable on this handler. The handler must already exist.
        handler.removeMessages(0);
    }

    // Polling that outlives the screen would show its dialogs on a finished activity
    @Override
    protected void onDestroy() {
        if (handler != null) stopHandler();
        super.onDestroy();
    }

    // Load an existing note, or ask how to fill in a new one
    @SuppressLint("SetTextI18n")
    public void getDataLocation() {
        // Stored note: the row's title, content, lated, longed, type and date_last_visited columns
        // are read by name from one cursor.
        if (isStoredNote) {
            Cursor rs = database.getItem(id);
            rs.moveToFirst();

            String notesTitle = rs.getString(rs.getColumnIndex("title"));
            title.setText(notesTitle);
            String notesContent = rs.getString(rs.getColumnIndex("content"));
            content.setText(notesContent);
            double savedLatitude = rs.getDouble(rs.getColumnIndex("lated"));
            latEd.setText(getString(R.string.space) + savedLatitude);

            double savedLongitude = rs.getDouble(rs.getColumnIndex("longed"));
            longEd.setText(getString(R.string.space) + savedLongitude);

            // The saved coordinates are copied into the shared fields as well as the text fields.
            longitude = savedLongitude;
            latitude = savedLatitude;
            // The last-visited row is shown only for stored notes; new notes save a null date
            // anyway.
            linear_for_last_visited.setVisibility(View.VISIBLE);
            //spinner
            String typeString = rs.getString(rs.getColumnIndex("type"));

            String dateLast = rs.getString(rs.getColumnIndex("date_last_visited"));
            // The stored date text is shown as it is; saveAlert later parses it with dateFormat.
            dateLastVisited.setText(dateLast);

            qr_image.setVisibility(View.VISIBLE);
            // Generate QR code
            generateQRCode(notesTitle, notesContent, dateLast, typeString, savedLatitude, savedLongitude);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.note_tilte);
            }

            // Picker months are zero-based like Calendar.MONTH, so they are set directly.
            // updateLabel then formats the calendar into the field.
            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }

            };

            dateLastVisited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on myCalendar, which is today's date until a date has been
                    // picked, not the stored date.
                    new DatePickerDialog(CreateOrEditNotesActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();

                }
            });

            // Closed after all reads here; the date listeners above use only myCalendar.
            rs.close();
        } else {
            // Permission is requested only when fine and coarse location are both denied, and only
            // fine location is asked for, with request code 1. In that branch the action bar
            // title, QR visibility and fill-in prompt are not set here.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.create_note_title);
                }
                qr_image.setVisibility(View.GONE);

                // The "popupAddingData" tag makes the negative button of showDialog switch to
                // manual entry.
                showDialog(this, getString(R.string.adding_data_title), getString(R.string.question_adding_data_dialog), getString(R.string.button_automatically), getString(R.string.button_manually), "popupAddingData");
            }

        }
    }

    private void updateLabel() {
        dateLastVisited.setText(makeDateFormat().format(myCalendar.getTime()));
    }

    /**
     * Shared by the fill-in prompt and the timeout prompt. The positive button always starts
     * polling again; the negative button branches on actionDo and then writes the content template
     * with no address.
     */
    public void showDialog(Activity activity, String title, CharSequence message, String buttonYes, String buttonNo, String actionDo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Set title, message, and buttons
        if (title != null) builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Continue get location
                        showPopupLocationHandler();
                    }
                }).setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // "popupLocation" comes from the timeout prompt, so the progress dialog still has
                // to be dismissed. Any other tag sets isClickManualy, which makes saveAlert store
                // 0.0 coordinates.
                if (actionDo.equals("popupLocation")) {
                    dialogMessage.dismiss();
                } else {
                    isClickManualy = true;
                }
                // The template is the address label, two line breaks, the publication label, a
                // break and the note label; the polling path puts the address after the first
                // label.
                String content1 = getString(R.string.address) + getString(R.string.n) + getString(R.string.n) + getString(R.string.publication) + getString(R.string.n) + getString(R.string.note);
                content.setText(content1);
            }
        });
        builder.show();
    }

    public void showPopupLocationHandler() {
        // The timeout flag is cleared first, so a timeout left over from an earlier run cannot end
        // this one at once.
        isTimeOut = false;
        // new Handler() binds to the calling thread's Looper, here the main thread, so the
        // runnables can touch views and dialogs.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            // Get current location once the accuracy is known, and then stop handler to continue get address
            @SuppressLint("SetTextI18n")
            public void run() {
                // The first check runs 1 s after the call. The location manager must report
                // accuracy info before the fields are trusted.
                if (mLocationManager.isGetAccuracyInfo()) {
                    // Stop dialog and handler
                    if (dialogMessage.isShowing()) {
                        dialogMessage.dismiss();
                        stopHandler();
                    }
                    // The coordinates come from the text fields that locationFetched filled, not
                    // from a Location object.
                    latitude = Double.parseDouble(latEd.getText().toString());
                    longitude = Double.parseDouble(longEd.getText().toString());

                    // Get address
                    String address = getCompleteAddressString(latitude, longitude);
                    String content1 = getString(R.string.address) + address + getString(R.string.n) + getString(R.string.n) + getString(R.string.publication) + getString(R.string.n) + getString(R.string.note);
                    content.setText(content1);

                } else {
                    // The 10 s timer goes on the polling handler, so stopHandler drops the pending
                    // timers too and a second run starts with a full wait
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isTimeOut = true;
                        }
                    }, 10000);

                    // If it is timeout
                    if (isTimeOut) {
                        stopHandler();// Stop handler to get location

                        // With no accuracy value, the more_than_20_m text takes the place of the
                        // number in the message.
                        if (mLocationManager.getAccuracyMeters() == null) {
                            showDialog(CreateOrEditNotesActivity.this, getString(R.string.cannot_find_title), getString(R.string.message_first_location) + getString(R.string.more_than_20_m) + getString(R.string.message_second), getString(R.string.button_location), getString(R.string.button_no), "popupLocation");
                        } else {
                            showDialog(CreateOrEditNotesActivity.this, getString(R.string.cannot_find_title), getString(R.string.message_first_location) + mLocationManager.getAccuracyMeters() + getString(R.string.message_second), getString(R.string.button_location), getString(R.string.button_no), "popupLocation");
                        }
                    } else {
                        // Continue get location after 1 seconds
                        handler.postDelayed(this, 1000);
                        dialogMessage.setMessage(getString(R.string.dialog_message_location));
                        dialogMessage.show();
                    }
                }
            }
        }, 1000L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_or_edit_alert, menu);
        // A new note hides share, delete and directions. A stored note hides refresh, and the
        // database is read again to decide on directions.
        if (!isStoredNote) {
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.action_del_alert).setVisible(false);
            menu.findItem(R.id.direction).setVisible(false);
        } else {
            Cursor rs = database.getItem(id);
            rs.moveToFirst();
            this.latitude = rs.getDouble(rs.getColumnIndex("lated"));
            this.longitude = rs.getDouble(rs.getColumnIndex("longed"));
            rs.close();
            // Either coordinate being 0.0 hides directions; for example, lat 0.0 and lng 12.5
            // hides it.
            if (this.longitude == 0.0 || this.latitude == 0.0) {
                menu.findItem(R.id.direction).setVisible(false);
            } else {
                menu.findItem(R.id.direction).setVisible(true);
            }
            menu.findItem(R.id.refresh).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ones, returns true, so the event is consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_del_alert:
                deleteDialog(id).show();
                break;
            case R.id.action_save_alert:
                // A title is required; with an empty one only a toast appears and nothing is
                // saved.
                if (TextUtils.isEmpty(title.getText().toString())) {
                    Toast.makeText(this, R.string.empty_name, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        saveAlert();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.direction:
                // Directions and refresh need a paid flag from either the stored key or the
                // inventory; otherwise the upgrade popup opens.
                if (hasPaid || isPaid) {
                    clickDirection();
                } else {
                    showPopupPaid();
                }
                break;
            case R.id.refresh:
                if (hasPaid || isPaid) {
                    showPopupLocationHandler();
                } else {
                    showPopupPaid();
                }
                break;
            case R.id.share:
                shareData();
                break;

            default:
                break;
        }
        return true;
    }

    public void clickDirection() {
        // Coordinates are read from the database, not from the fields, so unsaved edits are not
        // used.
        Cursor rs = database.getItem(id);
        rs.moveToFirst();

        this.latitude = rs.getDouble(rs.getColumnIndex("lated"));
        this.longitude = rs.getDouble(rs.getColumnIndex("longed"));
        rs.close();

        // The map place URL ends in "lat,lng"; with lat 10.5 and lng -3.25 it ends
        // "/place/10.5,-3.25", opened by any app that handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/place/" + this.latitude + "," + this.longitude));
        startActivity(intent);
    }

    // Confirm change and save data
    private AlertDialog saveDialog(final int saveId, final String saveTitle, final String saveMessage, final double savelated, final double savelonged, final Date getDateLastVisited, final String type) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.save_dialog)
                .setPositiveButton(R.string.yes_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (saveId > 0) {// If saveId is greater than 0 (zero)
                            database.updateNote(saveId, saveTitle, saveMessage, savelated, savelonged, getDateLastVisited, type);
                        } else {
                            database.insertNote(saveTitle, saveMessage, savelated, savelonged, getDateLastVisited, type);
                        }
                        dialog.dismiss();
                        // navigateUpFromSameTask leaves the screen after the write, so the parent
                        // screen is shown next.
                        terminateActivity();
                    }
                })
                .setNegativeButton(R.string.no_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        database.close();
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Only a positive id is deleted; any other id shows a toast. The screen is left in both cases.
     */
    private AlertDialog deleteDialog(final int deleteId) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.delete_dialog)
                .setPositiveButton(R.string.yes_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (deleteId > 0) {
                            database.deleteItem(deleteId);
                        } else {
                            Toast.makeText(CreateOrEditNotesActivity.this, "Error Delete!", Toast.LENGTH_LONG).show();
                        }
                        terminateActivity();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.no_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    private void initSpinner() {

        // Built from R.array.typeVisit; here the adapter is used only to find the position of the
        // stored type.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.typeVisit, R.layout.spinner_layout);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The text of the item, not its index, is what gets saved as the note type.
                getValueOfSpinner = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (isStoredNote) {

            Cursor rs = database.getItem(id);
            rs.moveToFirst();

            String type = rs.getString(rs.getColumnIndex("type"));
            rs.close();
            // getPosition matches the stored type against the array items by equals.
            int spinnerPosition = adapter.getPosition(type);
            dropdown.setSelection(spinnerPosition);
        }
    }

    // Share QR code
    @SuppressLint("SdCardPath")
    public void shareQrCode(Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is compressed as a JPEG at quality 100 into memory before any file is opened.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The image goes to a QR_code/QR folder under external storage; mkdirs creates the missing
        // folders.
        String path = Environment.getExternalStorageDirectory() + "/QR_code/QR/";
        File myDir = new File(path);
        myDir.mkdirs();

        // Get name image by date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        // Names use the current time to the second, e.g. "Image-2024-01-05_14-30-00.jpg"-style
        // text, so two shares in the same second share a name.
        String getName = "Image-" + sdf.format(new Date()) + ".jpg";
        File f = new File(myDir, getName);

        if (!f.isFile()) {
            f.delete();
        }
        try {
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.flush();
            fo.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_location_via)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is single-quoted key-value text with name, content, date, type, latitude and
     * longitude. It is encoded into a 512 by 512 matrix and copied pixel by pixel into an RGB_565
     * bitmap.
     */
    public void generateQRCode(String name, String noteContent, String date, String type, double lat, double lng) {
        QRCodeWriter writer = new QRCodeWriter();
        // An empty date is replaced by "00/00/00" so the date key always holds text.
        if (date.equals("")) {
            date = "00/00/00";
        }
        try {
            BitMatrix bitMatrix = writer.encode("{'name':'" + name + "', 'content':'" + noteContent + "', 'date':'" + date + "', 'type':'" + type + "', 'latitude':'" + lat + "', 'longitude':'" + lng + "'}", BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // At 512 by 512 this makes 262,144 setPixel calls on the calling thread.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            // Kept in the field so shareQrCode can send the same image later.
            this.bmp = bmp;
            ImageView img = findViewById(R.id.img_result_qr);
            img.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    public void shareData() {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set title, message, and buttons
        if (title != null) builder.setTitle(getString(R.string.share_data_strings));
        // QR sharing is gated by the paid flags; text sharing is not.
        builder.setMessage(getString(R.string.share_qr_all_data))
                .setPositiveButton(getString(R.string.qr_code), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (hasPaid || isPaid) {
                            shareQrCode(bmp);
                        } else {
                            showPopupPaid();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.all_text), new DialogInterface.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int id) {
                        shareInText();
                    }
                });
        builder.show();
    }

    public void shareInText() {
        // Runs only for a stored note. The cursor stays open so the item handler below can read
        // title, content and type, and it is closed when the list is dismissed.
        if (isStoredNote) {
            Cursor rs = database.getItem(id);
            rs.moveToFirst();

            this.latitude = rs.getDouble(rs.getColumnIndex("lated"));
            this.longitude = rs.getDouble(rs.getColumnIndex("longed"));

            int array;
            // Without a location, the shorter item list is offered.
            if (this.longitude == 0.0 || this.latitude == 0.0) {
                array = R.array.data_array_without_location;
            } else {
                array = R.array.data_array;
            }

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.share_data_title)
                    .setItems(array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Create a content to share
                            String shareContent;

                            // The cursor is still open here because it is closed only when the
                            // list is dismissed.
                            String title = rs.getString(rs.getColumnIndex("title"));
                            String content = rs.getString(rs.getColumnIndex("content"));
                            String type = rs.getString(rs.getColumnIndex("type"));

                            String location;

                            // The shared fields are read at click time, so both must be non-zero
                            // to add the map link.
                            if (CreateOrEditNotesActivity.this.longitude != 0.0 && CreateOrEditNotesActivity.this.latitude != 0.0) {
                                location = getString(R.string.location) + getString(R.string.n) + "https://www.google.com/maps/place/" + CreateOrEditNotesActivity.this.latitude + "," + CreateOrEditNotesActivity.this.longitude + getString(R.string.n);
                            } else {
                                location = "";
                            }

                            // The 'which' argument contains the index position
                            // of the array items
                            switch (which) {
                                case 0:
                                    shareContent = getString(R.string.name) + title + getString(R.string.n) + getString(R.string.powered_by) + getString(R.string.app_name) + ". " + getString(R.string.get_it_on_google_play);
                                    Intent intent_name = new Intent(Intent.ACTION_SEND);
                                    intent_name.setType("text/plain");
                                    intent_name.putExtra(Intent.EXTRA_TEXT, shareContent);
                                    startActivity(Intent.createChooser(intent_name, getString(R.string.share_via)));
                                    break;
                                case 1:
                                    shareContent = content + getString(R.string.n) + getString(R.string.powered_by) + getString(R.string.app_name) + ". " + getString(R.string.get_it_on_google_play);
                                    Intent intent_content = new Intent(Intent.ACTION_SEND);
                                    intent_content.setType("text/plain");
                                    intent_content.putExtra(Intent.EXTRA_TEXT, shareContent);
                                    startActivity(Intent.createChooser(intent_content, getString(R.string.share_via)));
                                    break;
                                case 2:
                                    shareContent = location + getString(R.string.powered_by) + getString(R.string.app_name) + ". " + getString(R.string.get_it_on_google_play);
                                    Intent intent_location = new Intent(Intent.ACTION_SEND);
                                    intent_location.setType("text/plain");
                                    intent_location.putExtra(Intent.EXTRA_TEXT, shareContent);
                                    startActivity(Intent.createChooser(intent_location, getString(R.string.share_via)));
                                    break;
                                case 3:
                                    shareContent = getString(R.string.name) + getString(R.string.n) + title + getString(R.string.n) + getString(R.string.n) + content + getString(R.string.n) + getString(R.string.n) + getString(R.string.type_strings) + getString(R.string.n) + type + getString(R.string.n) + getString(R.string.n) + location + getString(R.string.n) + getString(R.string.powered_by) + getString(R.string.app_name) + ". " + getString(R.string.get_it_on_google_play);
                                    Intent intent_all = new Intent(Intent.ACTION_SEND);
                                    intent_all.setType("text/plain");
                                    intent_all.putExtra(Intent.EXTRA_TEXT, shareContent);
                                    startActivity(Intent.createChooser(intent_all, getString(R.string.share_via)));
                                    break;
                            }
                        }
                    });
            android.app.AlertDialog dialog2 = builder.create();
            dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    rs.close();
                }
            });
            dialog2.show();
        } else {
            Toast.makeText(getApplication(), R.string.notice_data_first, Toast.LENGTH_LONG).show();
        }
    }

    private void terminateActivity() {
        // navigateUpFromSameTask finishes this activity and returns to its declared parent.
        NavUtils.navigateUpFromSameTask(this);
    }

    // Change format of date
    public SimpleDateFormat makeDateFormat() {
        // A fresh formatter each call, with Locale.US so the digits don't depend on the device
        // locale.
        return new SimpleDateFormat(dateFormat, Locale.US);
    }

    private void saveAlert() throws ParseException {
        String messages = content.getText().toString();
        String titles = title.getText().toString();

        Date getDate;
        // These locals shadow the fields of the same name, so saving leaves the fields unchanged.
        double latitude = 0.0;
        double longitude = 0.0;
        // A new note always saves a null date. A stored note saves null only when the field is
        // empty; otherwise the text is parsed with dateFormat.
        if (!isStoredNote || dateLastVisited.getText().toString().equals("")) {
            getDate = null;
        } else {
            getDate = makeDateFormat().parse(dateLastVisited.getText().toString());
        }

        // Coordinates are taken only when both fields have text and manual entry was not chosen;
        // otherwise 0.0 is saved, which the menu and share code treat as no location.
        if (!latEd.getText().toString().isEmpty() && !longEd.getText().toString().isEmpty() && !isClickManualy) {
            latitude = Double.parseDouble(latEd.getText().toString());
            longitude = Double.parseDouble(longEd.getText().toString());
        }
        // id decides update or insert inside saveDialog, and the spinner text is saved as the
        // type.
        saveDialog(id, titles, messages, latitude, longitude, getDate, getValueOfSpinner).show();
    }
}
