/*
 * Stand-in for Play services' location LocationListener (the real location library needs Google
 * Play services).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
