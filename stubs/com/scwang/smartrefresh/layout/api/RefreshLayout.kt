// Stand-in for the SmartRefreshLayout library's layout interface (see SmartRefreshLayout.kt).
package com.scwang.smartrefresh.layout.api

/**
 * Empty in this stub, whereas the library's RefreshLayout declares the layout's controls, such as
 * finishRefresh.
 */
interface RefreshLayout
