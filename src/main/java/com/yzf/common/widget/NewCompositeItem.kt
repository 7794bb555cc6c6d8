/*
 * Row layout that appends a TextView after its XML children in onFinishInflate, so that view's
 * index equals the number of XML children. setEndText changes its text.
 */
package com.yzf.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

class NewCompositeItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val endText = TextView(context)

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(endText)
    }

    fun setEndText(text: CharSequence?) {
        endText.text = text
    }
}
