/*
 * Shows coupons in a RecyclerView, followed by a footer row that reports and drives paged loading.
 * Loading starts when the footer is tapped or when the scroll listener sees the footer as the last
 * visible row. onLoadMore sets LOADING and calls the listener. The caller then answers with add,
 * onFinishLoad, onLoadFail or onCompleted, and each of these rebinds the footer. Any batch shorter
 * than mPageSize (10) marks the list COMPLETED.
 */
package com.ellelix.zcgamesdk.plugin.adapter

import android.graphics.Color
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.model.CouponBean
import com.ellelix.zcgamesdk.model.ConfigBean
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.plugin.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.plugin.util.DateCompat
import com.ellelix.zcgamesdk.plugin.util.MyConstant
import com.ellelix.zcgamesdk.plugin.util.SchemeUtil

class CouponAdapter(items: List<CouponBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The view types are layout ids, so onCreateViewHolder inflates the view type itself.
         */
        private val VIEW_TYPE_LOAD = R.layout.zc_adapter_loadmore_item
        private val VIEW_TYPE_ITEM = R.layout.zc_adapter_coupon_item

        /**
         * NORMAL and FAIL leave the footer tappable, LOADING and COMPLETED disable it, and
         * COMPLETED also hides its text.
         */
        const val NORMAL = 1          // 上拉加载更多
        const val LOADING = 2         // 正在加载
        const val FAIL = 3            // 加载失败
        const val COMPLETED = 4       // 结束
    }

    private var itemActionHandler: ItemActionHandler<CouponBean>? = null  // item 点击回调
    private var onLoadMoreListener: OnLoadMoreListener? = null  // 要加载更多的回调
    private val mItems = mutableListOf<CouponBean>()
    /**
     * Bound to the looper of the thread that creates the adapter; onLoadMore posts footer
     * refreshes through it.
     */
    private val mHandler = Handler()
    private val mPageSize = 10
    private var mLoadState = NORMAL

    init {
        mItems.addAll(items)
        // For example, an initial list of 7 starts as COMPLETED, so the footer is hidden and
        // scrolling never asks for more.
        if (items.size < mPageSize) {  // 不足1页
            mLoadState = COMPLETED
        }
    }

    /**
     * With 3 coupons the count is 4 and position 3 is the footer; an empty list shows no footer at
     * all.
     */
    override fun getItemCount(): Int = if (mItems.isEmpty()) 0 else mItems.size + 1 // 底部加载更多项
    override fun getItemViewType(position: Int): Int = if (!mItems.isEmpty() && position == itemCount - 1) VIEW_TYPE_LOAD else VIEW_TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == VIEW_TYPE_LOAD) {    // 加载更多
            val view = inflater.inflate(VIEW_TYPE_LOAD, parent, false)
            holder = LoadMoreHolder(view)
        } else {
            val view = inflater.inflate(VIEW_TYPE_ITEM, parent, false)
            holder = CouponHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = holder.itemViewType
        if (itemViewType == VIEW_TYPE_LOAD) {
            bindLoad(holder as LoadMoreHolder)
        } else {
            bindItem(holder as CouponHolder, position)
        }
    }

    private fun bindItem(holder: CouponHolder, position: Int) {
        val data = mItems[position]
        // The number is truncated, not rounded: 50.8 is shown as 50.
        holder.value.text = "${data.value.toFloat().toInt()}"

        val s = "充值满 ${data.condition.toFloat().toInt()} 元可用"
        val builder = SpannableStringBuilder.valueOf(s)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#ff6600"))
        // The span skips the 3-character prefix and suffix, so only the padded amount is coloured:
        // for condition 100 the 11-character text gets range 3..8, which is " 100 ".
        builder.setSpan(colorSpan, 3, s.length - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.title.text = builder

        holder.desc.text = data.des
        // Only received == 1 counts as claimed; any other value keeps the button enabled.
        holder.btn.isEnabled = data.received != 1
        holder.btn.text = if (data.received != 1) "领取" else "已领取"

        // The start-date pattern ends in "-", which joins both dates into one range.
        holder.endtime.text = "${DateCompat.getDateString(data.start_time, "yyyy.MM.dd-")}${DateCompat.getDateString(data.end_time, "yyyy.MM.dd")}"

        holder.btn.setOnClickListener {
            // The scheme depends only on the configured game id, not on this row's coupon, so
            // every row opens the same target.
            SchemeUtil.startCoupon(it, MyConstant.GameCouponScheme + ConfigBean.getInstance().game.id)
        }
    }

    private fun bindLoad(holder: LoadMoreHolder) {
        // A disabled itemView does not fire click listeners, so taps only reach onLoadMore in
        // NORMAL or FAIL.
        holder.itemView.setOnClickListener {
            if (onLoadMoreListener != null) onLoadMore()
        }

        when (mLoadState) {
            NORMAL -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "点击加载更多"
            }
            LOADING -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.loadStateText.text = "加载中..."
                holder.itemView.isEnabled = false
            }
            FAIL -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "加载失败，点击重试"
            }
            COMPLETED -> {
                holder.loadStateText.text = "没有更多了"
                holder.itemView.isEnabled = false
                holder.loadStateText.visibility = View.GONE
            }
        }
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    /**
     * item点击
     */
    fun setItemActionHandler(actionHandler: ItemActionHandler<CouponBean>) {
        this.itemActionHandler = actionHandler
    }

    /**
     * 加载更多完成
     */
    fun onFinishLoad() {  // 加载更多完成
        this.mLoadState = NORMAL
        notifyItemChanged(itemCount - 1)
    }

    /**
     * 加载失败
     */
    fun onLoadFail() {  // 加载失败
        this.mLoadState = FAIL
        notifyItemChanged(itemCount - 1)
    }

    /**
     * 已经没有更多数据了
     */
    fun onCompleted() {  // 没有更多数据
        mLoadState = COMPLETED
        notifyItemChanged(itemCount - 1)
    }

    fun add(items: List<CouponBean>) {  // 加载更多
        // The state is set before the notify calls, so the rebinding footer already shows the
        // final state.
        if (items.size < mPageSize) {  // 数据已经不满1页
            this.mLoadState = COMPLETED
        }
        val start = mItems.size
        mItems.addAll(items)
        // The new rows go where the footer was, and the footer shows the new state; from an empty
        // list the footer row is new as well.
        notifyItemRangeInserted(start, if (start == 0) itemCount else items.size)
        // For example, 10 existing rows plus 10 new ones inserts positions 10 to 19 and then
        // refreshes the footer at 20.
        if (start > 0) notifyItemChanged(itemCount - 1)
    }

    private fun onLoadMore() {  // 加载更多
        // Set before the listener runs, so the scroll listener's NORMAL check blocks a second
        // request while this one is pending.
        mLoadState = LOADING
        onLoadMoreListener?.onLoadMore()
        // Deferred so the adapter is not changed while RecyclerView is still dispatching a scroll
        // callback; by then the listener may already have set a newer state, which the refresh
        // will show.
        mHandler.post {
            notifyItemChanged(itemCount - 1)
        }
    }

    class CouponHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! fails as soon as the holder is built if the layout lacks any of these ids.
         */
        val value = view.findViewById<TextView>(R.id.zc_adapter_coupon_value)!!
        val title = view.findViewById<TextView>(R.id.zc_adapter_coupon_title)!!
        val endtime = view.findViewById<TextView>(R.id.zc_adapter_coupon_endtime)!!
        val desc = view.findViewById<TextView>(R.id.zc_adapter_coupon_desc)!!
        val btn = view.findViewById<TextView>(R.id.zc_adapter_coupon_btn)!!
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val loadStateText: TextView = view.findViewById<TextView>(R.id.load_state_text)!!
    }

    // 滑到底部
    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only a NORMAL state loads on scroll; after FAIL the user must tap the footer to
            // retry.
            if (mLoadState != COMPLETED && null != onLoadMoreListener) { // 还有更多数据
                val lastPosition = recyclerView.findLastVisiblePosition()
                if (lastPosition == itemCount - 1 && mLoadState == NORMAL) {
                    onLoadMore()
                }
            }
        }
    }

    /**
     * 加载更多, 列表滑到底部时加载
     */
    interface OnLoadMoreListener {
        /**
         * Called after the state is LOADING; the implementor must later call add, onFinishLoad,
         * onLoadFail or onCompleted, or the footer stays on "加载中...".
         */
        fun onLoadMore()
    }
}
