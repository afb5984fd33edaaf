/*
 * Room queries on the driver table: read all rows, insert one row (replacing a row with the same
 * primary key), and delete every row. LocalDataSource calls them on its disk thread.
 */
package com.bralarel.nowcandriver.data.source.local;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.bralarel.nowcandriver.data.model.Driver;

import java.util.List;

@Dao
public interface DriverDao {

    @Query("SELECT * FROM driver")
    List<Driver> getDriver();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDriver(Driver driver);

    @Query("DELETE FROM driver")
    void nukeTable();
}
