/*
 * Collects a real name and ID number, sends them through PluginApi's auth call and, on success,
 * writes the verified state into the shared UserInfo before going back via centerHost.
 * onViewCreated binds the views and the submit handler. onActivityCreated runs afterwards, so the
 * lateinit views are ready when it sets the title. For an already verified user with usable stored
 * data, it also turns the form into a read-only, masked display.
 */
package com.ellelix.zcgamesdk.plugin.module.center.safe

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.widget.ClearEditText
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo

class AuthFrag : BaseCenterFrag() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_fr_auth, container,false)
    }

    private lateinit var zc_auth_btn: TextView
    private lateinit var zc_auth_name: ClearEditText
    private lateinit var zc_auth_idcard: ClearEditText


    private lateinit var   zc_auth_des :TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_auth_btn = view.findViewById(R.id.zc_auth_btn)
        zc_auth_name = view.findViewById(R.id.zc_auth_name)
        zc_auth_idcard = view.findViewById(R.id.zc_auth_idcard)
        zc_auth_des = view.findViewById(R.id.zc_auth_des)
        zc_auth_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both fields are trimmed and checked in order. The first empty one shows a toast
                // and stops the submit before any request is built.
                val realname= zc_auth_name.text.toString().trim()
                if(realname.isEmpty()){
                    ToastView.makeText(context,"真实姓名不能为空")
                    return
                }

                val idcard = zc_auth_idcard.text.toString().trim()
                if(idcard.isEmpty()){
                    ToastView.makeText(context,"身份证号不能为空")
                    return
                }

                // Block repeated submits until the request completes
                zc_auth_btn.isClickable = false
                var call = PluginApi.service().auth(realname,idcard)
                // The call goes to the base fragment's manageCall before LoginRepository attaches
                // the result callback.
                manageCall(call)
                LoginRepository.anyCallback(activity,call,object : ResultCallBack<Any>(){
                    override fun onComplete() {
                        zc_auth_btn.isClickable = true
                    }

                    override fun onSuccess(result: Any?) {
                        val userInfo = UserInfo.getInstance()
                        // Updates the shared UserInfo in place, so AccountSafetyFrag sees the user
                        // as verified, with the submitted name and ID, the next time its view is
                        // created.
                        userInfo.is_verify_realname = 1
                        userInfo.realname = realname
                        userInfo.idcard = idcard
                        ToastView.makeText(context, "实名认证成功")
                        centerHost.goback()
                    }
                })
            }
        })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        centerHost.setCenterTitle("实名认证")

        val userInfo = UserInfo.getInstance()
        if(userInfo.is_verify_realname ==1){
            val realname = userInfo.realname
            val idcard = userInfo.idcard
            // Masking needs a non-empty name and an ID of at least 14 characters, because the ID
            // replacement below covers indices 6 to 13. Otherwise the form stays editable and the
            // submit button stays visible.
            if(realname.isNullOrEmpty() || idcard.isNullOrEmpty() || idcard.length<= 13){
                return
            }

            // Hiding the submit button here, together with the focus changes below, keeps a
            // verified user from editing or resubmitting.
            zc_auth_btn.visibility = View.GONE

            zc_auth_des.textSize = 15.0f
            zc_auth_des.setTextColor(Color.parseColor("#333333"))

            val des = "认证状态：已认证"
            val span = ForegroundColorSpan( Color.parseColor("#00af66"))
            var spb = SpannableStringBuilder(des)
            // The span starts at index 5, just past the four-character label and its full-width
            // colon, so only the status word turns green.
            spb.setSpan(span, 5,  des.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            zc_auth_des.text = spb


            // Show only the first character of the name and mask the middle of the ID number
            var name = ""
            for (i in 0 until realname.length-1) {
                name+="*"
            }
            // Keeps the first character and replaces the rest with length-1 stars, e.g. a
            // three-character name ABC becomes A**. A one-character name is left unchanged.
            zc_auth_name.setText(realname.replaceRange(1, realname.length, name))
            zc_auth_name.setFocusable(false)
            zc_auth_name.isFocusableInTouchMode = false

            // Keeps the first 6 characters and everything from index 14 on, e.g. an 18-character
            // ID shows its first 6 and last 4 characters around eight stars.
            zc_auth_idcard.setText(idcard.replaceRange(6, 14, "********"))
            zc_auth_idcard.setFocusable(false)
            zc_auth_idcard.isFocusableInTouchMode = false

        }
    }

    companion object {
        fun newInstance(): AuthFrag {
            return AuthFrag()
        }
    }
}
