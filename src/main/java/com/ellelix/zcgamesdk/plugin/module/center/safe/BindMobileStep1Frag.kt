/*
 * Runs the first step of changing the bound phone. It shows the current mobile number from
 * UserInfo with its middle masked, requests an SMS code of type "103" for that number, then sends
 * the typed code through unbind. On success it passes the returned token to
 * centerHost.startChargeMobile. The code-request button and the submit button share one countdown
 * timer: a successful SMS request starts it, and a successful unbind or the destruction of the
 * view stops it. Click listeners are set only when a user profile exists and its mobile passes
 * Util.checkMobile.
 */
package com.ellelix.zcgamesdk.plugin.module.center.safe

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.plugin.model.ChangeMobileBean
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

/**
 *
 * @description:换绑手机验证
 */
class BindMobileStep1Frag : BaseCenterFrag(){

    private lateinit var zc_fr_step_1_mobile: TextView
    private lateinit var zc_fr_step_1_encrypt_btn: TextView
    private lateinit var zc_fr_step_1_btn: TextView
    private lateinit var zc_fr_step_1_encrypt: EditText


    companion object {

        fun newInstance(): BindMobileStep1Frag {
            return BindMobileStep1Frag()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zc_fr_bind_step_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_fr_step_1_mobile = view.findViewById(R.id.zc_fr_step_1_mobile)
        zc_fr_step_1_encrypt_btn = view.findViewById(R.id.zc_fr_step_1_encrypt_btn)
        zc_fr_step_1_btn = view.findViewById(R.id.zc_fr_step_1_btn)
        zc_fr_step_1_encrypt = view.findViewById(R.id.zc_fr_step_1_encrypt)
        // Returning false leaves the touch to the view's normal handling. The cursor is shown on
        // press and hidden again when a code is requested.
        zc_fr_step_1_mobile.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    //设置游标是可见的
                    zc_fr_step_1_mobile.isCursorVisible = true
                }
                return false
            }
        })
        zc_fr_step_1_encrypt.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    //设置游标是可见的
                    zc_fr_step_1_encrypt.isCursorVisible = true
                }
                return false
            }
        })
        UserInfo.getInstance()?.let { userProfile ->
            if (Util.checkMobile(userProfile.mobile)) {
                // replaceRange(3, 7) masks characters 3 to 6, so 13812345678 is shown as
                // 138****5678.
                val name = "您的手机号：${userProfile.mobile.replaceRange(3, 7, "****")}"
                zc_fr_step_1_mobile.text =  name
                zc_fr_step_1_encrypt_btn.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        zc_fr_step_1_mobile.isCursorVisible = false
                        zc_fr_step_1_encrypt.isCursorVisible = false
                        if (!Util.checkMobile(userProfile.mobile)) {
                            ToastView.makeText(context, "手机号错误，请联系客服处理")
                            return
                        }
                        // The button is disabled before the request to block repeated sends. Only
                        // onFailure enables it again; on success, startTimer_R keeps it disabled
                        // until the countdown ends.
                        zc_fr_step_1_encrypt_btn.isEnabled = false
                        val call = PluginApi.service()
                            .smsCode(userProfile.mobile,"103")
                        manageCall(call)
                        LoginRepository.anyCallbackNeedError(
                            call,
                            object : ResultCallBack<Any>() {

                                override fun onSuccess(result: Any?) {
                                    startTimer_R()
                                    ToastView.toastInfo(
                                        context,
                                        "短信验证码已发送，请注意查收短信"
                                    )
                                }

                                override fun onFailure(error: String?) {
                                    ToastView.makeText(context, error)
                                    zc_fr_step_1_encrypt_btn.isEnabled = true
                                }
                            }
                        )
                    }
                })

                zc_fr_step_1_btn.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        if (!Util.checkMobile(userProfile.mobile)) {
                            ToastView.makeText(context, "手机号错误，请联系客服处理")
                            return
                        }
                        // Surrounding whitespace is trimmed, so a code made only of spaces counts
                        // as empty and is rejected.
                        val code = zc_fr_step_1_encrypt.text.toString().trim()
                        if (code.isEmpty()) {
                            ToastView.makeText(context, "验证码不能为空")
                            return
                        }
                        // onComplete enables the button again after the unbind call finishes, so
                        // it is not tied to a single outcome.
                        zc_fr_step_1_btn.isEnabled = false
                        val call = PluginApi.service()
                            .unbind(userProfile.mobile,code)
                        manageCall(call)
                        LoginRepository.anyCallback(
                            activity,
                            call,
                            object : ResultCallBack<ChangeMobileBean>(){
                                override fun onSuccess(result: ChangeMobileBean?) {
                                    // A null result stops nothing and opens nothing, so the resend
                                    // countdown keeps running.
                                    result?.let {
                                        stopTimer_R()
                                        centerHost.startChargeMobile(result.token)
                                    }
                                }

                                override fun onComplete() {
                                    zc_fr_step_1_btn.isEnabled = true
                                }

                            }
                        )
                    }
                })
            }
        }

    }

    /**
     * The title is set only once the host activity exists, so the step title shows whenever this
     * fragment is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("换绑手机第一步")
    }

    /**
     * mTimer_r holds the running countdown, and progress_r holds the seconds left to display. Both
     * are changed only by startTimer_R and stopTimer_R.
     */
    private var mTimer_r: CountDownTimer?= null
    private var progress_r = 0

    /**
     * Starts the countdown before the SMS code can be requested again
     */
    fun startTimer_R() {
        zc_fr_step_1_encrypt_btn.isEnabled = false
        progress_r = 60
        // The display follows progress_r, not millisUntilFinished. Ticks 1 to 60 show 60s down to
        // 1s, and tick 61 sees 0, enables the button and cancels the timer. The 62-second span
        // leaves room for that 61st tick, which is why onFinish has nothing to do.
        mTimer_r = object : CountDownTimer((progress_r + 2) * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (progress_r > 0) {
                    zc_fr_step_1_encrypt_btn.text = "重新获取 " + progress_r + "s"
                    progress_r--
                } else {
                    zc_fr_step_1_encrypt_btn.isEnabled = true
                    zc_fr_step_1_encrypt_btn.text = "重新获取"
                    stopTimer_R()
                }
            }

            override fun onFinish() {}
        }
        mTimer_r!!.start()
    }

    /**
     * After cancelling, the timer is set to null, so a second call, or a call when no timer was
     * started, does nothing.
     */
    fun stopTimer_R() {
        if (mTimer_r != null) {
            mTimer_r!!.cancel()
            mTimer_r = null
        }
    }

    /**
     * Stopping the timer here keeps later ticks from writing to the button of a view that has been
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopTimer_R()
    }
}
