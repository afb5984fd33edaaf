/*
 * Declares the app's map-receive permission name as a string constant.
 */
package com.bralarel.nowcandriver;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.bralarel.nowcandriver.permission.MAPS_RECEIVE";
    }
}
