/*
 * Hosts either the unlock-password or the destroy-password fragment, chosen by the
 * DEVICE_LOCK_TYPE int extra. Both the title and the fragment step read that extra, and it
 * defaults to 1.
 */
package com.fenretix.chat.ui.lock

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fenretix.chat.R
import com.fenretix.chat.ui.base.BaseActivity
import app.conversation.net.DestroyPasswordFragment
import app.conversation.net.UnlockPasswordFragment

class DeviceSetLockActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_set_lock)
        initActionBar()
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // only on a fresh start keeps a single copy.
        if (savedInstanceState == null) initView()
    }

    private fun initActionBar() {
        supportActionBar?.hide()
        findViewById<View>(R.id.iv_title_left).setOnClickListener { finish() }
        val centerTitle = findViewById<TextView>(R.id.tv_title_center)

        when (intent.getIntExtra("DEVICE_LOCK_TYPE", 1)) {
            1 -> {
                centerTitle.text = getString(R.string.unlock_password_text)
            }
            2 -> {
                centerTitle.text = getString(R.string.destroy_password_text)
            }
        }
    }

    private fun initView() {
        val transaction = supportFragmentManager.beginTransaction()
        // Any type other than 1 or 2 adds nothing, yet the empty transaction is still committed
        // and the title keeps its layout text.
        when (intent.getIntExtra("DEVICE_LOCK_TYPE", 1)) {
            1 -> {
                transaction.add(R.id.fragment_layout, UnlockPasswordFragment())
            }
            2 -> {
                transaction.add(R.id.fragment_layout, DestroyPasswordFragment())
            }
        }
        transaction.commit()
    }
}
