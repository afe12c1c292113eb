/*
 * Stand-in for Google Play services (see README, stubs/): receives the fixes that
 * FusedLocationApi hands on.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
