/*
 * Stand-in for Google Maps' MapsInitializer (the real one loads the Play services renderer): the
 * stand-in factories need no setup, so it only reports success (ConnectionResult.SUCCESS, 0).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
