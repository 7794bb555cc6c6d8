/*
 * Shows a full-screen WebView that loads the "url" extra; a missing extra is replaced by an empty
 * string.
 */
package com.fenretix.chat.ui.tool

import android.os.Bundle
import android.webkit.WebView
import com.fenretix.chat.ui.base.BaseActivity

class WebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("url") ?: "") })
    }
}
