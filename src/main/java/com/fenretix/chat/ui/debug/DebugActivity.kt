/*
 * Debug screen whose buttons launch other screens, edit the stored wallet id, open a typed URL,
 * upload logs for a typed range and throw a test exception. onCreate inflates the layout before
 * any findViewById lookup. Each action handler takes a View so it can serve as a click callback.
 * Text-based actions read their EditText at click time and stop with a toast when it is empty.
 */
package com.fenretix.chat.ui.debug

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenretix.chat.AppConfig
import com.fenretix.chat.R
import com.fenretix.chat.helper.LogUploader
import com.fenretix.chat.helper.WebOpenHelper
import com.fenretix.chat.search.SearchAllActivity
import com.fenretix.chat.ui.base.BaseActivity
import com.fenretix.chat.ui.message.OtherMessageActivity
import app.conversation.net.ToastUtil
import app.conversation.net.WalletSettings

class DebugActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_layout)
        initView()
        initActionBar()
    }

    private fun initActionBar() {
        findViewById<TextView>(R.id.tv_title_center).setText(R.string.debug_text)
        findViewById<View>(R.id.iv_title_left).setOnClickListener { finish() }
    }

    private fun initView() {
        // The wallet editor is made visible and prefilled with the current WalletSettings.walletId
        // only in debug builds; otherwise its visibility stays as the layout declares it.
        if (AppConfig.isDebug()) {
            findViewById<View>(R.id.modify_wallet_layout).visibility = View.VISIBLE
            findViewById<EditText>(R.id.wallet_id_edit).setText(WalletSettings.walletId)
        }

    }

    /**
     * open mall messages
     */
    fun onMallLauncher(view: View) {
        val intent = Intent(this, OtherMessageActivity::class.java)
        intent.putExtra("title_name", "商城消息")
        intent.putExtra("tag_id", "1a2b3c4d5e6f7c8d")
        startActivity(intent)
    }

    /**
     * modify wallet id
     */
    fun onModifyWallId(view: View) {
        val walletId = findViewById<EditText>(R.id.wallet_id_edit).text.toString()
        // An empty field leaves the stored wallet id unchanged.
        if (TextUtils.isEmpty(walletId)) {
            ToastUtil.showToast(R.string.name_connot_null)
            return
        }
        WalletSettings.walletId = walletId
    }

    /**
     * 搜索全部
     */
    fun onSearchLauncher(view: View) {
        startActivity(Intent(this, SearchAllActivity::class.java))
    }

    /**
     * Throws directly from the click handler, so nothing in this screen catches it.
     */
    fun onThrow(view: View) {
        throw RuntimeException("throw exception")
    }

    fun onToOpenWeb(view: View) {
        val url = findViewById<EditText>(R.id.url_edit_Text).text.toString()
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(R.string.name_connot_null)
            return
        }
        WebOpenHelper.openWebViewWithToken(this, url, true)

    }

    fun onUploadLogFile(view: View) {
        val timeStr = findViewById<EditText>(R.id.log_time_edit_text).text.toString()
        // Input must hold a dash. split keeps the parts in order, e.g. "0900-1000" sends "0900"
        // and "1000", and any parts after a second dash are ignored.
        if (TextUtils.isEmpty(timeStr) || !timeStr.contains("-")) {
            ToastUtil.showToast(R.string.name_connot_null)
            return
        }
        val timeArr = timeStr.split("-")
        LogUploader.uploadLogs(timeArr[0], timeArr[1])
    }
}
