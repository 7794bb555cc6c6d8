/*
 * Search screen with a static starter. UserAddActivity adds nothing to BaseActivity.
 */
package com.fenretix.chat.ui.nearby

import android.content.Context
import android.content.Intent
import com.fenretix.chat.ui.base.BaseActivity

class PublicNumberSearchActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) = context.startActivity(Intent(context, PublicNumberSearchActivity::class.java))
    }
}

class UserAddActivity : BaseActivity()
