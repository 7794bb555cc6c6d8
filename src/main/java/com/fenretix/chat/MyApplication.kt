/*
 * Publishes the application object to the static accessors that the other helpers read, and offers
 * debug-check and error-logging shortcuts.
 */
package com.fenretix.chat

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log
import com.fenretix.base.AppContextHolder
import com.fenretix.chat.ui.base.UserSessionHelper
import com.yzf.common.log.Logger

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
        // Has to run before any component reads AppContextHolder, which Application.onCreate
        // guarantees for activities and services.
        AppContextHolder.instance().context = this
    }

    companion object {
        private lateinit var app: MyApplication

        @JvmStatic
        fun getInstance() = app

        @JvmStatic
        fun getLoginUserId() = UserSessionHelper.getUser(app)?.userId ?: ""
    }
}

object AppConfig {
    @JvmStatic
    fun isDebug() = MyApplication.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

object AppLogger {
    @JvmStatic
    fun logError(e: Throwable) = Logger.warn("AppLogger", Log.getStackTraceString(e))
}
