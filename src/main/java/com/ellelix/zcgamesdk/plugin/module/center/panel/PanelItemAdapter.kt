/*
 * Binds a list of CenterFunc entries into grid cells, each with an icon, a label and a badge view.
 * Clicks are forwarded to an optional handler with the item and its position. Entries whose icon
 * or label is not positive are drawn blank. Badge visibility is computed at bind time from
 * UserInfo counters and MyConstant flags, so the owner must rebind to refresh it.
 */
package com.ellelix.zcgamesdk.plugin.module.center.panel

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.plugin.model.CenterFunc
import com.ellelix.zcgamesdk.plugin.util.MyConstant
import com.ellelix.zcgamesdk.util.UserInfo

class PanelItemAdapter(private val items: List<CenterFunc>) :
        RecyclerView.Adapter<PanelItemAdapter.ItemHolder>() {

    /**
     * Stays null until set, and clicks are ignored while it is null. The click lambda reads this
     * field when the click happens, so a handler set later still reaches cells that are already
     * bound.
     */
    private var itemActionHandler: ItemActionHandler<CenterFunc>? = null

    fun setItemActionHandler(itemActionHandler: ItemActionHandler<CenterFunc>?) {
        this.itemActionHandler = itemActionHandler
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.zc_item_center_func, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val func = items[position]
        // The listener is replaced on every bind, so a recycled view always reports the entry it
        // currently shows.
        holder.itemView.setOnClickListener { itemActionHandler?.onItemClick(func, position) }
        // A non-positive icon marks a placeholder cell, such as CenterFunc(11, -1, -1). That cell
        // is disabled and its image is cleared.
        if (func.icon > 0) {
            holder.icon.setImageResource(func.icon)
        } else {
            holder.itemView.isEnabled = false
            holder.icon.setImageDrawable(null)
        }
        if (func.label > 0) {
            holder.label.setText(func.label)
        } else {
            holder.label.text = ""
        }

        // The badge is chosen by label resource. Coupon and gift need a positive count and their
        // first-show flag. Message needs only a positive unread count. Every other label hides the
        // badge, which also resets recycled views.
        when (func.label) {
            R.string.zc_func_coupon -> if (UserInfo.getInstance().unreceived_coupon_count > 0 && MyConstant.isFirstShowCouponRed) {
                holder.badge.visibility = View.VISIBLE
            } else {
                holder.badge.visibility = View.GONE
            }
            R.string.zc_func_gift -> if (UserInfo.getInstance().unreceived_gift_count > 0 && MyConstant.isFirstShowGiftRed) {
                holder.badge.visibility = View.VISIBLE
            } else {
                holder.badge.visibility = View.GONE
            }
            R.string.zc_func_message -> if (UserInfo.getInstance().unread_msg > 0) {
                holder.badge.visibility = View.VISIBLE
            } else {
                holder.badge.visibility = View.GONE
            }
            else -> holder.badge.visibility = View.GONE
        }

    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val label: TextView = view.findViewById(R.id.label)
        val badge: View = view.findViewById(R.id.badge)
    }
}
