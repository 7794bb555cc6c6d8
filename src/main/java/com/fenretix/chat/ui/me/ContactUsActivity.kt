/*
 * Shows the support phone, its description and the support mail from coreManager.config, and opens
 * the dialer or a mail app when an item is tapped. onCreate binds the lateinit views in initView
 * before refreshSupportInfo runs, since reading those fields earlier would throw. Clicks come
 * through onClick, which reads the config again rather than the text shown on screen.
 */
package com.fenretix.chat.ui.me

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fenretix.chat.R
import com.fenretix.chat.ui.base.BaseActivity
import com.yzf.common.widget.NewCompositeItem

// 联系我们
class ContactUsActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mSupportPhoneView: NewCompositeItem
    private lateinit var mSupportPhoneDescView: TextView
    private lateinit var mSupportMailView: NewCompositeItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        supportActionBar?.hide()
        initActionBar()
        initView()
        refreshSupportInfo()
    }

    fun initActionBar() {
        findViewById<TextView>(R.id.tv_title_center).setText(R.string.about_contact_us)
        findViewById<View>(R.id.iv_title_left).setOnClickListener { finish() }
    }

    fun initView() {
        mSupportPhoneView = findViewById(R.id.contact_us_to_phone)
        mSupportPhoneView.setOnClickListener(this)
        mSupportPhoneDescView = findViewById(R.id.contact_us_to_phone_desc)
        mSupportMailView = findViewById(R.id.contact_us_to_mailbox)
        mSupportMailView.setOnClickListener(this)
    }

    /**
     * Each item is hidden when its config value is empty. The description shows only when both the
     * phone and the description are non-empty.
     */
    fun refreshSupportInfo() {
        val config = coreManager.config
        val supportPhone = config.supportPhone
        if (TextUtils.isEmpty(supportPhone)) {
            mSupportPhoneView.setVisibility(View.GONE)
            mSupportPhoneDescView.setVisibility(View.GONE)
        } else {
            mSupportPhoneView.setEndText(supportPhone)
            mSupportPhoneView.setVisibility(View.VISIBLE)
            if (TextUtils.isEmpty(config.supportPhoneDesc)) {
                mSupportPhoneDescView.setVisibility(View.GONE)
            } else {
                mSupportPhoneDescView.setVisibility(View.VISIBLE)
                mSupportPhoneDescView.text = config.supportPhoneDesc
            }
        }
        val supportMail = config.supportMail
        if (TextUtils.isEmpty(supportMail)) {
            mSupportMailView.setVisibility(View.GONE)
        } else {
            mSupportMailView.setVisibility(View.VISIBLE)
            mSupportMailView.setEndText(supportMail)
        }
    }

    fun dialPhone(phone: CharSequence) {
        if (TextUtils.isEmpty(phone)) {
            return
        }
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phone")
        // Starting is skipped when no app resolves the intent, which would otherwise throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    fun sendEmail(email: CharSequence, subject: CharSequence?) {
        if (TextUtils.isEmpty(email)) {
            return
        }
        val intent = Intent(Intent.ACTION_SENDTO)
        // A bare mailto: data uri limits the match to mail apps, while the address itself travels
        // in EXTRA_EMAIL.
        intent.data = Uri.parse("mailto:")
        // EXTRA_EMAIL expects an array of addresses
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email.toString()))
        // An empty subject, which is what onClick passes, adds no subject extra.
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through with no action.
        when (v?.id) {
            R.id.contact_us_to_phone -> dialPhone(coreManager.config.supportPhone)
            R.id.contact_us_to_mailbox -> sendEmail(coreManager.config.supportMail, "")
        }

    }

}
