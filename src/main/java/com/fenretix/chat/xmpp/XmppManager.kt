/*
 * Holds the single current XMPP connection. @Volatile makes a connection stored by the login
 * thread visible to other threads that read it, such as isOnline callers.
 */
package com.fenretix.chat.xmpp

import org.jivesoftware.smack.tcp.XMPPTCPConnection

class XmppManager private constructor() {
    @Volatile
    var connection: XMPPTCPConnection? = null

    companion object {
        private val manager = XmppManager()

        @JvmStatic
        fun instance() = manager
    }
}
