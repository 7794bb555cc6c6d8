/*
 * Small stateless helpers for constants, connectivity, red packet cleanup, Base64, MD5 and time.
 */
package com.fenretix.chat.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import app.conversation.net.RedPacketCache
import com.fenretix.chat.MyApplication
import java.security.MessageDigest

object AppConstants {
    /**
     * Kept as a string, so callers that need a number must parse it.
     */
    const val MUC_MEMBER_SHOW_SIZE = "50"
}

object NetworkUtil {
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // False for a null context or when no network is active.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}

object ChatCleanup {
    @JvmStatic
    fun clearRoomData(roomId: String) = RedPacketCache.getInstance().clear(MyApplication.getLoginUserId(), roomId)
}

object EncodeUtil {
    @JvmStatic
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.URL_SAFE or Base64.NO_WRAP)
}

object Md5Util {
    @JvmStatic
    fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

object TimeUtil {
    @JvmStatic
    fun currentTimestamp() = System.currentTimeMillis() / 1000
}
