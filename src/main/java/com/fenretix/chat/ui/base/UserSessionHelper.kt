/*
 * Reads the signed-in session from the private "session" preferences, where the user and server
 * config are stored as JSON and the token as plain text. Every call reads storage afresh, so
 * callers see changes at once.
 */
package com.fenretix.chat.ui.base

import android.content.Context
import com.fenretix.chat.bean.User
import com.google.gson.Gson

class SelfStatus(val accessToken: String)

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson uses. Fields
 * missing from the stored JSON keep these values; for example, no xmppPort gives 5222.
 */
class ServerConfig(
    val apiUrl: String = "", val roomInfoUrl: String = "", val xmppHost: String = "",
    val xmppPort: Int = 5222, val xmppDomain: String = "", val supportPhone: String = "",
    val supportPhoneDesc: String = "", val supportMail: String = "",
)

object UserSessionHelper {
    private val gson = Gson()

    private fun session(context: Context) = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    @JvmStatic
    fun getUser(context: Context): User? = gson.fromJson(session(context).getString("user", null), User::class.java)

    @JvmStatic
    fun requireSelf(context: Context): User = getUser(context) ?: throw IllegalStateException("not signed in")

    @JvmStatic
    fun getSelfStatus(context: Context) = session(context).getString("access_token", null)?.let { SelfStatus(it) }

    @JvmStatic
    fun getServerConfig(context: Context): ServerConfig? =
        gson.fromJson(session(context).getString("config", null), ServerConfig::class.java)
}
