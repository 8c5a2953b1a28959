/*
 * After onViewCreated binds the views, onActivityCreated fetches the first page through the
 * subclass's recordCall. A non-empty first page creates a RecordAdapter whose loadMore lambda
 * calls fetchRecords(false). The adapter asks for each next page when its footer is bound, and the
 * reply comes back to add or onLoadFail. mPage and recordAdapter hold the shared paging state:
 * mPage counts pages loaded and sets the next offset, and onDestroyView clears both so a recreated
 * view starts over.
 */
package com.ellelix.zcgamesdk.plugin.module.center.recharge

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.asyncCall
import com.ellelix.zcgamesdk.plugin.model.RechargeRecordBean
import com.ellelix.zcgamesdk.plugin.module.base.BaseCallerFragment
import com.ellelix.zcgamesdk.plugin.util.DateCompat
import com.ellelix.zcgamesdk.plugin.widget.MultiStateLayout
import retrofit2.Call

/**
 * One page of the record pager: a paged list of balance records. Subclasses choose the endpoint
 * and the sign shown before each amount. It does not set the center title; RechargeRecordFrag
 * does.
 */
abstract class RecordFrag : BaseCallerFragment() {

    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null until a non-empty first page arrives; the ?. calls on it make later replies do
     * nothing while it is null.
     */
    private var recordAdapter: RecordAdapter? = null
    /**
     * Pages loaded so far; the next request starts at mPage * limit, for example offset 20 after
     * two pages.
     */
    private var mPage: Int = 0
    /**
     * Used as the request size and as the page size given to add, so a reply shorter than it ends
     * paging.
     */
    private val limit = 10

    /** "-" for spending, "+" for income. */
    protected abstract val sign: String

    protected abstract fun recordCall(offset: Int, limit: Int): Call<ArrayList<RechargeRecordBean>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_fr_recharge_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(R.id.multiStateLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        // A reload is a first load, so it starts again at offset 0.
        multiStateLayout.setOnReloadClickListener(View.OnClickListener {
            fetchRecords(true)
        })
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fetchRecords(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPage = 0
        recordAdapter = null
    }

    private fun fetchRecords(firstLoad: Boolean) {
        if (firstLoad) {
            mPage = 0
        }
        val call = recordCall(mPage * limit, limit)
        manageCall(call)
        // A failed first page shows the error state; a failed later page marks the footer as
        // failed, so a tap on it retries.
        call.asyncCall(
                error = {
                    if (firstLoad) multiStateLayout.showError() else recordAdapter?.onLoadFail()
                },
                success = {
                    handleLoadSuccess(firstLoad, it.orEmpty())
                })
    }

    private fun handleLoadSuccess(firstLoad: Boolean, records: List<RechargeRecordBean>) {
        if (!firstLoad) {
            // A later page goes to the existing adapter even when empty, which marks paging
            // complete because 0 is below the page size.
            recordAdapter?.add(records, limit)
        } else if (records.isEmpty()) {
            multiStateLayout.showEmpty()
            // Returning here skips mPage++, leaving the offset at 0 for the next attempt.
            return
        } else {
            multiStateLayout.showContent()
            val adapter = RecordAdapter(sign) { fetchRecords(false) }
            // Items are added before the adapter is attached; with start 0, add notifies a full
            // data change.
            adapter.add(records, limit)
            recordAdapter = adapter
            recyclerView.adapter = adapter
        }
        mPage++
    }
}

/**
 * Records plus a load-more footer. The footer asks for the next page as soon as it is bound in
 * the NORMAL state; after a failure a tap on it retries. A page shorter than the page size ends
 * paging and hides the footer text.
 */
private class RecordAdapter(private val sign: String, private val loadMore: () -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mItems = ArrayList<RechargeRecordBean>()
    private var mLoadState = COMPLETED

    fun add(items: List<RechargeRecordBean>, pageSize: Int) {
        val start = mItems.size
        mItems.addAll(items)
        // With pageSize 10, a reply of 7 items sets COMPLETED and one of 10 sets NORMAL, so the
        // next footer bind requests the following page.
        mLoadState = if (items.size < pageSize) COMPLETED else NORMAL
        if (start == 0) {
            notifyDataSetChanged()
        } else {
            // The new rows go where the footer was; the footer moves below them and shows the
            // new state.
            notifyItemRangeInserted(start, items.size)
            notifyItemChanged(mItems.size)
        }
    }

    /**
     * Rebinds the footer, which sits at index mItems.size, to show the retry text.
     */
    fun onLoadFail() {
        mLoadState = FAIL
        notifyItemChanged(mItems.size)
    }

    /**
     * No footer row while there are no items; otherwise one extra row after the last item.
     */
    override fun getItemCount(): Int = if (mItems.isEmpty()) 0 else mItems.size + 1

    /**
     * View types are layout ids, so onCreateViewHolder can inflate viewType directly.
     */
    override fun getItemViewType(position: Int): Int =
            if (position == mItems.size) VIEW_TYPE_LOAD else VIEW_TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == VIEW_TYPE_LOAD) LoadMoreHolder(view) else RecordHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecordHolder) {
            val record = mItems[position]
            holder.remarks.text = record.remarks
            holder.time.text = DateCompat.getDateString(record.addtime, "yyyy-MM-dd HH:mm")
            holder.amount.text = sign + record.amount
            return
        }
        holder as LoadMoreHolder
        // LOADING blocks a second request for the same page until the answer comes back.
        if (mLoadState == NORMAL) {
            mLoadState = LOADING
            loadMore()
        }
        // In the COMPLETED state the footer row stays but its text is hidden; NORMAL and LOADING
        // both show the loading text.
        holder.loadStateText.visibility = if (mLoadState == COMPLETED) View.GONE else View.VISIBLE
        holder.loadStateText.text = if (mLoadState == FAIL) "加载失败，点击重试" else "加载中..."
        holder.itemView.isEnabled = mLoadState == FAIL
        holder.itemView.setOnClickListener {
            if (mLoadState == FAIL) {
                // Back to NORMAL and a rebind of the footer, whose bind then issues the request
                // again.
                mLoadState = NORMAL
                notifyItemChanged(mItems.size)
            }
        }
    }

    private class RecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val remarks: TextView = view.findViewById(R.id.zc_adapter_consume_remarks)
        val time: TextView = view.findViewById(R.id.zc_adapter_consume_time)
        val amount: TextView = view.findViewById(R.id.zc_adapter_consume_amount)
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val loadStateText: TextView = view.findViewById(R.id.load_state_text)
    }

    companion object {
        private val VIEW_TYPE_LOAD = R.layout.zc_adapter_loadmore_item
        private val VIEW_TYPE_ITEM = R.layout.zc_adapter_consume_item
        /**
         * Footer states: NORMAL means a bind will request the next page, LOADING means a request
         * is in flight, FAIL means the last one failed, and COMPLETED means paging has ended.
         */
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3
        const val COMPLETED = 4
    }
}
