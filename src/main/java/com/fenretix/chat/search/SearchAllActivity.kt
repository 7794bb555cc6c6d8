/*
 * Shows the search-all layout with the action bar hidden, and plays a pop-out exit animation on
 * finish when launched with a true "pop_out" extra.
 */
package com.fenretix.chat.search

import android.os.Bundle
import com.fenretix.chat.R
import com.fenretix.chat.ui.base.BaseActivity

class SearchAllActivity : BaseActivity() {
    private var popOut: Boolean = false

    override fun finish() {
        super.finish()
        // The transition is set right after finish so that it applies to this activity's exit.
        if (popOut) {
            overridePendingTransition(R.anim.anim_not_change, R.anim.pop_out)
        }
    }

    private fun initActionBar() {
        supportActionBar?.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        popOut = intent.getBooleanExtra("pop_out", false)
        setContentView(R.layout.activity_search_all_layout)
        initActionBar()
    }
}
