/*
 * Drives the message tab's title bar as a connection-status label and hosts an overflow menu of
 * shortcut screens. Status reaches the title from three places: a broadcast receiver for
 * connectivity changes and a not-authorized action, onResume reading ConversationConnection, and
 * EventBus messages handled on the main thread. All three write statusText and toggle the title
 * spinner, so the last writer wins; onResume and the event handler both check for a missing
 * network last, so offline overrides whatever they set before. initView assigns statusText and
 * netErrorLayout and registers both the receiver and the EventBus subscription, which onDestroy
 * removes.
 */
package com.fenretix.chat.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenretix.chat.MyApplication
import com.fenretix.chat.R
import com.fenretix.chat.bean.EventBusMessage
import com.fenretix.chat.pay.ReceiptActivity
import com.fenretix.chat.ui.MainActivity
import com.fenretix.chat.ui.base.BaseFragment
import com.fenretix.chat.ui.groupchat.FaceToFaceGroup
import com.fenretix.chat.ui.groupchat.SelectContactsActivity
import com.fenretix.chat.ui.me.NearPersonActivity
import com.fenretix.chat.ui.nearby.PublicNumberSearchActivity
import com.fenretix.chat.ui.nearby.UserAddActivity
import com.fenretix.chat.util.BackgroundExecutor
import com.fenretix.chat.util.NetworkUtil
import com.fenretix.chat.view.MorePopupWindow
import com.fenretix.chat.xmpp.XmppManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import app.conversation.net.ConversationConnection
import app.conversation.net.DrawableHelper

class MessageTabFragment : BaseFragment() {
    private var statusText: TextView? = null
    private var netErrorLayout: LinearLayout? = null
    /**
     * Registered on the host activity in initView and removed in onDestroy; it dereferences
     * netErrorLayout and statusText with !!, relying on initView having set them before
     * registering.
     */
    private val connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        private fun disconnect(connection: XMPPTCPConnection) {
            connection.disconnect()
        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Intents with a null or empty action are ignored.
            if (TextUtils.isEmpty(action)) {
                return
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                // Losing the network shows the error bar, the spinner and the offline text;
                // regaining it only hides the bar, leaving the title for onResume or a later event
                // to update.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    netErrorLayout!!.visibility = View.VISIBLE
                    findViewById(R.id.pb_title_center).visibility =
                        View.VISIBLE
                    statusText!!.text =
                        resources.getString(R.string.jx_msg_view_controller_off_line)
                    val connection: XMPPTCPConnection? = XmppManager.instance().connection
                    if (connection != null && connection.isConnected) {
                        // The disconnect is handed to the serial background executor so the
                        // network call stays off the main thread that onReceive runs on, and is
                        // only tried while a connection exists and still reports connected.
                        BackgroundExecutor.instance().serialExecutor().execute {
                            disconnect(
                                connection
                            )
                        }
                    }
                } else {
                    netErrorLayout!!.visibility = View.GONE
                }
            } else if ("com.tongim.tongxinnot_authorized" == action) {
                statusText!!.text = getString(R.string.password_error)
            }
        }
    }
    /**
     * The most recently shown overflow popup, kept so menu-item clicks can dismiss it before
     * navigating; null until the right title icon is first tapped.
     */
    private var morePopup: MorePopupWindow? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_message_tab
    }
    private fun initTitleBar() {
        findViewById(R.id.iv_title_left).visibility = View.GONE
        val tvTitle = findViewById(R.id.tv_title_center) as TextView
        // Default to show connection status
        tvTitle.text = tvTitle.resources.getString(R.string.jx_msg_view_controller_off_line)
        // The center title doubles as the status label and, through onClick, as a tap-to-reconnect
        // button.
        statusText = tvTitle
        setClickListener(tvTitle)
        val ivTitleRight = findViewById(R.id.iv_title_right) as ImageView

        ivTitleRight.setImageDrawable(DrawableHelper.titleRightIcon(context))
        setClickListener(ivTitleRight)
    }

    private fun initNetErrorView() {
        netErrorLayout = findViewById(R.id.net_error_ll) as LinearLayout
        // Tapping the error bar opens the system Settings screen (see onClick).
        netErrorLayout!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_title_right -> {
                val morePopupWindow = MorePopupWindow(activity, this, menuType)
                // Measuring with unspecified specs first makes measuredWidth known before the
                // popup is shown. The x offset right-aligns it: a 300 px popup under a 100 px icon
                // gives -(300 - 50 - 40) = -210, so its right edge lands 40 px right of the icon's
                // center.
                morePopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED)
                morePopupWindow.showAsDropDown(
                    v, -(morePopupWindow.getContentView().measuredWidth - v.getWidth() / 2 - 40), 0
                )
                morePopup = morePopupWindow
            }

            // Each menu-item case dismisses the popup, if one was shown, before starting its
            // screen.
            R.id.search_public_number -> {
                if (morePopup != null) {
                    morePopup!!.dismiss()
                }
                PublicNumberSearchActivity.start(requireContext())
            }

            R.id.add_friends -> {
                if (morePopup != null) {
                    morePopup!!.dismiss()
                }
                startActivity(Intent(activity, UserAddActivity::class.java))
            }

            R.id.create_group -> {
                if (morePopup != null) morePopup!!.dismiss()
                startActivity(Intent(activity, SelectContactsActivity::class.java))
            }

            R.id.receipt_payment -> {
                if (morePopup != null) morePopup!!.dismiss()
                startActivity(Intent(activity, ReceiptActivity::class.java))
            }

            R.id.near_person -> {
                if (morePopup != null) morePopup!!.dismiss()
                startActivity(Intent(activity, NearPersonActivity::class.java))
            }

            R.id.scanning -> {
                if (morePopup != null) morePopup!!.dismiss()
                MainActivity.startScan(activity)
            }

            R.id.face_group -> {
                if (morePopup != null) morePopup!!.dismiss()
                startActivity(Intent(activity, FaceToFaceGroup::class.java))
            }

            R.id.tv_title_center -> {
                // Tapping the status title asks ConversationConnection to reconnect.
                ConversationConnection.reconnect()
            }
            R.id.net_error_ll -> {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?, createView: Boolean) {
        initTitleBar()
        initNetErrorView()
        // EventBus throws if the same subscriber is registered twice, so this pairs with the
        // single unregister in onDestroy.
        EventBus.getDefault().register(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction("com.tongim.tongxinnot_authorized")
        // Registered on the activity rather than this fragment, so onDestroy must unregister from
        // the same activity.
        activity?.registerReceiver(connectivityReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        activity?.unregisterReceiver(connectivityReceiver)
    }

    override fun onResume() {
        super.onResume()

        // The title is first set from the connection state, then overwritten with the offline text
        // whenever the device has no network, so no network always wins.
        if (ConversationConnection.isOnline()) {
            findViewById(
                R.id.pb_title_center
            ).visibility = View.GONE
            statusText!!.text = resources.getString(R.string.jx_msg_view_controller_on_line)
        } else {
            findViewById(
                R.id.pb_title_center
            ).visibility = View.VISIBLE
            statusText!!.text = resources.getString(R.string.jx_msg_view_controller_going_off)
        }

        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            findViewById(
                R.id.pb_title_center
            ).visibility = View.GONE
            statusText!!.text = resources.getString(R.string.jx_msg_view_controller_off_line)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun processEventBusMsg(eventBusMsg: EventBusMessage) {
        // Type 1001 shows the spinner with the going-offline text, 1004 shows online and hides the
        // error bar, 1000 shows offline, and 100001 shows the proxy text; each returns early if
        // the title is not bound yet.
        if (eventBusMsg.messageType == 1001) {
            if (statusText == null) return
            findViewById(
                R.id.pb_title_center
            ).visibility = View.VISIBLE
            statusText!!.text = resources.getString(R.string.jx_msg_view_controller_going_off)
        } else if (eventBusMsg.messageType == 1004) {
            if (statusText == null) return
            findViewById(
                R.id.pb_title_center
            ).visibility = View.GONE
            statusText!!.text = resources.getString(R.string.jx_msg_view_controller_on_line)
            netErrorLayout?.visibility = View.GONE
        } else if (eventBusMsg.messageType == 1000) {
            if (statusText == null) return
            findViewById(
                R.id.pb_title_center
            ).visibility = View.GONE
            statusText!!.text = resources.getString(R.string.jx_msg_view_controller_off_line)
        } else if (eventBusMsg.messageType == 100001) {
            if (statusText == null) return
            findViewById(
                R.id.pb_title_center
            ).visibility = View.GONE
            statusText!!.text = resources.getString(R.string.slector_proxy)
        }

        // Runs after every branch, unknown types included, so a missing network always ends with
        // the offline text.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            if (statusText == null) return
            findViewById(
                R.id.pb_title_center
            ).visibility = View.GONE
            statusText!!.text = resources.getString(R.string.jx_msg_view_controller_off_line)
        }
    }

    companion object {
        private val TAG: String = MessageTabFragment::class.java.simpleName
    }
}
