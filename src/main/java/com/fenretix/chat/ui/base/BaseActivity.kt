/*
 * Base for screens. It exposes the activity as mContext and a CoreManager whose config is reread
 * from the session on each access, falling back to ServerConfig defaults when none is saved.
 */
package com.fenretix.chat.ui.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    val mContext: Context get() = this
    val coreManager = CoreManager(this)
}

class CoreManager(private val context: Context) {
    val config get() = UserSessionHelper.getServerConfig(context) ?: ServerConfig()
}
