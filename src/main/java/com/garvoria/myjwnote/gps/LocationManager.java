/*
 * Wraps the platform location service. startLocationUpdates registers this object with whichever
 * of the GPS and network providers exist. Each fix that arrives in onLocationChanged is stored as
 * the latest for its provider, its accuracy is recorded, and its coordinates are reverse-geocoded
 * before the listener is called. The other provider's fix passed along stays null until that
 * provider has reported. mAccuracyMeters always follows the newest fix, while mGetAccuracyInfo
 * latches on the first good one.
 */
package com.garvoria.myjwnote.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

/**
 * Listens to the GPS and network providers and hands each fix, with the other provider's latest
 * fix and the fix's city and state, to a {@link LocationManagerInterface}.
 */
public class LocationManager implements LocationListener {
    // A fix at least this accurate is good enough to fill in a note
    private static final float GOOD_ACCURACY_METERS = 20f;

    private final Geocoder mGeocoder;
    /**
     * Fully qualified because this class shares the simple name LocationManager with the platform
     * service.
     */
    private final android.location.LocationManager mManager;
    private final LocationManagerInterface mListener;
    private Location mGpsLocation, mNetworkLocation;
    private Float mAccuracyMeters;
    /**
     * Only ever set to true; nothing here clears it, not even stopLocationUpdates.
     */
    private boolean mGetAccuracyInfo;

    public LocationManager(Context context, LocationManagerInterface listener) {
        mGeocoder = new Geocoder(context);
        mListener = listener;
        mManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Lint's permission check is silenced, so callers must already hold location permission, as
     * BaseActivity checks; otherwise requestLocationUpdates throws a SecurityException.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        List<String> providers = mManager.getAllProviders();
        // Only providers the device has are requested, each asked for updates about every 1000 ms
        // with no minimum distance.
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                mManager.requestLocationUpdates(provider, 1000, 0, this);
            }
        }
    }

    public void stopLocationUpdates() {
        mManager.removeUpdates(this);
    }

    // Accuracy in metres of the latest fix, null before any fix
    public Float getAccuracyMeters() {
        return mAccuracyMeters;
    }

    // True once a fix of GOOD_ACCURACY_METERS or better has come
    public boolean isGetAccuracyInfo() {
        return mGetAccuracyInfo;
    }

    @Override
    public void onLocationChanged(Location location) {
        Location other;
        // Any provider other than GPS is stored as the network fix.
        if (android.location.LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            mGpsLocation = location;
            other = mNetworkLocation;
        } else {
            mNetworkLocation = location;
            other = mGpsLocation;
        }
        // A fix without accuracy resets this to null instead of keeping the previous value.
        mAccuracyMeters = location.hasAccuracy() ? location.getAccuracy() : null;
        // Example: a 5 m fix sets the latch; a later 50 m fix changes mAccuracyMeters to 50 but
        // leaves the latch true.
        if (mAccuracyMeters != null && mAccuracyMeters <= GOOD_ACCURACY_METERS) {
            mGetAccuracyInfo = true;
        }
        String city = null, stateCode = null;
        try {
            List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
                stateCode = addresses.get(0).getAdminArea();
            }
        } catch (IOException e) {
            // A failed lookup still reaches the listener, with city and stateCode null.
            e.printStackTrace();
        }
        mListener.locationFetched(location, other, city, stateCode);
    }

    // Declared for devices before API 30, where these have no default
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
