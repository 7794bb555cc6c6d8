/*
 * Writes each message to logcat and appends it to a per-day file under files/logs.
 */
package com.yzf.common.log

import android.util.Log
import com.fenretix.base.AppContextHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Logger {
    @JvmStatic
    fun tagOf(clazz: Class<*>): String = clazz.simpleName

    @JvmStatic
    fun debug(tag: String, msg: String) = write(Log.DEBUG, tag, msg)

    @JvmStatic
    fun warn(tag: String, msg: String) = write(Log.WARN, tag, msg)

    /**
     * Synchronized so lines from different threads never interleave inside one file.
     */
    @Synchronized
    private fun write(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
        val dir = File(AppContextHolder.instance().context().filesDir, "logs")
        dir.mkdirs()
        val time = SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(Date())
        // substringBefore(' ') keeps only the yyyyMMdd part, so every message from one day goes to
        // the same file.
        File(dir, time.substringBefore(' ') + ".log").appendText("$time $tag: $msg\n")
    }
}
