/*
 * Overflow menu popup and a plain loading dialog.
 */
package com.fenretix.chat.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import com.fenretix.chat.R

class MorePopupWindow(activity: Activity?, listener: View.OnClickListener, menuType: Int) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.popup_more, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true,
) {
    init {
        val entries = contentView as ViewGroup
        // Every direct child of the popup root gets the same listener. The root must therefore be
        // a ViewGroup, and the listener tells entries apart by the clicked view.
        for (i in 0 until entries.childCount) entries.getChildAt(i).setOnClickListener(listener)
    }
}

class LoadingDialog(context: Context) : Dialog(context) {
    init {
        // The whole dialog content is a ProgressBar with no text.
        setContentView(ProgressBar(context))
    }
}
