// Stand-in for the SmartRefreshLayout library's refresh and load-more listener (see SmartRefreshLayout.kt).
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnRefreshLoadMoreListener {
    fun onRefresh(refreshLayout: RefreshLayout)

    fun onLoadMore(refreshLayout: RefreshLayout)
}
