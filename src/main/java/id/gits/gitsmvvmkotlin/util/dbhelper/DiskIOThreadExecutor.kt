/*
 * Runs every task on one background thread, so tasks run one at a time in submission order.
 */
package id.gits.gitsmvvmkotlin.util.dbhelper

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DiskIOThreadExecutor : Executor {
    private val diskIO = Executors.newSingleThreadExecutor()

    override fun execute(command: Runnable) {
        diskIO.execute(command)
    }
}
