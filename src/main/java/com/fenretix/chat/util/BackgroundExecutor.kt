/*
 * Two process-wide pools. One is a single thread that runs tasks one at a time in submission
 * order, used for XMPP login. The other is a cached pool that grows as needed, used for
 * independent work such as log upload and AsyncHelper tasks.
 */
package com.fenretix.chat.util

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class BackgroundExecutor private constructor() {
    private val serial = Executors.newSingleThreadExecutor()
    private val worker = Executors.newCachedThreadPool()

    fun serialExecutor(): Executor = serial

    fun workerExecutor(): Executor = worker

    companion object {
        private val executor = BackgroundExecutor()

        @JvmStatic
        fun instance() = executor
    }
}

object AsyncHelper {
    class Task(val owner: Any)

    @JvmStatic
    fun runAsync(owner: Any, block: (Task) -> Unit) =
        BackgroundExecutor.instance().workerExecutor().execute { block(Task(owner)) }
}
