// Stand-in for the SmartRefreshLayout library, which isn't served in the form the app calls:
// androidx SwipeRefreshLayout with setOnRefreshLoadMoreListener (pull to refresh, the list's end to load more)
// and closeHeaderOrFooter (stop).
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs), RefreshLayout {
    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener) {
        setOnRefreshListener { listener.onRefresh(this) }
        for (i in 0 until childCount) (getChildAt(i) as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires again on each further scroll at the end; the library holds back load-more
                // while a load is still running.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) listener.onLoadMore(this@SmartRefreshLayout)
            }
        })
    }

    fun closeHeaderOrFooter() {
        isRefreshing = false
    }
}
