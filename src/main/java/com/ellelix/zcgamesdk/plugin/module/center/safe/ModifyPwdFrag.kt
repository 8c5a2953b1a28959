/*
 * Inflates the password form, wires its button to submit() in onViewCreated, and sets the page
 * title on the center host once the activity exists. submit() checks the three fields locally,
 * then sends one modifyPwd request through LoginRepository with the button disabled. The callback
 * makes the button clickable again on completion and, on success, toasts and asks the center host
 * to go back a page.
 */
package com.ellelix.zcgamesdk.plugin.module.center.safe

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView

/**
 * Changes the password: old one, new one, new one again. A wrong old password is refused by the
 * server, whose message is toasted by the default error path.
 */
class ModifyPwdFrag : BaseCenterFrag() {

    /**
     * Set in onViewCreated; because these are lateinit, any use before the view is created throws.
     */
    private lateinit var zc_modify_pwd_old: EditText
    private lateinit var zc_modify_pwd_new: EditText
    private lateinit var zc_modify_pwd_repeat: EditText
    private lateinit var zc_modify_pwd_btn: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_fr_modify_pwd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_modify_pwd_old = view.findViewById(R.id.zc_modify_pwd_old)
        zc_modify_pwd_new = view.findViewById(R.id.zc_modify_pwd_new)
        zc_modify_pwd_repeat = view.findViewById(R.id.zc_modify_pwd_repeat)
        zc_modify_pwd_btn = view.findViewById(R.id.zc_modify_pwd_btn)
        zc_modify_pwd_btn.setOnClickListener { submit() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("修改密码")
    }

    /**
     * Passwords are sent as typed, spaces included.
     */
    private fun submit() {
        // Fields are checked in the order old, new, repeat, and the first empty one stops the
        // submit with its own toast. No trimming is done, so a field holding one space passes this
        // check.
        val oldPwd = zc_modify_pwd_old.text.toString()
        if (oldPwd.isEmpty()) {
            ToastView.makeText(context, "请输入原密码")
            return
        }
        val newPwd = zc_modify_pwd_new.text.toString()
        if (newPwd.isEmpty()) {
            ToastView.makeText(context, "请输入新密码")
            return
        }
        val repeatPwd = zc_modify_pwd_repeat.text.toString()
        if (repeatPwd.isEmpty()) {
            ToastView.makeText(context, "请再次输入新密码")
            return
        }
        // The comparison is exact: new "abc" and repeat "abc " differ and are refused here, before
        // any request is made.
        if (newPwd != repeatPwd) {
            ToastView.makeText(context, "两次输入的密码不一致")
            return
        }

        // Blocks repeated submits until the request completes.
        zc_modify_pwd_btn.isClickable = false
        // Both copies of the new password go to the server, even though they are known to be equal
        // at this point.
        val call = PluginApi.service().modifyPwd(oldPwd, newPwd, repeatPwd)
        manageCall(call)
        LoginRepository.anyCallbackNeedError(activity as Context, call, object : ResultCallBack<Any>() {
            override fun onComplete() {
                zc_modify_pwd_btn.isClickable = true
            }

            // Success toasts and leaves the page through the host; the button state is restored in
            // onComplete, not here.
            override fun onSuccess(response: Any?) {
                ToastView.makeText(context, "修改成功")
                centerHost.goback()
            }
        })
    }

    companion object {
        fun newInstance(): ModifyPwdFrag {
            return ModifyPwdFrag()
        }
    }
}
