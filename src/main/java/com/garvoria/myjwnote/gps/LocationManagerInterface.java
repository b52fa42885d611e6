/*
 * Defines the callback that receives a fetched location, a comparison location, a city and a state
 * code.
 */
package com.garvoria.myjwnote.gps;

import android.location.Location;

public interface LocationManagerInterface {

    String TAG = LocationManagerInterface.class.getSimpleName();

    void locationFetched(Location location, Location locationCompare, String city, String stateCode);
}
