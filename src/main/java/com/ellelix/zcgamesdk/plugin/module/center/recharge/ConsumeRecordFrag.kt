/*
 * Feeds RecordFrag the consume-record endpoint and a minus sign, so each amount there shows as -
 * followed by the record's amount.
 */
package com.ellelix.zcgamesdk.plugin.module.center.recharge

import com.ellelix.zcgamesdk.plugin.api.PluginApi

/**
 * 消费记录: page 0 of the record pager.
 */
class ConsumeRecordFrag : RecordFrag() {

    override val sign = "-"

    override fun recordCall(offset: Int, limit: Int) = PluginApi.service().getConsumeRecord(offset, limit)

    companion object {
        fun newInstance(): ConsumeRecordFrag {
            return ConsumeRecordFrag()
        }
    }
}
