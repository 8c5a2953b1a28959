/*
 * Feeds RecordFrag the income-record endpoint and a plus sign, so each amount there shows as +
 * followed by the record's amount.
 */
package com.ellelix.zcgamesdk.plugin.module.center.recharge

import com.ellelix.zcgamesdk.plugin.api.PluginApi

/**
 * 充值记录: page 1 of the record pager.
 */
class IncomeRecordFrag : RecordFrag() {

    override val sign = "+"

    override fun recordCall(offset: Int, limit: Int) = PluginApi.service().getIncomeRecord(offset, limit)

    companion object {
        fun newInstance(): IncomeRecordFrag {
            return IncomeRecordFrag()
        }
    }
}
