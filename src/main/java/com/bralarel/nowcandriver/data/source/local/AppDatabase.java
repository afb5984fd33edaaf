/*
 * Room database holding the Driver entity at schema version 1, in the file nowcandriver.db.
 * getInstance builds it lazily under the class lock, and only once per process. It passes the
 * application context to the builder, so the first caller's activity is not kept alive by the
 * database.
 */
package com.bralarel.nowcandriver.data.source.local;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.bralarel.nowcandriver.data.model.Driver;

/**
 * The app's Room database, holding the driver table; one instance per process.
 */
@Database(entities = {Driver.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase INSTANCE;

    public abstract DriverDao driverDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "nowcandriver.db").build();
        }
        return INSTANCE;
    }
}
