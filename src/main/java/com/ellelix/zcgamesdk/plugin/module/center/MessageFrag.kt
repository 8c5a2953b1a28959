package com.ellelix.zcgamesdk.plugin.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.adapter.MessageAdapter
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.asyncCall
import com.ellelix.zcgamesdk.plugin.model.MessageBean
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.widget.MultiStateLayout

/**
 * Message list page, paged like the activity list. Opening a message (read state, unread count,
 * web page) is handled by MessageAdapter.
 */
class MessageFrag : BaseCenterFrag() {
    companion object {
        fun newInstance(): MessageFrag {
            return MessageFrag()
        }
    }

    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var messageAdapter: MessageAdapter
    private var mPage: Int = 0
    /**
     * Must equal MessageAdapter's page size (10): the adapter ends paging on a page shorter than
     * its own size.
     */
    private val limit = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_fr_recharge_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(R.id.multiStateLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        multiStateLayout.setOnReloadClickListener(View.OnClickListener {
            fetchMessages(true)
        })
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("消息")
        fetchMessages(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPage = 0
    }

    /**
     * A first load restarts at offset 0; a later one asks for the page after the last one shown.
     */
    private fun fetchMessages(firstLoad: Boolean) {
        if (firstLoad) {
            mPage = 0
        }
        val call = PluginApi.service().getMessage(mPage * limit, limit)
        manageCall(call)
        call.asyncCall(
                error = {
                    handleLoadFail(firstLoad)
                },
                success = {
                    handleLoadSuccess(firstLoad, it)
                })
    }

    private fun handleLoadFail(firstLoad: Boolean) {
        if (firstLoad) {
            multiStateLayout.showError()
        } else {
            // Only reached from the load-more listener, which exists once messageAdapter is set.
            messageAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, messages: List<MessageBean>?) {
        if (firstLoad) {
            if (messages.isNullOrEmpty()) {
                multiStateLayout.showEmpty()
                return
            }
            multiStateLayout.showContent()
            messageAdapter = MessageAdapter(messages)
            recyclerView.clearOnScrollListeners()
            recyclerView.addOnScrollListener(messageAdapter.onScrollListener)
            messageAdapter.setOnLoadMoreListener(object : MessageAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    fetchMessages(false)
                }
            })
            recyclerView.adapter = messageAdapter
            mPage++
        } else if (messages == null) {
            messageAdapter.onCompleted()
        } else {
            // add() ends paging itself when the page is shorter than the page size.
            messageAdapter.onFinishLoad()
            messageAdapter.add(messages)
            mPage++
        }
    }
}
