/*
 * Exercises the main tab's connection title and its menus. The title follows the chat connection
 * through sign-in, a wrong password, network loss and EventBus status messages, and the network
 * bar leads to system settings. The title-bar menu opens each screen, and destroying the activity
 * must leave no broadcast receiver behind. Connection changes arrive asynchronously, so the checks
 * poll the title.
 */
package com.fenretix.chat

import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import app.conversation.net.ConversationConnection
import com.fenretix.chat.bean.EventBusMessage
import com.fenretix.chat.pay.ReceiptActivity
import com.fenretix.chat.ui.MainActivity
import com.fenretix.chat.ui.groupchat.*
import com.fenretix.chat.ui.me.NearPersonActivity
import com.fenretix.chat.ui.nearby.*
import com.fenretix.chat.xmpp.XmppManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MessageTabTest : RobolectricCase() {
    private fun MainActivity.waitTitle(id: Int) = waitFor { text(R.id.tv_title_center) == app.getString(id) }

    @Test
    fun reconnectGoesOnlineAndWrongPasswordShowsError() {
        signIn()
        val activity = start<MainActivity>()
        activity.waitTitle(R.string.jx_msg_view_controller_on_line)
        // The changed password reaches the app only through the second signIn, which writes the
        // user's JSON, now holding it, into the session.
        backend.data.users[0].addProperty("password", "wrong")
        signIn()
        // Tapping the title is expected to reconnect with the stored credentials.
        activity.findViewById<View>(R.id.tv_title_center).performClick()
        activity.waitTitle(R.string.password_error)
        assertFalse(ConversationConnection.isOnline())
    }

    @Test
    fun networkLossShowsBarDropsConnectionAndBarOpensSettings() {
        signIn()
        val activity = start<MainActivity>()
        activity.waitTitle(R.string.jx_msg_view_controller_on_line)
        // No active network plus the connectivity broadcast makes the app see the network as gone.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { XmppManager.instance().connection?.isConnected == false }
        activity.waitTitle(R.string.jx_msg_view_controller_off_line)
        val bar = activity.findViewById<View>(R.id.net_error_ll)
        assertEquals(View.VISIBLE, bar.visibility)
        bar.performClick()
        assertEquals(Settings.ACTION_SETTINGS, activity.started()!!.action)
    }

    @Test
    fun closedTabStopsListeningForBroadcasts() {
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // After destroy, no registered receiver may still listen for that action.
        assertEquals(emptyList<Any>(), shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction("com.tongim.tongxinnot_authorized") })
    }

    @Test
    fun eventBusMessagesSetTheTitle() {
        val activity = start<MainActivity>()
        for ((type, text) in listOf(1001 to R.string.jx_msg_view_controller_going_off,
            1004 to R.string.jx_msg_view_controller_on_line, 1000 to R.string.jx_msg_view_controller_off_line)) {
            EventBus.getDefault().post(EventBusMessage(type))
            // The title is read straight after post with no idle, so it must change during
            // delivery on this thread.
            assertEquals(app.getString(text), activity.text(R.id.tv_title_center))
        }
    }

    @Test
    fun moreMenuEntriesOpenTheirScreens() {
        val activity = start<MainActivity>()
        val scan = "com.google.zxing.client.android.SCAN"
        // This gives the scan action an app to resolve to, so the scanning entry can start it.
        installAppFor(Intent(scan))
        val screens = mapOf(R.id.search_public_number to PublicNumberSearchActivity::class, R.id.add_friends to UserAddActivity::class,
            R.id.create_group to SelectContactsActivity::class, R.id.receipt_payment to ReceiptActivity::class,
            R.id.near_person to NearPersonActivity::class, R.id.scanning to null, R.id.face_group to FaceToFaceGroup::class)
        for ((id, screen) in screens) {
            // The popup closes after each pick, so it is reopened from the title icon every round.
            activity.findViewById<View>(R.id.iv_title_right).performClick()
            val popup = shadowOf(app).latestPopupWindow
            popup.contentView.findViewById<View>(id).performClick()
            assertFalse(popup.isShowing)
            val started = shadowOf(app).nextStartedActivity
            // Scanning maps to null and its intent has no component, so both sides fall back to
            // the scan action string.
            assertEquals(screen?.java?.name ?: scan, started.component?.className ?: started.action)
        }
    }
}
