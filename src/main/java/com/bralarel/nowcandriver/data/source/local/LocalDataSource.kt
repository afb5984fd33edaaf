/*
 * The driver store on the Room table: every DAO call runs on the single disk thread, in the order
 * it was asked for, and every answer is posted to the main thread. An empty table answers
 * onDataNotAvailable; saving replaces whatever driver was stored.
 */
package com.bralarel.nowcandriver.data.source.local

import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.DataSource

import id.gits.gitsmvvmkotlin.util.dbhelper.AppExecutors

class LocalDataSource private constructor(private val appExecutors: AppExecutors, private val driverDao: DriverDao) : DataSource {

    override fun getDriver(callback: DataSource.GetDriverDBCallback) {
        appExecutors.diskIO.execute {
            try {
                val drivers = driverDao.getDriver()
                appExecutors.mainThread.execute {
                    if (drivers.isEmpty()) callback.onDataNotAvailable() else callback.onDataLoaded(drivers)
                }
            } catch (e: Exception) {
                appExecutors.mainThread.execute { callback.onError(e.message) }
            }
        }
    }

    override fun saveDriver(driver: Driver) {
        appExecutors.diskIO.execute {
            driverDao.nukeTable()
            driverDao.insertDriver(driver)
        }
    }

    override fun nukeDriverTable() {
        appExecutors.diskIO.execute { driverDao.nukeTable() }
    }

    companion object {
        private var INSTANCE: LocalDataSource? = null

        @Synchronized
        fun getInstance(appExecutors: AppExecutors, driverDao: DriverDao): LocalDataSource {
            return INSTANCE ?: LocalDataSource(appExecutors, driverDao).also { INSTANCE = it }
        }
    }
}
