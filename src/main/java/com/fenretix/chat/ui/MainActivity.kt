/*
 * Hosts the message tab and starts the chat connection when the app opens. It also offers a scan
 * launcher.
 */
package com.fenretix.chat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.conversation.net.ConversationConnection
import com.fenretix.chat.fragment.MessageTabFragment
import com.fenretix.chat.ui.base.BaseActivity

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation. After recreation the fragment manager restores the tab
        // itself, so adding it again would stack a second tab, and the login would restart
        // needlessly.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MessageTabFragment()).commit()
            ConversationConnection.reconnect()
        }
    }

    companion object {
        @JvmStatic
        fun startScan(activity: Activity?) {
            val intent = Intent("com.google.zxing.client.android.SCAN")
            // Starts the scan only when some installed app handles the action. With no such app,
            // or a null activity, the call does nothing instead of throwing
            // ActivityNotFoundException.
            if (activity != null && intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        }
    }
}
