/*
 * The one repository the screens use for the stored driver; it hands every call to the local
 * source, which answers on the main thread.
 */
package com.bralarel.nowcandriver.data.source

import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.local.LocalDataSource

class DataRepository private constructor(private val localDataSource: LocalDataSource) : DataSource {

    override fun getDriver(callback: DataSource.GetDriverDBCallback) = localDataSource.getDriver(callback)

    override fun saveDriver(driver: Driver) = localDataSource.saveDriver(driver)

    override fun nukeDriverTable() = localDataSource.nukeDriverTable()

    companion object {
        private var INSTANCE: DataRepository? = null

        @Synchronized
        fun getInstance(localDataSource: LocalDataSource): DataRepository {
            return INSTANCE ?: DataRepository(localDataSource).also { INSTANCE = it }
        }
    }
}
