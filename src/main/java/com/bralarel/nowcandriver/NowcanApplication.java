package com.bralarel.nowcandriver;

import android.app.Application;

/**
 * Gives VolleySingleton the application context before any activity or adapter asks for it.
 */
public class NowcanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VolleySingleton.init(this);
    }
}
