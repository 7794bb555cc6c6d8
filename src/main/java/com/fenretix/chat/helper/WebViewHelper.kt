/*
 * Keeps WebView storage separate for each signed-in user by swapping directories. Each WebView
 * directory carries an app_user_id.txt marker naming its owner. When the marker names a different
 * user, the directory is renamed with that user's id as a suffix, and any directory saved earlier
 * for the current user is renamed back into place. The private webview directory from getDir is
 * always handled and is created if absent, while the WebView cache directory is handled only if it
 * already exists.
 */
package com.fenretix.chat.helper

import android.content.Context
import com.yzf.common.log.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object WebViewHelper {

    private val TAG: String = Logger.tagOf(WebViewHelper::class.java)

    @JvmStatic
    fun backupWebViewData(context: Context, userId: String) {
        backupWebView(context, userId)
        backupWebViewCache(context, userId)
    }
    private fun backupWebView(context: Context, userId: String) {
        val file = context.getDir("webview", Context.MODE_PRIVATE)
        if (!file.exists()) file.mkdirs()
        syncUserDataDir(userId, file) { result ->
            Logger.debug(TAG, "backup webview result : $result")
        }
    }

    private fun backupWebViewCache(context: Context, userId: String) {
        val file = File(context.cacheDir, "WebView")
        if (file.exists()) {
            syncUserDataDir(userId, file) { result ->
                Logger.debug(TAG, "backup webview cache result : $result")
            }
        }
    }

    /**
     * Marker says A and userId is B: the directory is renamed to <dir>_A, then <dir>_B, if
     * present, is renamed to <dir>. With no marker, the current user is written as owner; a
     * matching marker changes nothing.
     */
    private fun syncUserDataDir(userId: String, file: File, backupResult: (Boolean) -> Unit) {
        var localUserId: String
        val cacheUserIdFile = File(file, "app_user_id.txt")
        if (cacheUserIdFile.exists()) {
            localUserId = readUserIdFile(cacheUserIdFile)
            if (localUserId != userId) {
                val backupResultData = file.renameTo(File(file.absolutePath + "_" + localUserId))
                // Only the backup rename's outcome reaches the callback; the restore result is
                // just logged.
                backupResult(backupResultData)
                val loadFile = File(file.absolutePath + "_" + userId)
                if (loadFile.exists()) {
                    val restoreResult = loadFile.renameTo(file)
                    Logger.debug(TAG, "restore ${file.name} result : $restoreResult")
                }
            }
        } else {
            localUserId = userId
            writeUserIdFile(localUserId, cacheUserIdFile)
        }
    }

    /**
     * write user id into the given file
     */
    private fun writeUserIdFile(userId: String, userIdFile: File) {
        // Failures while writing the marker are silently ignored.
        var os: FileOutputStream? = null
        try {
            os = FileOutputStream(userIdFile)
            val data: ByteArray = userId.toByteArray()
            userIdFile.writeBytes(data)
        } catch (e: Exception) {
        } finally {
            try {
                os?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Any read failure returns an empty string, which differs from every non-empty userId, so such
     * a directory is moved aside under a bare "_" suffix.
     */
    private fun readUserIdFile(userIdFile: File): String {
        var result = ""
        var stream: FileInputStream? = null
        try {
            stream = FileInputStream(userIdFile)
            val data = stream.readBytes()
            // Writing and reading both use Kotlin's default UTF-8 charset, so the id round-trips
            // unchanged.
            result = String(data)
        } catch (e: Exception) {
            try {
                stream?.close()
            } catch (exception: Exception) {
            }
            return ""
        } finally {
            try {
                stream?.close()
            } catch (e1: Exception) {
            }
        }
        return result
    }

}
