/*
 * Drives the debug screen through its fields and buttons, then checks what each action changes:
 * the wallet id in WalletSettings, the log files sent to the backend, the refusal toasts and the
 * started intents. Tests start the screen through startDebug so the app reads as debuggable,
 * because without that flag the wallet editor is hidden.
 */
package com.fenretix.chat

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.EditText
import app.conversation.net.WalletSettings
import com.fenretix.chat.search.SearchAllActivity
import com.fenretix.chat.ui.debug.DebugActivity
import com.fenretix.chat.ui.message.OtherMessageActivity
import com.fenretix.chat.ui.tool.WebViewActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class DebugActivityTest : RobolectricCase() {
    private fun startDebug(debug: Boolean = true): DebugActivity {
        // This only ORs the flag in and never clears it, so a test that checks the release layout
        // must start that screen before calling this.
        if (debug) app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        return start()
    }

    private fun DebugActivity.enter(id: Int, text: String, button: String) {
        findViewById<EditText>(id).setText(text)
        clickText(button)
    }

    @Test
    fun debugBuildEditsTheWalletId() {
        WalletSettings.walletId = "old"
        val activity = startDebug()
        assertEquals("old", activity.text(R.id.wallet_id_edit))
        activity.enter(R.id.wallet_id_edit, "new", "Modify wallet id")
        assertEquals("new", WalletSettings.walletId)
    }

    @Test
    fun uploadLogsSendsTheDayFilesOfTheRange() {
        signIn()
        val logs = File(app.filesDir, "logs").apply { mkdirs() }
        // Each file holds its own day as text, so the expected map checks both which files were
        // sent and that their bodies are intact.
        for (day in listOf("20260101", "20260102", "20260105")) File(logs, "$day.log").writeText(day)
        // Both end days of 20260101-20260102 are included and 20260105 falls outside, which gives
        // the two uploads awaited next.
        startDebug().enter(R.id.log_time_edit_text, "20260101-20260102", "Upload logs")
        waitFor { backend.uploads.size == 2 }
        assertEquals(mapOf("20260101.log" to "20260101", "20260102.log" to "20260102"), backend.uploads)
    }

    @Test
    fun badInputIsRefusedAndReleaseBuildHidesTheEditor() {
        assertEquals(View.GONE, start<DebugActivity>().findViewById<View>(R.id.modify_wallet_layout).visibility)
        WalletSettings.walletId = "old"
        val activity = startDebug()
        // An empty wallet id, an empty URL and a single date with no range must each raise the
        // same name_connot_null toast.
        for ((field, text, button) in listOf(Triple(R.id.wallet_id_edit, "", "Modify wallet id"),
            Triple(R.id.url_edit_Text, "", "Open web"), Triple(R.id.log_time_edit_text, "20260101", "Upload logs"))) {
            // The toast record is cleared each round so the toast read below comes from this click
            // only.
            ShadowToast.reset()
            activity.enter(field, text, button)
            assertEquals(app.getString(R.string.name_connot_null), ShadowToast.getTextOfLatestToast())
        }
        assertEquals("old", WalletSettings.walletId)
        assertNull(activity.started())
    }

    @Test
    fun buttonsOpenTheirScreens() {
        signIn()
        val activity = startDebug()
        activity.clickText("Mall messages")
        // Each intent is taken off the queue right after its click, so every started() call sees
        // only the screen that click opened.
        val mall = activity.started()!!
        assertEquals(OtherMessageActivity::class.java.name to "1a2b3c4d5e6f7c8d", mall.component!!.className to mall.getStringExtra("tag_id"))
        activity.clickText("Search")
        assertEquals(SearchAllActivity::class.java.name, activity.started()!!.component!!.className)
        activity.enter(R.id.url_edit_Text, "http://127.0.0.1/shop", "Open web")
        val web = activity.started()!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The sign-in at the start of this test supplies the token that is appended to the typed
        // URL.
        assertTrue(web.getStringExtra("url")!!.startsWith("http://127.0.0.1/shop?token="))
        assertThrows(IllegalStateException::class.java) { activity.clickText("Throw") }
    }

    @Test
    fun searchScreenPopsOutWhenAsked() {
        val activity = start<SearchAllActivity>(Intent().putExtra("pop_out", true))
        activity.finish()
        assertEquals(R.anim.pop_out, shadowOf(activity).pendingTransitionExitAnimationResourceId)
    }
}
