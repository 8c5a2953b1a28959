/*
 * Shared stateless click listener that opens the rebate flow from the clicked view.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.view.View

import com.ellelix.zcgamesdk.plugin.util.SchemeUtil

object RebateClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        SchemeUtil.startRebate(v!!)
    }
}
