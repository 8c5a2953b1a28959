/*
 * Shows activity announcements as a paged list. The first load starts when the activity is created
 * or when the error layout's reload button is pressed. It fetches offset 0 and, on success, builds
 * the ActiveAdapter, whose load-more listener then requests later pages. Requests go through the
 * inherited call container, which is cleared when the view is destroyed.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.adapter.ActiveAdapter
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.asyncCall
import com.ellelix.zcgamesdk.plugin.ext.showContent
import com.ellelix.zcgamesdk.plugin.ext.showEmpty
import com.ellelix.zcgamesdk.plugin.ext.showError
import com.ellelix.zcgamesdk.plugin.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.plugin.model.ActiveBean
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.widget.MultiStateLayout

class ActiveFrag : BaseCenterFrag() {
    companion object {
        fun newInstance(): ActiveFrag {
            return ActiveFrag()
        }
    }

    private lateinit var multiStateLayout: MultiStateLayout
    private var mPage: Int = 0
    /**
     * Page size; it is also the threshold below which a later page is taken as the last one.
     */
    private var limit = 20
    private lateinit var recyclerView: RecyclerView
    private lateinit var activeAdapter: ActiveAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_fr_recharge_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(R.id.multiStateLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        multiStateLayout.setOnReloadClickListener(View.OnClickListener {
            fetchActives()
        })
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // centerHost was set in onAttach and the views in onViewCreated, so both are ready here.
        centerHost.setCenterTitle("活动公告")
        fetchActives(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets paging so a recreated view starts again from offset 0; super has already cleared
        // the pending calls.
        mPage = 0
    }

    /**
     * firstLoad true restarts at page 0 and reports results through the multi-state layout; false
     * appends the next page through the adapter. The offset is mPage * limit, so mPage 2 gives
     * offset 40 with count 20.
     */
    private fun fetchActives(firstLoad: Boolean = true) {
        if (firstLoad) {
            mPage = 0
        }
        val call = PluginApi.service().getActive(mPage * limit, limit)
        manageCall(call)
        call.asyncCall(
                error = {
                    handleLoadFail(firstLoad)
                }, success = {
            handleLoadSuccess(firstLoad, it)
        })
    }

    /**
     * Non-first loads are only started by the adapter's load-more listener, so activeAdapter
     * exists on this branch.
     */
    private fun handleLoadFail(firstLoad: Boolean) {
        if (firstLoad) {
            showError(multiStateLayout)
        } else {
            activeAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, actives: List<ActiveBean>?) {
        if (firstLoad) {
            if (actives == null || actives.isEmpty()) {
                showEmpty(multiStateLayout)
            } else {
                showContent(multiStateLayout)
                activeAdapter = ActiveAdapter(actives)
                recyclerView.setOnScrollListener(activeAdapter.onScrollListener)
                activeAdapter.setOnLoadMoreListener(object : ActiveAdapter.OnLoadMoreListener {
                    override fun onLoadMore() {
                        fetchActives(false)
                    }
                })
                activeAdapter.setItemActionHandler(object : ItemActionHandler<ActiveBean> {
                    override fun onItemClick(t: ActiveBean, pos: Int) {
                    }
                })
                recyclerView.adapter = activeAdapter
                // After the first page mPage is 1, so the next load-more asks for offset 20.
                mPage++
            }

        } else {
            // A short page ends paging: 7 items against a limit of 20 calls onCompleted, then
            // those 7 are still appended and mPage advances.
            if (actives == null || actives.isEmpty() || actives.size < limit) {
                activeAdapter.onCompleted()
            }
            if (actives != null) {
                activeAdapter.onFinishLoad()
                activeAdapter.add(actives)
                mPage++
            }
        }
    }


}
