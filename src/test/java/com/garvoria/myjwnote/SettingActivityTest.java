/*
 * Checks that saving a language in SettingActivity reopens it with the app's strings in that
 * language, by picking a spinner position, saving, and building a new activity from the intent the
 * save starts.
 */
package com.garvoria.myjwnote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity chooseAndSave(SettingActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.sp_name)).setSelection(position);
        activity.findViewById(R.id.bt_save).performClick();
        // The save starts an intent that reopens the screen; an activity built from it shows the
        // new locale's resources.
        Intent refresh = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, refresh).setup().get();
    }

    @Test
    public void savingALanguage_switchesTheAppStrings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Save", ((Button) activity.findViewById(R.id.bt_save)).getText().toString());

        // Position 2 gives Italian, 1 Indonesian and 0 English, as the button text shows.
        SettingActivity italian = chooseAndSave(activity, 2);
        // The locale is also changed on the resources of the screen that did the saving.
        assertEquals("it", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Salva", ((Button) italian.findViewById(R.id.bt_save)).getText().toString());

        SettingActivity indonesian = chooseAndSave(italian, 1);
        assertEquals("Simpan", ((Button) indonesian.findViewById(R.id.bt_save)).getText().toString());

        SettingActivity english = chooseAndSave(indonesian, 0);
        assertEquals("Save", ((Button) english.findViewById(R.id.bt_save)).getText().toString());
    }
}
