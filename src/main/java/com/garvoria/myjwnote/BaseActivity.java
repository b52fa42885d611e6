/*
 * Ties location updates to the screen's visibility: onCreate builds the app's LocationManager and
 * a Geocoder, onResume starts updates only if fine location permission is granted, and onPause
 * always stops them. Subclasses get each fix through the LocationManagerInterface callback they
 * implement, and can turn coordinates into readable text with getCompleteAddressString.
 */
package com.garvoria.myjwnote;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.garvoria.myjwnote.gps.LocationManager;
import com.garvoria.myjwnote.gps.LocationManagerInterface;

import java.io.IOException;
import java.util.List;

/**
 * Base of the screens that follow the device location: the location part runs while the screen
 * is shown and the location permission is granted, and reports to this activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements LocationManagerInterface {
    protected LocationManager mLocationManager;
    /**
     * Package-private, so tests in this package can set the addresses it returns.
     */
    Geocoder mGeocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationManager = new LocationManager(this, this);
        mGeocoder = new Geocoder(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission nothing is requested, so the screen gets no fixes until a later
        // resume finds it granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        mLocationManager.stopLocationUpdates();
        super.onPause();
    }

    // The address lines of the first Geocoder result in one string; empty when there is none
    public String getCompleteAddressString(double latitude, double longitude) {
        StringBuilder address = new StringBuilder();
        try {
            List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address first = addresses.get(0);
                // getMaxAddressLineIndex is the last index, hence <=, and is -1 for an address
                // without lines. Example: lines "Via Roma 1" and "Milano" give "Via Roma 1,
                // Milano".
                for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
                    if (i > 0) address.append(", ");
                    address.append(first.getAddressLine(i));
                }
            }
        } catch (IOException e) {
            // A failed lookup is only logged, so the caller gets the same empty string as when
            // there is no result.
            e.printStackTrace();
        }
        return address.toString();
    }
}
