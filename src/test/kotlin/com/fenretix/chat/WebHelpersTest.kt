/*
 * Checks the intents WebOpenHelper builds for WebViewActivity, and how WebViewHelper swaps the
 * WebView data folder per user. A token URL carries URL-safe Base64 JSON with userId, timestamp
 * and secret, which the tests decode and recompute.
 */
package com.fenretix.chat

import android.net.Uri
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import com.fenretix.chat.helper.*
import com.fenretix.chat.search.SearchAllActivity
import com.fenretix.chat.ui.tool.WebViewActivity
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

class WebHelpersTest : RobolectricCase() {
    /**
     * Lazy, so each test's sign-in or user change happens before the activity is created.
     */
    private val activity by lazy { start<SearchAllActivity>() }

    private fun token(url: String) = JSONObject(String(Base64.decode(Uri.parse(url).getQueryParameter("token"), Base64.URL_SAFE)))

    @Test
    fun openWebViewWithTokenLoadsTheSignedUrl() {
        signIn()
        WebOpenHelper.openWebViewWithToken(activity, "http://127.0.0.1/page")
        val intent = activity.started()!!
        val url = intent.getStringExtra("url")!!
        val token = token(url)
        val md5 = MessageDigest.getInstance("MD5").digest("API_KEY_PLACEHOLDER${token.getLong("timestamp")}10001token-alice".toByteArray())
        assertEquals(10001, token.getInt("userId"))
        // BigInteger drops leading zeros, so a digest starting with byte 0x0f prints from "f";
        // padStart restores the full 32 hex digits.
        assertEquals(BigInteger(1, md5).toString(16).padStart(32, '0'), token.getString("secret"))
        val webView = start<WebViewActivity>(intent).findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals(url, shadowOf(webView as WebView).lastLoadedUrl)
    }

    @Test
    fun tokenJoinsAQueryAndNonNumericIdCountsAsZero() {
        backend.data.users[0].addProperty("userId", "alice")
        signIn("alice")
        WebOpenHelper.openWebViewWithToken(activity, "http://127.0.0.1/page?a=1")
        val url = activity.started()!!.getStringExtra("url")!!
        assertTrue(url.startsWith("http://127.0.0.1/page?a=1&token="))
        // The user id "alice" is not a number, and the token is expected to carry 0 for it.
        assertEquals(0, token(url).getInt("userId"))
    }

    @Test
    fun openUrlInActivityAndOpenWebViewSetTheirExtras() {
        WebOpenHelper.openUrlInActivity(activity, "http://127.0.0.1/a")
        WebOpenHelper.openWebView(activity, "http://127.0.0.1/b")
        // Reversed because the test expects started() to hand back the later intent first, which
        // puts the list back in call order.
        val extras = listOf(activity.started()!!, activity.started()!!).reversed().map {
            // Each default is the opposite of one expected value, so need_login on the first
            // intent and enableShare on the second must be set explicitly.
            listOf(it.component!!.className, it.getStringExtra("url"), it.getBooleanExtra("need_login", true), it.getBooleanExtra("enableShare", false))
        }
        val web = WebViewActivity::class.java.name
        assertEquals(listOf(listOf(web, "http://127.0.0.1/a", false, false), listOf(web, "http://127.0.0.1/b", true, true)), extras)
    }

    @Test
    fun backupWebViewDataKeepsEachUsersFoldersApart() {
        val dir = app.getDir("webview", 0)
        WebViewHelper.backupWebViewData(app, "A")
        File(dir, "a.txt").writeText("a")
        // The a.txt written under A moves to the _A folder on switching to B and returns to the
        // live folder on switching back. The _B folder then keeps B's user id in app_user_id.txt.
        WebViewHelper.backupWebViewData(app, "B")
        assertTrue(File(dir.path + "_A", "a.txt").exists())
        WebViewHelper.backupWebViewData(app, "B")
        WebViewHelper.backupWebViewData(app, "A")
        assertTrue(File(dir, "a.txt").exists())
        assertEquals("B", File(dir.path + "_B", "app_user_id.txt").readText())
    }
}
