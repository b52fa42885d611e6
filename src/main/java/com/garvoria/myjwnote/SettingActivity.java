/*
 * Switches the app's display language from a spinner choice when the save button is pressed. The
 * chosen position maps to a language code. setLocale writes that code into the resource
 * configuration and then starts a fresh SettingActivity, so the screen is inflated again with
 * strings for the new locale.
 */
package com.garvoria.myjwnote;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Locale;

public class SettingActivity extends BaseActivity {
    Locale myLocale;
    Spinner spinnerOption;
    Button btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        spinnerOption = findViewById(R.id.sp_name);
        btn = findViewById(R.id.bt_save);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Positions 0, 1 and 2 select "en", "in" and "it". Any other position changes
                // nothing.
                int position = spinnerOption.getSelectedItemPosition();

                if (position == 0){
                    setLocale("en");
                }else {
                    if (position == 1){
                        setLocale("in");

                    }else {
                        if (position == 2){
                            setLocale("it");
                        }
                    }
                }
            }
        });

    }

    @Override
    public void locationFetched(Location location, Location locationCompare, String city, String stateCode) {
        location.getLatitude();
        location.getLongitude();

    }

    public void setLocale(String lang) {

        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Updating the Resources configuration affects later string lookups and inflations, while
        // views already on screen keep their text. The new activity started below picks up the
        // change.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, SettingActivity.class);
        startActivity(refresh);

    }
}
