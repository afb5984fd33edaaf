package com.bralarel.nowcandriver.data.source;

import com.bralarel.nowcandriver.data.model.Driver;

import java.util.List;

/**
 * The driver store: the one logged-in driver, read back as a list. Written in Java so Kotlin
 * callers may override onDataLoaded with either List or MutableList.
 */
public interface DataSource {

    interface GetDriverDBCallback {
        void onDataLoaded(List<Driver> driver);

        void onDataNotAvailable();

        void onError(String errorMessage);
    }

    void getDriver(GetDriverDBCallback callback);

    void saveDriver(Driver driver);

    void nukeDriverTable();
}
