/*
 * Shows a list of messages in a RecyclerView, with one footer row after them that shows the paging
 * state. The caller is asked for another page when the footer scrolls into view or is tapped. It
 * reports back with add plus onFinishLoad, onLoadFail or onCompleted, which set mLoadState and
 * redraw the footer. Any page shorter than mPageSize ends paging. Tapping a message marks it read,
 * lowers the user's unread count and asks UserCenterActivity to open its url.
 */
package com.ellelix.zcgamesdk.plugin.adapter

import android.graphics.Color
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.plugin.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.plugin.model.MessageBean
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.plugin.util.DateCompat
import com.ellelix.zcgamesdk.util.UserInfo

/**
 * The given list is copied into mItems, so the caller's list is not changed by later add calls.
 */
class MessageAdapter(items: List<MessageBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemActionHandler: ItemActionHandler<MessageBean>? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null

    private val mItems: MutableList<MessageBean> = mutableListOf()
    /**
     * Handler() uses the looper of the thread that builds the adapter, so notifications posted
     * through it run on that thread.
     */
    private val mHandler = Handler()
    private val mPageSize = 10
    /**
     * Goes NORMAL to LOADING on a request, then to NORMAL, FAIL or COMPLETED through the caller's
     * callbacks; COMPLETED stops the scroll trigger.
     */
    private var mLoadState = NORMAL



    companion object {
        const val NORMAL = 1
        const val LOADING = NORMAL + 1
        const val FAIL = LOADING + 1
        const val COMPLETED = FAIL + 1

        /**
         * The view type values are the layout ids, so onCreateViewHolder can inflate the viewType
         * directly.
         */
        private var VIEW_TYPE_LOAD = R.layout.zc_adapter_loadmore_item
        private var VIEW_TYPE_ITEM = R.layout.zc_adapter_message_item
    }

    init {
        mItems.addAll(items)
        // For example, 7 first items is less than 10, so the list starts as COMPLETED and never
        // asks for more.
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
    }

    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (mLoadState == COMPLETED || onLoadMoreListener == null) {
                return
            }
            val lastVisiblePosition = recyclerView.findLastVisiblePosition()


            // Asks only when the footer is the last visible row and the state is NORMAL, so
            // LOADING blocks repeat requests and FAIL waits for a tap.
            if (lastVisiblePosition == itemCount - 1 && mLoadState == NORMAL) {
                onLoadMore()
            }
        }
    }

    /**
     * An empty list shows no footer; otherwise the footer is one extra row, so 10 messages give a
     * count of 11 with the footer at index 10.
     */
    override fun getItemCount(): Int = if (mItems.isEmpty()) 0 else mItems.size + 1

    override fun getItemViewType(position: Int): Int {
        if (!mItems.isEmpty() && position == itemCount - 1) {
            return VIEW_TYPE_LOAD
        }
        return VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD) {
            val view = inflater.inflate(VIEW_TYPE_LOAD, parent, false)
            LoadMoreHolder(view)
        } else {
            val view = inflater.inflate(VIEW_TYPE_ITEM, parent, false)
            MessageHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_LOAD -> bindLoad(holder as LoadMoreHolder)
            else -> bindItem(holder as MessageHolder, position)
        }
    }

    private fun bindItem(holder: MessageHolder, position: Int) {
        // The position is safe here because the footer index gets the load view type and never
        // reaches bindItem.
        val messageBean = mItems[position]
        if (messageBean.is_read == 1) {
            holder.img.setImageResource(R.drawable.news_2)
            holder.title.setTextColor(Color.parseColor("#666666"))
        } else {
            holder.img.setImageResource(R.drawable.news_1)
            holder.title.setTextColor(Color.parseColor("#333333"))
        }
        holder.date.text = DateCompat.getDateString(messageBean.addtime, "yyyy-MM-dd")
        holder.title.text = messageBean.title
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Only a message that was unread lowers the count; at zero or below, the activity
                // refreshes its message state.
                if (messageBean.is_read == 0) {
                    UserInfo.getInstance().unread_msg -= 1
                    if (UserInfo.getInstance().unread_msg <= 0) {
                        (view?.context as? UserCenterActivity)?.refreshMessage()
                    }
                }
                messageBean.is_read = 1
                // Uses the position from bind time to mark the stored bean.
                mItems[position].is_read = 1
                holder.img.setImageResource(R.drawable.news_2)
                holder.title.setTextColor(Color.parseColor("#666666"))
                (view?.context as? UserCenterActivity)?.startWebview(messageBean.url)
            }
        })
    }

    private fun bindLoad(holder: LoadMoreHolder) {
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The footer is disabled in LOADING and COMPLETED, so a tap only sends a request
                // in NORMAL or FAIL.
                if (onLoadMoreListener != null) onLoadMore()
            }
        })
        holder.loadStateText.visibility = if (mLoadState == LOADING || mLoadState == NORMAL) View.GONE else View.VISIBLE
        // Each branch sets the visibility again, so the line above has no effect once a state
        // matches.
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

    fun setItemActionHandler(actionHandler: ItemActionHandler<MessageBean>) {
        itemActionHandler = actionHandler
    }

    fun onFinishLoad() {
        mLoadState = NORMAL
        // itemCount - 1 is always the footer row, so only the status row is rebound.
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

    /**
     * 增加并加载新数据
     * @param items
     * */
    fun add(items: List<MessageBean>) {
        // A short page, such as 4 items, marks the end before the rows are inserted.
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
        // The old size was the footer's index, so the new rows go in there and the footer moves
        // down after them.
        val start = mItems.size
        mItems.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    private fun onLoadMore() {
        // The state is set before the callback, so if the listener calls onFinishLoad or
        // onLoadFail at once, its state is not overwritten.
        mLoadState = LOADING
        onLoadMoreListener?.onLoadMore()
        // 刷新底部加载状态
        mHandler.post {
            // Posted because onScrolled runs during RecyclerView's scroll pass, when adapter
            // change notifications are not allowed.
            notifyItemChanged(itemCount - 1)
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img = view.findViewById<ImageView>(R.id.zc_adapter_message_img)
        val title = view.findViewById<TextView>(R.id.zc_adapter_message_title)
        val date = view.findViewById<TextView>(R.id.zc_adapter_message_date)

    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws if the footer layout has no load_state_text view.
         */
        val loadStateText: TextView = view.findViewById<TextView>(R.id.load_state_text)!!
    }
}
