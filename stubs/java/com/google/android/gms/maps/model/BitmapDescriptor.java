/*
 * Stand-in for Google Maps' BitmapDescriptor (the real maps library needs Google Play services):
 * names a marker icon, either the default pin in a hue or a drawable resource (0 when none).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final float hue;
    public final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
