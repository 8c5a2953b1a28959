/*
 * Shows the user's coupons in a RecyclerView inside a MultiStateLayout that switches between
 * content, empty and error states. Loading starts in onActivityCreated and again from the error
 * view's reload button, both as first loads. Each request is passed to manageCall before being
 * queued asynchronously. A non-empty result builds a CouponAdapter, installs its scroll listener
 * and load-more callback, and attaches it. Load-more fetches with firstLoad false, so its failures
 * go to the adapter instead of the error view.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.model.CouponBean
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.adapter.CouponAdapter
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.asyncCall
import com.ellelix.zcgamesdk.plugin.ext.showContent
import com.ellelix.zcgamesdk.plugin.ext.showEmpty
import com.ellelix.zcgamesdk.plugin.ext.showError
import com.ellelix.zcgamesdk.plugin.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.widget.MultiStateLayout
import retrofit2.Call

class CouponFrag : BaseCenterFrag() {

    private var mPage: Int = 0

    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Assigned only in handleLoadSuccess after a non-empty response, so nothing may touch it
     * before such a response arrives.
     */
    private lateinit var couponAdapter: CouponAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_fr_recharge_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(R.id.multiStateLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        // A reload always counts as a first load, so a failure here shows the error state again
        // instead of reaching the adapter.
        multiStateLayout.setOnReloadClickListener { fetchCoupons(true) }
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("代金券")
        fetchCoupons(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPage = 0
    }

    /**
     * The request takes no page argument; firstLoad only decides where a failure or result is
     * shown.
     */
    private fun fetchCoupons(firstLoad: Boolean = true) {
        val call: Call<ArrayList<CouponBean>> = PluginApi.service().getCoupon()
        manageCall(call)
        call.asyncCall({ handleLoadFail(firstLoad) }) {
            handleLoadSuccess(firstLoad, it)
        }
    }

    /**
     * A failure that is not a first load can only start from the load-more listener. That listener
     * is registered only after couponAdapter is assigned, so this lateinit access comes after
     * initialisation.
     */
    private fun handleLoadFail(firstLoad: Boolean) {
        if (firstLoad) {
            multiStateLayout.showError()
        } else {
            couponAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, coupons: List<CouponBean>?) {
        // A null or empty response shows the empty state whatever firstLoad is.
        if (coupons.isNullOrEmpty()) {
            multiStateLayout.showEmpty()
        } else {
            multiStateLayout.showContent()
            // Each success replaces the adapter with one holding only this response's list, so
            // items from an earlier response are not carried over.
            couponAdapter = CouponAdapter(coupons)
            // The scroll listener belongs to the new adapter, so it is swapped along with the
            // adapter on every successful load.
            recyclerView.setOnScrollListener(couponAdapter.onScrollListener)
            couponAdapter.setOnLoadMoreListener(object : CouponAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    fetchCoupons(false)
                }
            })
            couponAdapter.setItemActionHandler(object : ItemActionHandler<CouponBean> {
                override fun onItemClick(t: CouponBean, pos: Int) {

                }
            })
            recyclerView.adapter = couponAdapter
            couponAdapter.onCompleted()
        }
    }

    companion object {
        fun newInstance(): CouponFrag = CouponFrag()
    }
}
