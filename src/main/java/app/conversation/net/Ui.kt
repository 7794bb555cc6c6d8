/*
 * Small UI pieces used across screens: toasts shown through the application context, a toolbar
 * icon lookup, a password screen that stores a hash of the entered text, and the dialog shown
 * before a red packet is opened.
 */
package app.conversation.net

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenretix.chat.MyApplication
import com.fenretix.chat.R
import com.fenretix.chat.bean.redpacket.OpenRedPacketInfo
import com.fenretix.chat.util.Md5Util

object ToastUtil {
    @JvmStatic
    fun showToast(resId: Int) = showMessage(MyApplication.getInstance().getString(resId))

    @JvmStatic
    fun showMessage(message: String?) = Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show()

    /**
     * Falls back to the exception's toString when it has no message, so the toast always has text.
     */
    @JvmStatic
    fun showError(e: Throwable) = showMessage(e.message ?: e.toString())
}

object DrawableHelper {
    @JvmStatic
    fun titleRightIcon(context: Context?) = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_more) }
}

open class UnlockPasswordFragment : Fragment(R.layout.fragment_password) {
    /**
     * Preference key the hash is saved under. DestroyPasswordFragment overrides it, so the same
     * screen fills a second setting.
     */
    open val key = "unlock_password"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.password_save).setOnClickListener {
            val password = view.findViewById<EditText>(R.id.password_edit).text.toString()
            // An empty entry shows a toast and keeps the screen open without saving anything.
            if (password.isEmpty()) {
                ToastUtil.showToast(R.string.name_connot_null)
            } else {
                // Stores the lower-case hex MD5 of the text in the shared "chat" preferences, then
                // closes the hosting activity.
                prefs().edit().putString(key, Md5Util.md5(password)).apply()
                activity?.finish()
            }
        }
    }
}

class DestroyPasswordFragment : UnlockPasswordFragment() {
    override val key = "destroy_password"
}

class OpenRedPacketDialog(activity: Activity, info: OpenRedPacketInfo, listener: Listener) : Dialog(activity) {
    interface Listener {
        fun onOpen()

        fun onFailure(message: String?)
    }

    init {
        setContentView(R.layout.dialog_open_red_packet)
        findViewById<TextView>(R.id.open_red_packet_text).text = info.userName + "\n" + info.greetings
        // Opening is left to the listener. The dialog itself only shows the sender name above the
        // greeting.
        findViewById<View>(R.id.open_red_packet_button).setOnClickListener { listener.onOpen() }
    }
}
