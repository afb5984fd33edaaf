/*
 * Bundles three executors: a single disk thread, a pool of three network threads, and one that
 * posts to the main looper. Each is a constructor default, so callers can pass others in.
 */
package id.gits.gitsmvvmkotlin.util.dbhelper

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
open class AppExecutors(
     val diskIO: Executor = DiskIOThreadExecutor(),
     val networkIO: Executor = Executors.newFixedThreadPool(3),
     val mainThread: Executor = MainThreadExecutor()) {

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // post always queues the task, even when the caller is already on the main thread.
            mainThreadHandler.post(command)
        }
    }

}
