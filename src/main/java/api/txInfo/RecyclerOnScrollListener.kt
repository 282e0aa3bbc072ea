/*
 * Calls onLoadMore when the list stops scrolling with its last item fully visible and the last
 * scroll step had a positive dy. onScrolled records that direction on every step, and
 * onScrollStateChanged checks it once the list goes idle.
 */
package api.txInfo

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerOnScrollListener : RecyclerView.OnScrollListener() {
    private var isSlidingUpward = false // 是否向上滑动
    /**
     * Overwritten on each scroll step, so it holds the direction of the last step before scrolling
     * stops.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // 大于0表示，正在向下滚动
        isSlidingUpward = dy > 0
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val manager = recyclerView.layoutManager as LinearLayoutManager?
        // 当前状态为停止滑动
        // 停止滑动时最后一个可见的item的位置
        // 判断是否滚动到底部，并且是向上滑动
        if (newState == RecyclerView.SCROLL_STATE_IDLE && manager!!.findLastCompletelyVisibleItemPosition() == manager.itemCount - 1 && isSlidingUpward) {
            //加载更多
            onLoadMore()
        }
    }

    /**
     * 滑动到底部，加载更多
     */
    abstract fun onLoadMore()
}
