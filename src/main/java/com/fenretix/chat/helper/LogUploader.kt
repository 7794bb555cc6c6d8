/*
 * Uploads the daily log files that Logger writes, one POST per file, on the worker pool.
 */
package com.fenretix.chat.helper

import app.conversation.net.HttpClient
import com.fenretix.chat.AppLogger
import com.fenretix.chat.MyApplication
import com.fenretix.chat.ui.base.UserSessionHelper
import com.fenretix.chat.util.BackgroundExecutor
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File

object LogUploader {
    @JvmStatic
    fun uploadLogs(start: String, end: String) = BackgroundExecutor.instance().workerExecutor().execute {
        val context = MyApplication.getInstance()
        // With no stored API URL nothing is uploaded.
        val apiUrl = UserSessionHelper.getServerConfig(context)?.apiUrl ?: return@execute
        // Names are compared as strings after dropping .log. A range of 1..2 would also keep
        // 15.log, because "15" sorts between "1" and "2". Logger's names all have eight digits, so
        // for them string order matches day order.
        File(context.filesDir, "logs").listFiles()?.filter { it.name.removeSuffix(".log") in start..end }?.forEach {
            try {
                val request = Request.Builder().url(apiUrl + "log/upload?name=" + it.name)
                    .post(RequestBody.create(null, it)).build()
                HttpClient.okHttp.newCall(request).execute().close()
            } catch (e: Exception) {
                AppLogger.logError(e)
            }
        }
    }
}
