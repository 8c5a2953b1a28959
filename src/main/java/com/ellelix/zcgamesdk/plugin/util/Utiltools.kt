/*
 * Builds a server opening label from a ServerBean. Today or tomorrow starts show 今日 or 明日 with
 * HH:mm. Other dates show month, day and time. A null bean or empty name yields 动态开服.
 */
package com.ellelix.zcgamesdk.plugin.util

import com.ellelix.zcgamesdk.plugin.model.ServerBean

object Utiltools {

    fun formatRegionDate(regionGameBean: ServerBean?): String {
        if (regionGameBean == null || regionGameBean.name.isNullOrEmpty()) {
            return "动态开服"
        }

        val dateTime = DateCompat.getDateString(regionGameBean.start_time, "yyyy-MM-dd")
        // Tomorrow is found by adding 86,400,000 ms (24 hours) to the current time.
        val timeMillis = System.currentTimeMillis() + 24 * 60 * 60 * 1000

        // Dates are compared as yyyy-MM-dd strings, so only the calendar day matters: a 23:59
        // start today still counts as 今日.
        return if (dateTime == DateCompat.getCurrentDateString("yyyy-MM-dd")) {
            regionGameBean.name + " 今日 " + DateCompat.getDateString(regionGameBean.start_time, "HH:mm")
        } else if (dateTime == DateCompat.getDateString("$timeMillis", "yyyy-MM-dd")) {
            regionGameBean.name + " 明日 " + DateCompat.getDateString(regionGameBean.start_time, "HH:mm")
        } else {
            regionGameBean.name + " " + DateCompat.getDateString(regionGameBean.start_time, "MM月dd日 HH:mm")
        }
    }
}
