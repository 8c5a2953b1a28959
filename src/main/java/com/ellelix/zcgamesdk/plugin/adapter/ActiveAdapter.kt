/*
 * A RecyclerView adapter lists ActiveBean entries followed by one load-more footer row, and pages
 * through a small load-state machine. The owner attaches onScrollListener to the list and sets an
 * OnLoadMoreListener. Scrolling to the footer or tapping it sets LOADING and calls that listener.
 * The caller then reports back through add, onFinishLoad, onLoadFail or onCompleted, each of which
 * updates the state and redraws the footer. Any batch shorter than the page size marks the list
 * COMPLETED, and after that scrolling never starts a load.
 */
package com.ellelix.zcgamesdk.plugin.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.plugin.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.plugin.model.ActiveBean
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.plugin.util.DateCompat
import com.ellelix.zcgamesdk.plugin.util.DensityUtil

class ActiveAdapter(items: List<ActiveBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mItems: MutableList<ActiveBean> = ArrayList()
    private val mHandler: Handler = Handler()
    /**
     * A batch with fewer than 10 items, initial or added, ends paging; for example, 7 initial
     * items give COMPLETED at once.
     */
    private val mPageSize = 10

    private var itemActionHandler: ItemActionHandler<ActiveBean>? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * Holds one of the companion constants; only NORMAL lets scrolling start a load.
     */
    private var mLoadState = NORMAL

    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (mLoadState == COMPLETED) return
            if (onLoadMoreListener != null) {
                val lastPos = recyclerView.findLastVisiblePosition()
                // The footer sits at itemCount - 1, so with 10 items this fires when position 10
                // becomes visible.
                if (lastPos
                        == itemCount - 1 && mLoadState == NORMAL) {
                    onLoadMore()
                }
            }
        }
    }

    init {
        mItems.addAll(items)
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
    }

    // One extra row for the load-more footer when there are items
    override fun getItemCount(): Int {
        return if (mItems.isEmpty()) 0 else mItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the footer; an empty list has no rows at all, so no footer is
        // shown.
        return if (mItems.isEmpty() || position != itemCount - 1) VIEW_TYPE_ITEM else VIEW_TYPE_LOAD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_LOAD -> {
                // The view types are layout resource ids, so the type itself is inflated.
                val load = inflater.inflate(VIEW_TYPE_LOAD, parent, false)
                LoadMoreHolder(load)
            }
            else -> {
                val item = inflater.inflate(VIEW_TYPE_ITEM, parent, false)
                ActiveHolder(item)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        if (viewType == VIEW_TYPE_LOAD) bindLoad(holder as LoadMoreHolder) else bindItem(holder as ActiveHolder, position)
    }

    private fun bindItem(holder: ActiveHolder, position: Int) {
        val element = mItems[position]
        // The label background is a rounded rectangle filled with the type's color, with a 3dp
        // radius converted to pixels.
        val roundRadius = DensityUtil.dip2px(3f)
        val color = Color.parseColor(element.type_info?.color)
        val gd = GradientDrawable()
        gd.setColor(color)
        gd.cornerRadius = roundRadius.toFloat()
        holder.label.setBackgroundDrawable(gd)
        holder.label.text = element.type_info?.name
        holder.date.text = DateCompat.getDateString(element.start_time, "yyyy.MM.dd HH:mm")
        holder.title.text = element.title
        // The link opens only when the host context is UserCenterActivity; otherwise the click
        // does nothing.
        holder.itemView.setOnClickListener {
            if (it.context is UserCenterActivity) {
                val activity = it.context as UserCenterActivity
                activity.startWebview(element.url)
            }
        }
    }

    private fun bindLoad(holder: LoadMoreHolder) {
        holder.apply {
            // Android delivers clicks only to enabled views, and the branch below enables the row
            // just for NORMAL and FAIL, so tapping retries or loads only in those states.
            itemView.setOnClickListener {
                if (onLoadMoreListener != null) onLoadMore()
            }
            when (mLoadState) {
                NORMAL -> {
                    loadStateText.visibility = View.VISIBLE
                    itemView.isEnabled = true
                    loadStateText.text = "点击加载更多"
                }
                LOADING -> {
                    loadStateText.visibility = View.VISIBLE
                    loadStateText.text = "加载中..."
                    itemView.isEnabled = false
                }
                FAIL -> {
                    loadStateText.visibility = View.VISIBLE
                    itemView.isEnabled = true
                    loadStateText.text = "加载失败，点击重试"
                }
                COMPLETED -> {
                    // When paging is COMPLETED the footer row stays in place but its text is
                    // hidden.
                    loadStateText.text = "没有更多了"
                    itemView.isEnabled = false
                    loadStateText.visibility = View.GONE
                }

            }
        }
    }


    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {

        this.onLoadMoreListener = onLoadMoreListener

    }


    fun setItemActionHandler(actionHandler: ItemActionHandler<ActiveBean>) {
        itemActionHandler = actionHandler
    }

    fun onFinishLoad() {
        mLoadState = NORMAL
        // The footer is always the last row, so only that position is redrawn.
        notifyItemChanged(itemCount - 1)
    }

    fun onLoadFail() {
        mLoadState = FAIL
        notifyItemChanged(itemCount - 1)
    }
    fun onCompleted() {
        mLoadState = COMPLETED
        notifyItemChanged(itemCount - 1)
    }

    fun add(items: List<ActiveBean>) {
        // A full page leaves the state as it was, for example LOADING, so the caller still needs
        // onFinishLoad to return to NORMAL.
        if (items.size < mPageSize) mLoadState = COMPLETED
        val start = mItems.size
        mItems.addAll(items)
        // start is the old footer position, so new rows go in before the footer; 10 items plus 10
        // new fill positions 10 to 19, and the footer moves to 20.
        notifyItemRangeInserted(start, items.size)
    }

    private fun onLoadMore() {
        // The state is set before the listener runs, so a listener that fails or completes
        // synchronously can overwrite it.
        mLoadState = LOADING

        onLoadMoreListener?.onLoadMore()
        // The footer refresh is posted because this may run inside onScrolled, and RecyclerView
        // throws if notified from a scroll callback. The state is set to LOADING first, so further
        // scroll events skip onLoadMore until onFinishLoad, onLoadFail or onCompleted resets it.
        mHandler.post { notifyItemChanged(itemCount - 1) }
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private class LoadMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loadStateText = itemView.findViewById<TextView>(R.id.load_state_text)!!
    }

    class ActiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label = itemView.findViewById<TextView>(R.id.zc_active_item_label)!!
        val title = itemView.findViewById<TextView>(R.id.zc_active_item_title)!!
        val date = itemView.findViewById<TextView>(R.id.zc_active_item_time)!!
    }

    companion object {

        /**
         * These two values double as view types and as the layouts inflated for them.
         */
        private var VIEW_TYPE_LOAD = R.layout.zc_adapter_loadmore_item
        private var VIEW_TYPE_ITEM = R.layout.zc_active_item
        /**
         * Load states for the footer, which bindLoad maps to text, visibility and enabled state.
         */
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3
        const val COMPLETED = 4
    }
}
