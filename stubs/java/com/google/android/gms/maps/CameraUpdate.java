/*
 * Stand-in for Google Maps' CameraUpdate (the real maps library needs Google Play services): the
 * camera position a GoogleMap is asked to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
