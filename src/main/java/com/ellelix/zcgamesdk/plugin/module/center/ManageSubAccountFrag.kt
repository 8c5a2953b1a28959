/*
 * Lists the signed-in user's sub-accounts from UserInfo in a RecyclerView, lets the user open a
 * screen to add one, and lets them rename one through a dialog. onViewCreated binds the add button
 * and sets whether it is enabled. onActivityCreated sets the title, builds the list and records
 * the account count in size. onResume compares that count with the live list and refreshes when it
 * differs. Each row marks the currently logged-in account by id, and a rename only changes the
 * local model and row after the server call succeeds.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ZCAddSubaccountActivity
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.asyncCall
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.util.DensityUtil
import com.ellelix.zcgamesdk.plugin.util.SpaceItemDecoration
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

/**
 * Description: 小号管理
 */
class ManageSubAccountFrag : BaseCenterFrag() {

    private lateinit var zc_manage_subaccount_recycler: RecyclerView
    private lateinit var zc_manage_subaccount_add: TextView
    /**
     * Account count at the last check; onResume compares it with the live list to notice accounts
     * added while another screen was in front.
     */
    private var size: Int = 0

    companion object {
        fun newInstance(): ManageSubAccountFrag {
            return ManageSubAccountFrag()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_manage_subaccount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_manage_subaccount_add = view.findViewById(R.id.zc_manage_subaccount_add)
        zc_manage_subaccount_recycler = view.findViewById(R.id.zc_manage_subaccount_recycler)
        // Runs before the list is built, reading the account count straight from UserInfo.
        updateBtnState()
        zc_manage_subaccount_add.setOnClickListener {
            // Control comes back here through onResume, which refreshes the list if the account
            // count changed.
            startActivity(Intent(activity, ZCAddSubaccountActivity::class.java))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("小号管理")
        setupRecyclerView()
        // Recorded only after the adapter exists, so the first onResume refreshes only if the list
        // changed since then.
        size = UserInfo.getInstance().accounts.size
    }

    private fun setupRecyclerView() {
        val configuration = resources.configuration
        // Landscape uses a two-column grid with dp-based spacing converted by DensityUtil.dip2px;
        // portrait uses a single vertical list.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val gridLayoutManager = GridLayoutManager(context, 2)
            zc_manage_subaccount_recycler.layoutManager = gridLayoutManager
            zc_manage_subaccount_recycler.addItemDecoration(SpaceItemDecoration(2, DensityUtil.dip2px(10f), DensityUtil.dip2px(15f), 0, true))
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            zc_manage_subaccount_recycler.layoutManager = linearLayoutManager
        }
        // The adapter holds no copy and reads UserInfo's list on every call, so
        // notifyDataSetChanged alone picks up list changes.
        zc_manage_subaccount_recycler.adapter = object : RecyclerView.Adapter<SubAccountHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubAccountHolder {
                return SubAccountHolder(LayoutInflater.from(context).inflate(R.layout.zc_adapter_manage_subaccount_item, parent, false))
            }

            override fun onBindViewHolder(holder: SubAccountHolder, position: Int) {
                holder.bind(UserInfo.getInstance().accounts[position])
            }

            override fun getItemCount(): Int {
                return UserInfo.getInstance().accounts.size
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Only a change in count triggers a refresh; a list of the same length is left as shown.
        if (size != UserInfo.getInstance().accounts.size) {
            size = UserInfo.getInstance().accounts.size
            zc_manage_subaccount_recycler.adapter?.notifyDataSetChanged()
            updateBtnState()
        }
    }

    fun updateBtnState() {
        // Allows adding while fewer than 10 accounts exist: 9 keeps the button enabled, 10
        // disables it.
        zc_manage_subaccount_add.isEnabled = UserInfo.getInstance().accounts.size < 10
    }

    class SubAccountHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var zc_adapter_manage_subaccout_name: TextView
        /**
         * Looks up the name view again on each bind and keeps it in the field the rename callback
         * later writes to.
         */
        fun bind(subAccount: SubAccount) {
            zc_adapter_manage_subaccout_name = itemView.findViewById(R.id.zc_adapter_manage_subaccout_name)
            val account = SubAccount.getInstance()
            // The logged-in account is matched by id against SubAccount.getInstance(), not by
            // name.
            if (account.id == subAccount.id) {
                val text = subAccount.name + "【当前登录】"
                val colorSpan = ForegroundColorSpan(Color.parseColor("#ff5d5d"))
                val style = SpannableStringBuilder(text)
                // The suffix 【当前登录】 is 6 characters, so for a name "abc" the text has length 9 and
                // the span covers 3 to 9, colouring only the suffix.
                style.setSpan(colorSpan, text.length - 6, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                zc_adapter_manage_subaccout_name.text = style
            } else {
                zc_adapter_manage_subaccout_name.text = subAccount.name
            }
            itemView.setOnClickListener {
                val context = Util.getFragmentActivity(it.context)
                // The dialog is shown first and its window content replaced afterwards with the
                // rename layout.
                val dialog = AlertDialog.Builder(context).create()
                dialog!!.show()
                dialog!!.window!!.setContentView(R.layout.zc_dialog_modify_subaccount)
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog window bring up
                // the soft keyboard.
                dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                dialog!!.window!!.findViewById<View>(R.id.zc_modify_subaccount_back).setOnClickListener {
                    dialog!!.dismiss()
                }
                var nameEdit = dialog!!.window!!.findViewById<EditText>(R.id.zc_modify_subaccount_name)
                var btn = dialog!!.window!!.findViewById<View>(R.id.zc_modify_subaccount_btn)
                // Prefills the current name and puts the cursor at its end.
                if (subAccount != null && !TextUtils.isEmpty(subAccount.name)) {
                    nameEdit.setText(subAccount.name)
                    nameEdit.setSelection(subAccount.name.length)
                }
                btn.setOnClickListener {
                    val context = it.context
                    // Trimmed, so a name of only spaces is rejected like an empty one.
                    val name = nameEdit.text.toString().trim()
                    if (name.isEmpty()) {
                        ToastView.makeText(it.context, "名称不能为空")
                    } else {
                        // Blocks further taps while the request is pending; the complete callback
                        // makes the button clickable again.
                        btn.isClickable = false
                        // On success the shared SubAccount object is renamed in place, so later
                        // binds show the new name, and the row text is rebuilt by the same rule as
                        // bind.
                        PluginApi.service().modifySubaccount(subAccount.id, name).asyncCall(complete = {
                            btn.isClickable = true
                        }, success = {
                            subAccount.name = name
                            ToastView.makeText(context, "修改成功")
                            val account = SubAccount.getInstance()
                            if (account.id == subAccount.id) {
                                val text = subAccount.name + "【当前登录】"
                                val colorSpan = ForegroundColorSpan(Color.parseColor("#ff5d5d"))
                                val style = SpannableStringBuilder(text)
                                style.setSpan(colorSpan, text.length - 6, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                // Writes to the name view this holder found on its latest bind.
                                zc_adapter_manage_subaccout_name.text = style
                            } else {
                                zc_adapter_manage_subaccout_name.text = subAccount.name
                            }
                            dialog.dismiss()
                        })
                    }
                }
            }
        }
    }
}
