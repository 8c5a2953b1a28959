/*
 * Shows the recharge record screen as two tab labels over a ViewPager whose pages are consume
 * records and recharge records. Views and click handlers are wired in onViewCreated, while the
 * title and pager adapter are set in onActivityCreated, after the view exists. Tabs and swipes
 * stay in step: a tab click sets the pager's current item, and a page change toggles which tab is
 * enabled.
 */
package com.ellelix.zcgamesdk.plugin.module.center.recharge

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag

/**
 * Description:充值记录fragment
 */
class RechargeRecordFrag : BaseCenterFrag() {

    private lateinit var zc_recharge_record_consume_text:TextView
    private lateinit var zc_recharge_record_recharge_text:TextView
    private lateinit var zc_recharge_record_viewpager:ViewPager
    /**
     * These are the pages RecordAdapter serves; both its getItem and getCount read this list, so
     * it must be filled before the adapter is set.
     */
    private val fragmentList = ArrayList<Fragment>()

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The order of adding fixes the page indices: 0 is consume records and 1 is recharge
        // records. The tab click handlers and onPageSelected rely on these indices. The view is
        // built again on return from the back stack, so the list is filled afresh.
        fragmentList.clear()
        fragmentList.add(ConsumeRecordFrag.newInstance())
        fragmentList.add(IncomeRecordFrag.newInstance())
        return inflater.inflate(R.layout.zc_recharge_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_recharge_record_consume_text = view.findViewById(R.id.zc_recharge_record_consume_text)
        zc_recharge_record_recharge_text = view.findViewById(R.id.zc_recharge_record_recharge_text)
        zc_recharge_record_viewpager = view.findViewById(R.id.zc_recharge_record_viewpager)
        view.findViewById<View>(R.id.back).setOnClickListener { centerHost.goback() }
        zc_recharge_record_consume_text.setOnClickListener { zc_recharge_record_viewpager.currentItem = 0 }
        zc_recharge_record_recharge_text.setOnClickListener { zc_recharge_record_viewpager.currentItem = 1 }

        zc_recharge_record_viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                // The tab for the shown page is disabled and the other one enabled; for example,
                // position 1 leaves consume enabled and recharge disabled.
                zc_recharge_record_consume_text.isEnabled = position != 0
                zc_recharge_record_recharge_text.isEnabled = position == 0
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("充值记录")
        // The adapter uses the child fragment manager, so the record pages are nested inside this
        // fragment.
        zc_recharge_record_viewpager.adapter = RecordAdapter(childFragmentManager)
    }

    private inner class RecordAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(pos: Int): Fragment {
            // Returns the instance built in onCreateView; pos 0 or 1 matches the order the pages
            // were added.
            return fragmentList[pos]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }

    companion object {

        /**
         * 获得实例
         */
        fun newInstance(): RechargeRecordFrag {
            return RechargeRecordFrag()
        }
    }
}
