/*
 * Opens WebViewActivity for a URL in three ways: from an Activity with login and sharing turned
 * off, from any Context with sharing configurable, or with a signed token added to the query
 * string. The token path builds a JSON object holding the user id, a timestamp and an MD5
 * signature. It encodes that object with EncodeUtil and hands the finished URL to openWebView.
 */
package com.fenretix.chat.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenretix.base.AppContextHolder
import com.fenretix.chat.AppLogger
import com.fenretix.chat.MyApplication
import com.fenretix.chat.ui.base.UserSessionHelper
import com.fenretix.chat.ui.tool.WebViewActivity
import com.fenretix.chat.util.EncodeUtil
import com.fenretix.chat.util.Md5Util
import com.fenretix.chat.util.TimeUtil
import com.yzf.common.log.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * 打开WebView帮助类
 */
object WebOpenHelper {

    @JvmStatic
    fun openUrlInActivity(activity: Activity, url: String) {
        try {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("need_login", false)
            intent.putExtra("enableShare", false)
            activity.startActivity(intent)
        } catch (e: Exception) {
            AppLogger.logError(e)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun openWebView(context: Context, url: String, enableShare: Boolean = true) {
        val intent = Intent(context, WebViewActivity::class.java).apply {
            putExtra("url", url)
            putExtra("enableShare", enableShare)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    @JvmOverloads
    fun openWebViewWithToken(context: Context, url: String, enableShare: Boolean = true) {
        val timestamp: Long = TimeUtil.currentTimestamp()
        val handshakeKey = "API_KEY_PLACEHOLDER"
        // A user id that does not parse as an Int is logged and replaced by 0, and that 0 also
        // goes into the signature and the JSON.
        val userId = try {
            val selfUserId = UserSessionHelper.requireSelf(MyApplication.getInstance()).userId
            selfUserId.toInt()
        } catch (e: NumberFormatException) {
            Logger.warn("WebOpenHelper", "format user id fail , error : $e")
            0
        }
        // When the self status is missing, sessionKey is null and string concatenation signs the
        // literal text "null" in its place.
        val sessionKey = UserSessionHelper.getSelfStatus(AppContextHolder.instance().context())?.accessToken
        // The MD5 input is key + timestamp + userId + sessionKey as one string; timestamp 1700 and
        // userId 42 put "170042" between the key and the access token.
        val sign = Md5Util.md5(handshakeKey + timestamp + userId + sessionKey)
        val params = JSONObject().apply {
            try {
                put("userId", userId)
                put("timestamp", timestamp)
                put("secret", sign)
            } catch (e: JSONException) {
                Logger.warn("WebOpenHelper", "init token json fail, error : $e")
            }
        }
        val requestUrl = StringBuilder(url)
        // Uses & when the URL already has a query and ? otherwise, so token becomes one more
        // parameter.
        if (url.contains("?")) {
            requestUrl.append("&")
        } else {
            requestUrl.append("?")
        }
        requestUrl.append("token=").append(EncodeUtil.encode(params.toString().toByteArray()))
        // The token is left out of the log since it carries the signed secret
        Logger.debug("WebOpenHelper", "url :  $url")
        openWebView(context, requestUrl.toString(), enableShare)
    }
}
