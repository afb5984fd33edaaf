/*
 * Builds the app's shared data objects from a Context. The repository sits on a local source that
 * uses the database's driver DAO and a fresh set of executors.
 */
package com.bralarel.nowcandriver.util

import android.content.Context

import com.bralarel.nowcandriver.data.pref.PrefHelper
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.local.AppDatabase
import com.bralarel.nowcandriver.data.source.local.LocalDataSource

import id.gits.gitsmvvmkotlin.util.dbhelper.AppExecutors

object Injection {

    fun provideDataRepository(context: Context): DataRepository {
        val database = AppDatabase.getInstance(context)
        return DataRepository.getInstance(LocalDataSource.getInstance(AppExecutors(),database.driverDao()))
    }

    fun providePrefHelper(context: Context): PrefHelper{
        // Every call returns a new PrefHelper, not a shared one.
        return PrefHelper(context)
    }
}
