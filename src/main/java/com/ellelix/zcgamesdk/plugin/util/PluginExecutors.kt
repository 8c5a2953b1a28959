/*
 * Runs blocks either on one shared background thread or on the main thread. Disk work is queued on
 * a single-thread executor, so blocks run one at a time in the order they were submitted.
 */
package com.ellelix.zcgamesdk.plugin.util

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object PluginExecutors {

    private val diskIO: Executor by lazy { Executors.newSingleThreadExecutor() }

    private val mainThread: Executor by lazy { MainThreadExecutor() }

    fun runOnDiskIo(block: () -> Unit) {
        diskIO.execute {
            block()
        }
    }

    fun runOnUiThread(block: () -> Unit) {
        mainThread.execute {
            block()
        }
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // post always queues the command, so it runs later even when the caller is already on
            // the main thread.
            mainThreadHandler.post(command)
        }
    }
}
