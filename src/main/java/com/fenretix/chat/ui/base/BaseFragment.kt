/*
 * Template fragment: subclasses supply the layout id and set up their views in initView, which
 * runs once the view exists. Clicks registered through setClickListener go to the fragment's own
 * onClick.
 */
package com.fenretix.chat.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(), View.OnClickListener {
    open val menuType = 0

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?, createView: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * createView is always true on this path.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = initView(savedInstanceState, true)

    /**
     * Uses requireView, so calling it before onCreateView or after the view is destroyed throws
     * IllegalStateException.
     */
    fun findViewById(id: Int): View = requireView().findViewById<View>(id)

    fun setClickListener(view: View) = view.setOnClickListener(this)
}
