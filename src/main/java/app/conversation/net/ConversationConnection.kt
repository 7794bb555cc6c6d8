/*
 * Keeps one authenticated XMPP session for the signed-in user. reconnect reads the stored user and
 * server config, then queues login on the shared serial executor, so logins never overlap and run
 * in call order. login replaces the connection held by XmppManager, and isOnline reads that same
 * connection. Progress and outcome are reported as EventBusMessage posts with types 1001, 1004 and
 * 1000, plus a broadcast when the server rejects the credentials.
 */
package app.conversation.net

import android.content.Context
import android.content.Intent
import com.fenretix.chat.MyApplication
import com.fenretix.chat.bean.EventBusMessage
import com.fenretix.chat.bean.User
import com.fenretix.chat.ui.base.ServerConfig
import com.fenretix.chat.ui.base.UserSessionHelper
import com.fenretix.chat.util.BackgroundExecutor
import com.fenretix.chat.xmpp.XmppManager
import org.greenrobot.eventbus.EventBus
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.sasl.SASLErrorException
import org.jivesoftware.smack.sasl.SASLError
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import java.net.InetAddress

object ConversationConnection {
    /**
     * True only when a connection exists and has finished authenticating. A connection that is
     * still connecting, or whose login failed, counts as offline.
     */
    @JvmStatic
    fun isOnline() = XmppManager.instance().connection?.isAuthenticated == true

    @JvmStatic
    fun reconnect() {
        val context = MyApplication.getInstance()
        // Without a saved user or server config there is nothing to log in with, so the call
        // returns without posting any event.
        val user = UserSessionHelper.getUser(context) ?: return
        val config = UserSessionHelper.getServerConfig(context) ?: return
        EventBus.getDefault().post(EventBusMessage(1001))
        // The host lookup and the connect both block, so they run off the calling thread. The
        // single-thread executor makes a second reconnect wait until the first finishes.
        BackgroundExecutor.instance().serialExecutor().execute { login(context, user, config) }
    }

    private fun login(context: Context, user: User, config: ServerConfig) {
        try {
            // The old session is dropped before the new one is built, so two connections are never
            // kept for the same user.
            XmppManager.instance().connection?.disconnect()
            val connection = XMPPTCPConnection(
                XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(config.xmppDomain)
                    .setHostAddress(InetAddress.getByName(config.xmppHost))
                    .setPort(config.xmppPort)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setUsernameAndPassword(user.userId, user.password)
                    .build()
            )
            // Stored before connecting, so after a failure XmppManager still holds this
            // unauthenticated connection and isOnline reports false.
            XmppManager.instance().connection = connection
            connection.connect().login()
            EventBus.getDefault().post(EventBusMessage(1004))
        } catch (e: Exception) {
            // Only a SASL not_authorized failure takes the broadcast path. Network errors, lookup
            // failures and other SASL errors all post type 1000.
            if ((e as? SASLErrorException)?.saslFailure?.saslError == SASLError.not_authorized) {
                context.sendBroadcast(Intent("com.tongim.tongxinnot_authorized"))
            } else {
                EventBus.getDefault().post(EventBusMessage(1000))
            }
        }
    }
}
