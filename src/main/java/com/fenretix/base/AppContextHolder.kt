/*
 * Holds the application context for code that has no Context of its own. context is lateinit, so
 * reading it before MyApplication.onCreate sets it throws UninitializedPropertyAccessException.
 */
package com.fenretix.base

import android.content.Context

class AppContextHolder private constructor() {
    lateinit var context: Context

    fun context() = context

    companion object {
        private val holder = AppContextHolder()

        @JvmStatic
        fun instance() = holder
    }
}
