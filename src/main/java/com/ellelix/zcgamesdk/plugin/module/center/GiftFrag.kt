/*
 * Shows the user center's gifts. After onActivityCreated sets the center title, fetchGifts loads
 * the whole list, groupByType reorders it into title rows and gift rows, and a new GiftAdapter
 * displays them, with MultiStateLayout switching among error, empty and content. Row buttons call
 * back into the fragment: a claim goes through obtainGift, which updates the bean in place,
 * rebinds its row and copies the new code, while a copy calls copyCode directly. The lateinit
 * views are bound in onViewCreated, before any fetch starts.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.asyncCall
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.plugin.model.GiftBean
import com.ellelix.zcgamesdk.plugin.model.GiftCodeBean
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.widget.MultiStateLayout
import com.ellelix.zcgamesdk.util.ToastView

/**
 * Gift list page. The server sends one flat list; it is shown grouped by gift type, each group a
 * title row followed by its gifts. A claimed gift's code goes to the clipboard.
 */
class GiftFrag : BaseCenterFrag() {
    companion object {
        fun newInstance(): GiftFrag {
            return GiftFrag()
        }
    }

    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the recharge-record layout, which supplies the multiStateLayout and recyclerView
        // ids looked up below.
        return inflater.inflate(R.layout.zc_fr_recharge_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(R.id.multiStateLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        // The reload button repeats the full, unpaged fetch.
        multiStateLayout.setOnReloadClickListener(View.OnClickListener {
            fetchGifts()
        })
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("礼包")
        fetchGifts()
    }

    /**
     * The endpoint is not paged: one call brings every gift.
     */
    private fun fetchGifts() {
        val call = PluginApi.service().getGiftList()
        manageCall(call)
        call.asyncCall(
                error = {
                    multiStateLayout.showError()
                },
                success = {
                    val rows = groupByType(it.orEmpty())
                    if (rows.isEmpty()) {
                        // Reached for a null body too, since orEmpty turns it into an empty list
                        // and grouping that yields no rows.
                        multiStateLayout.showEmpty()
                    } else {
                        multiStateLayout.showContent()
                        // Each successful fetch installs a fresh adapter, so a reload rebuilds
                        // every row instead of merging.
                        recyclerView.adapter = GiftAdapter(rows)
                    }
                })
    }

    /**
     * Builds the rows: for each gift type, in the order the types first appear, a title bean
     * (isTitle 1, the type's name, its gifts) followed by those gifts.
     */
    private fun groupByType(list: List<GiftBean>): List<GiftBean> {
        // Keyed by type id in insertion order, so groups follow the first appearance of each type;
        // gifts with no type or a null id share the null key. For example, gifts A (type 1), B
        // (type 2), C (type 1) become title 1, A, C, title 2, B.
        val titles = LinkedHashMap<String?, GiftBean>()
        for (gift in list) {
            val type = gift.gift_type
            // The title bean is created only for the first gift of a key, so its name comes from
            // that gift's type, falling back to the default when the type or its name is null.
            titles.getOrPut(type?.id) {
                GiftBean().apply {
                    isTitle = 1
                    name = type?.name ?: "礼包"
                    gifts = ArrayList()
                }
            }.gifts.add(gift)
        }
        val rows = ArrayList<GiftBean>()
        for (title in titles.values) {
            rows.add(title)
            rows.addAll(title.gifts)
        }
        return rows
    }

    /**
     * On success the code is kept on the bean, so the row turns into a copy button.
     */
    private fun obtainGift(gift: GiftBean, adapter: GiftAdapter) {
        val call = PluginApi.service().obtainGift(gift.id)
        manageCall(call)
        LoginRepository.anyCallbackNeedError(activity as Context, call, object : ResultCallBack<GiftCodeBean>() {
            override fun onSuccess(response: GiftCodeBean?) {
                if (response == null) return
                // The bean is the same object the adapter holds, so setting its code and received
                // flag switches the row's button to copy on rebind.
                gift.gift_code = response
                gift.received = 1
                // For example, total 100 with 40 received shows 60/100 left, and 59/100 after this
                // claim.
                gift.setReceive_count(gift.receive_count + 1)
                // indexOf finds the bean's current row in adapter.rows; the rebind recomputes the
                // button and the count.
                adapter.notifyItemChanged(adapter.rows.indexOf(gift))
                copyCode(response.code)
            }
        })
    }

    private fun copyCode(code: String?) {
        // Returns without copying when the fragment has no activity or the service is not a
        // ClipboardManager.
        val cmb = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cmb.setPrimaryClip(ClipData.newPlainText(null, code))
        ToastView.makeText(context, "礼包码已复制")
    }

    /**
     * An inner class so its click handlers can reach obtainGift and copyCode; rows mixes title
     * beans and gift beans in groupByType's order.
     */
    private inner class GiftAdapter(val rows: List<GiftBean>) : RecyclerView.Adapter<GiftHolder>() {

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.zc_adapter_gift_item, parent, false)
            return GiftHolder(view)
        }

        override fun onBindViewHolder(holder: GiftHolder, position: Int) {
            val gift = rows[position]
            // Every row uses one layout, and title and content visibility are set on each bind so
            // a recycled holder shows only the part for its row.
            if (gift.isTitle == 1) {
                holder.title.visibility = View.VISIBLE
                holder.content.visibility = View.GONE
                holder.title.text = gift.name
                return
            }
            holder.title.visibility = View.GONE
            holder.content.visibility = View.VISIBLE
            holder.name.text = gift.name
            val total = gift.total.toInt()
            val left = total - gift.receive_count.toInt()
            // With a null des the leading spaces are trimmed, leaving just the remaining count.
            holder.des.text = "${gift.des ?: ""}  剩余 $left/$total".trim()
            // A received gift whose code is known can only be copied; anything else is claimed.
            val code = gift.gift_code?.code
            val claimed = gift.received == 1 && !code.isNullOrEmpty()
            holder.btn.text = if (claimed) "复制" else "领取"
            // The listener captures claimed and code as of this bind; obtainGift's
            // notifyItemChanged rebinds the row to refresh them.
            holder.btn.setOnClickListener {
                if (claimed) copyCode(code) else obtainGift(gift, this)
            }
        }
    }

    private class GiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.zc_adapter_gift_title)
        val content: LinearLayout = view.findViewById(R.id.zc_adapter_gift_content)
        val name: TextView = view.findViewById(R.id.zc_adapter_gift_name)
        val des: TextView = view.findViewById(R.id.zc_adapter_gift_des)
        val btn: TextView = view.findViewById(R.id.zc_adapter_gift_btn)
    }
}
