/*
 * Stand-in for Google Maps' MapsInitializer (the real one loads the Play services renderer): the
 * stand-in factories need no setup, so it only reports success.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
