/*
 * Runs the recharge screen: a three-column grid of preset amounts, a free-entry amount field, and
 * two mutually exclusive payment options (wx and ali) whose choice is saved through SPUtil. The
 * preset grid and the text field share the selection index, so picking a cell clears the field and
 * typing into the field clears the cell. The recharge button is handed to RechargeClickListener,
 * which reads this fragment's internal members. After an Alipay success, or on resume with the wx
 * flags set, queryPayResult checks order_no with the server and, on success, refreshes user info
 * and returns to the center.
 */
package com.ellelix.zcgamesdk.plugin.module.center.recharge

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.pay.alipay.Alipay
import com.ellelix.zcgamesdk.plugin.util.DensityUtil
import com.ellelix.zcgamesdk.plugin.util.SpaceItemDecoration
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.SPUtil
import com.ellelix.zcgamesdk.util.ToastView

class RechargeFrag : BaseCenterFrag() {
    private lateinit var zc_recharge_back: ImageView
    private lateinit var zc_recharge_wx_layout: LinearLayout
    private lateinit var zc_recharge_ali_layout: LinearLayout
    private lateinit var zc_recharge_wx_box: CheckBox
    private lateinit var zc_recharge_ali_box: CheckBox
    private lateinit var zc_recharge_btn: TextView
    internal lateinit var zc_fr_edittext: EditText
    private lateinit var zc_fr_recharge_recycler: RecyclerView

    private var cfg: ConfigUtil? = null
    /**
     * Index into chooseList of the chosen preset; starts at 0 so the first amount is preselected,
     * and becomes -1 once the user types an amount.
     */
    var selection = 0                               //选择充值类型
    /**
     * Read only in onResume and cleared by queryPayResult, so a result is queried once per resume
     * with this flag set.
     */
    var recallWxSuccess = false                     //发起微信支付回来
    /**
     * Grid labels; a cell's position is the value stored in selection.
     */
    var chooseList = arrayOf("10", "20", "50", "100", "200", "500")
    var isWxPay = true              //当前支付方式
    /**
     * Cleared to empty in the query's onComplete, which makes later queryPayResult calls do
     * nothing until a new order number is stored.
     */
    var order_no = ""               //订单号，回来后查询需要
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_fr_recharge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_recharge_back = view.findViewById(R.id.zc_recharge_back)
        zc_recharge_wx_layout = view.findViewById(R.id.zc_recharge_wx_layout)
        zc_recharge_ali_layout = view.findViewById(R.id.zc_recharge_ali_layout)
        zc_recharge_wx_box = view.findViewById(R.id.zc_recharge_wx_box)
        zc_recharge_ali_box = view.findViewById(R.id.zc_recharge_ali_box)
        zc_recharge_btn = view.findViewById(R.id.zc_recharge_btn)
        zc_fr_edittext = view.findViewById(R.id.zc_fr_edittext)
        zc_fr_recharge_recycler = view.findViewById(R.id.zc_fr_recharge_recycler)

        // Leaving the screen is delegated to the hosting center.
        zc_recharge_back.setOnClickListener { centerHost.goback() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setTitleVisiable(View.GONE)
        // cfg is created lazily here and again in both click handlers, so each SPUtil call has a
        // config even if this block was skipped.
        if (cfg == null) {
            cfg = ConfigUtil.ins(context)
        }
        isWxPay = SPUtil.isWxPayMethod(cfg)
        setupRecyclerView()
        // The layout of the active method is disabled, so only the other one can be tapped. Each
        // tap toggles both boxes, which keeps exactly one checked. Example: isWxPay true leaves wx
        // disabled and ali enabled; tapping ali makes wx false and ali true, saves false, then
        // disables ali and enables wx.
        zc_recharge_wx_layout.isEnabled = !isWxPay
        zc_recharge_ali_layout.isEnabled = isWxPay
        zc_recharge_wx_box.isChecked = isWxPay
        zc_recharge_ali_box.isChecked = !isWxPay
        zc_recharge_wx_layout.setOnClickListener {
            zc_recharge_wx_box.toggle()
            zc_recharge_ali_box.toggle()
            isWxPay = zc_recharge_wx_box.isChecked
            if (cfg == null) {
                cfg = ConfigUtil.ins(context)
            }
            SPUtil.setWxPayMethod(cfg, isWxPay)
            zc_recharge_ali_layout.isEnabled = true
            zc_recharge_wx_layout.isEnabled = false
        }
        zc_recharge_ali_layout.setOnClickListener {
            zc_recharge_wx_box.toggle()
            zc_recharge_ali_box.toggle()
            isWxPay = zc_recharge_wx_box.isChecked
            if (cfg == null) {
                cfg = ConfigUtil.ins(context)
            }
            SPUtil.setWxPayMethod(cfg, isWxPay)
            zc_recharge_ali_layout.isEnabled = false
            zc_recharge_wx_layout.isEnabled = true
        }
        zc_recharge_btn.setOnClickListener(RechargeClickListener(this))
        zc_fr_edittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any typed character drops the preset choice to -1 and redraws the grid so every
                // cell is enabled again. Emptying the field leaves selection unchanged, and the >=
                // 0 guard stops a refresh on each further keystroke.
                if (s!!.isNotEmpty() && selection >= 0) {
                    selection = -1
                    zc_fr_recharge_recycler.adapter?.notifyDataSetChanged()
                }
            }

        })
    }

    private fun setupRecyclerView() {
        // Three columns for six amounts gives two rows.
        val gridLayoutManager = GridLayoutManager(context, 3)
        zc_fr_recharge_recycler.layoutManager = gridLayoutManager
        // Item spacing of 10dp, converted to pixels.
        zc_fr_recharge_recycler.addItemDecoration(SpaceItemDecoration(3, DensityUtil.dip2px(10f),0,true))
        // The adapter reads chooseList and selection from the fragment on every bind, so
        // notifyDataSetChanged is enough to show a new choice.
        zc_fr_recharge_recycler.adapter=object : RecyclerView.Adapter<RechargeHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.zc_adapter_recharge_choose_item, parent, false)
                return RechargeHolder(view)
            }

            override fun onBindViewHolder(holder: RechargeHolder, position: Int) {
                holder.bind(chooseList[position], position)
            }

            override fun getItemCount(): Int {
                return chooseList.size
            }
        }
    }

    /**
     * Inner, so bind can read and write the fragment's selection, grid and edit text.
     */
    inner class RechargeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var zc_adapter_recharge_choose_text: TextView

        fun bind(num: String, position: Int) {
            zc_adapter_recharge_choose_text = itemView.findViewById(R.id.zc_adapter_recharge_choose_text)
            zc_adapter_recharge_choose_text.text = num
            // The chosen cell is disabled, which is how the layout shows it as selected.
            zc_adapter_recharge_choose_text.isEnabled = selection != position      //选中了就不可点了
            zc_adapter_recharge_choose_text.setOnClickListener {
                // Order matters here: the selection is set before the field is cleared. The
                // resulting onTextChanged sees an empty string and keeps the new index. Focus then
                // moves to the grid, away from the field.
                selection = position
                zc_fr_recharge_recycler.adapter?.notifyDataSetChanged()
                //一框不容二主，如果切了 就清空编辑框
                zc_fr_edittext.setText("")
                zc_fr_recharge_recycler.requestFocus()
                zc_fr_recharge_recycler.isFocusableInTouchMode = true
            }
        }


    }

    /**
     * order_no must already hold this order's number, because onSuccess queries the result with
     * it.
     */
    internal fun doAlipay(pay_param: String) {
        Alipay(activity as Context, pay_param, object : Alipay.AlipayResultCallBack {
            override fun onSuccess() {
                queryPayResult(order_no)
            }

            override fun onDealing() {
                ToastView.toastInfo(context, "支付处理中...")
            }

            override fun onError(error_code: Int) {
                // Maps Alipay's numeric codes 1 to 3 to specific messages; any other code shows a
                // generic error.
                when (error_code) {
                    1 -> {
                        ToastView.makeText(context, "支付失败:支付结果解析错误")
                    }
                    2 -> {
                        ToastView.makeText(context, "支付错误:支付码支付失败")
                    }
                    3 -> {
                        ToastView.makeText(context, "支付失败:网络连接错误")
                    }
                    else -> {
                        ToastView.makeText(context, "支付错误")
                    }
                }
            }

            override fun onCancel() {
                ToastView.makeText(context, "已取消支付")
            }

            override fun onComplete() {
            }

        }).doPay()

    }

    fun queryPayResult(no: String) {
        // An empty number skips the request, which covers a repeat call after onComplete has
        // cleared order_no.
        if (no.isNotEmpty()) {
            // Cleared before the request so a later onResume does not query the same order again.
            recallWxSuccess = false
            val call = PluginApi.service().queryPayResult(order_no)
            LoginRepository.anyCallback(activity as Context, call, object : ResultCallBack<Any>() {
                override fun onSuccess(result: Any?) {
                    // On success, the host's user info is reloaded before the host is sent back to
                    // the center screen.
                    centerHost.refreshUserinfo()
                    ToastView.makeText(context, "充值成功")
                    centerHost.startCenter()
                }

                override fun onComplete() {
                    order_no = ""   //置空
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Querying here only happens for the wx method, when the fragment becomes visible again
        // with recallWxSuccess set.
        if (isWxPay && recallWxSuccess) {
            queryPayResult(order_no)
        }
    }


    companion object {
        /**
         * Holds no arguments; all state is read from preferences and views once the fragment is
         * created.
         */
        fun newInstance(): RechargeFrag {
            return RechargeFrag()
        }

    }
}
