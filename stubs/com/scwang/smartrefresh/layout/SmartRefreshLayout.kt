// Stand-in for the SmartRefreshLayout library, which isn't served in the form the app calls:
// androidx SwipeRefreshLayout with M(listener) (pull to refresh, the list's end to load more) and A() (stop).
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.conversation.net.PullRefreshLayout
import app.conversation.net.RefreshLoadMoreListener

class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs), PullRefreshLayout {
    fun M(listener: RefreshLoadMoreListener) {
        setOnRefreshListener { listener.onRefresh(this) }
        for (i in 0 until childCount) (getChildAt(i) as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) listener.onLoadMore(this@SmartRefreshLayout)
            }
        })
    }

    fun A() {
        isRefreshing = false
    }
}
