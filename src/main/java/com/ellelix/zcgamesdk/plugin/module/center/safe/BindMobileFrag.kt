/*
 * Lets the user link a phone number to the current account or, in change mode, replace the linked
 * number: they enter a number, request an SMS code, then submit the number together with the code.
 * `onCreate` reads the action and token that `newInstance` stored in the arguments. These pick the
 * SMS type, the submit call, and the title and caption that `onActivityCreated` shows. A
 * successful code request starts a 60-second resend countdown through `startTimer_R`.
 * `stopTimer_R` cancels it after a successful bind and when the view is destroyed. Both requests
 * are passed to `manageCall` before their result callbacks are attached.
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
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.widget.ClearEditText
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class BindMobileFrag : BaseCenterFrag() {
    lateinit var zc_fr_bind_encrypt_btn: TextView
    lateinit var zc_fr_bind_mobile: ClearEditText
    lateinit var zc_fr_bind_btn: TextView
    lateinit var zc_fr_bind_encrypt: EditText
    private lateinit var zc_fr_bind_text: TextView
    /**
     * Holds the running countdown, or null when none is running; `stopTimer_R` cancels it and
     * clears it.
     */
    private var mTimer_r: CountDownTimer? = null
    /**
     * Seconds still shown on the resend button; the countdown lowers it by one per tick.
     */
    private var progress_r = 0
    /**
     * 2 selects the change path, which sends `token` with the new number; any other value takes
     * the plain bind path.
     */
    var mAction = 1
    var token = ""
    var sendCodeType = "101" //Sms101验证手机\Sms104更换手机

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the fragment falls back to action 1 and an empty token, so it behaves
        // as a plain bind.
        mAction = arguments?.getInt(KEY_ACTION) ?: 1
        token = arguments?.getString(KEY_TOKEN) ?: ""
        sendCodeType = if (mAction == 2) "104" else "101"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.zc_fr_bind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_fr_bind_encrypt_btn = view.findViewById<TextView>(R.id.zc_fr_bind_encrypt_btn)
        zc_fr_bind_mobile = view.findViewById<ClearEditText>(R.id.zc_fr_bind_mobile)
        zc_fr_bind_btn = view.findViewById<TextView>(R.id.zc_fr_bind_btn)
        zc_fr_bind_encrypt = view.findViewById<EditText>(R.id.zc_fr_bind_encrypt)
        zc_fr_bind_text = view.findViewById<TextView>(R.id.zc_fr_bind_text)

        // Shows the cursor on press and returns false, so the field still gets the touch for focus
        // and typing. The code button hides the cursor again.
        zc_fr_bind_mobile.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    zc_fr_bind_mobile.setCursorVisible(true);
                }
                return false;
            }
        })
        zc_fr_bind_encrypt.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    zc_fr_bind_encrypt.setCursorVisible(true);
                }
                return false;
            }
        })

        zc_fr_bind_encrypt_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                zc_fr_bind_mobile.setCursorVisible(false);
                zc_fr_bind_encrypt.setCursorVisible(false);
                //验证手机
                val mobile = zc_fr_bind_mobile.text.toString().trim()
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(context, "手机号错误")
                    return
                }
                // Disabled before the request so repeated taps cannot send more codes. It is
                // re-enabled here only on failure; after a success the countdown re-enables it.
                zc_fr_bind_encrypt_btn.isEnabled = false
                val call = PluginApi.service().smsCode(
                    mobile,
                    sendCodeType
                )
                manageCall(call)
                LoginRepository.anyCallbackNeedError(call, object : ResultCallBack<Any>() {
                    override fun onSuccess(result: Any?) {
                        startTimer_R()
                        ToastView.toastInfo(context, "短信验证码已发送，请注意查收短信")
                    }

                    override fun onFailure(error: String?) {
                        ToastView.makeText(context, error)
                        zc_fr_bind_encrypt_btn.isEnabled = true
                    }
                })
            }
        })

        zc_fr_bind_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //验证手机
                val mobile = zc_fr_bind_mobile.text.toString().trim()
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(context, "手机号错误")
                    return
                }
                //验证码
                val code =
                    zc_fr_bind_encrypt.text
                        .toString().trim()
                // Only emptiness is checked here; whether the code is correct is decided by the
                // server's reply.
                if (code.isEmpty()) {
                    ToastView.makeText(context, "验证码不能为空")
                    return
                }
                // Stays disabled while the request runs; `onComplete` below re-enables it.
                zc_fr_bind_btn.isEnabled = false
                val bindMobile = if (mAction == 2) {
                    PluginApi.service().changeMobile(mobile, code, token)
                } else {
                    PluginApi.service().bindMobile(
                        mobile,
                        code
                    )
                }
                manageCall(bindMobile)
                LoginRepository.anyCallback(
                    activity,
                    bindMobile,
                    object : ResultCallBack<Any>() {
                        override fun onComplete() {
                            zc_fr_bind_btn.isEnabled = true
                        }

                        // Stores the new number in the cached `UserInfo`, stops any resend
                        // countdown, then returns to the center screen.
                        override fun onSuccess(result: Any?) {
                            val instance = UserInfo.getInstance()
                            instance.mobile = mobile
                            ToastView.makeText(context, "绑定成功")
                            stopTimer_R()
                            centerHost.startCenter()
                        }
                    })
            }
        })
    }

    /**
     * Action values other than 1 or 2 leave the title and caption as they are in the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mAction == 1) {
            centerHost.setCenterTitle("绑定手机")
            val userinfo = UserInfo.getInstance()
            zc_fr_bind_text.text = "当前账号：" + userinfo.username
        } else if (mAction == 2) {
            centerHost.setCenterTitle("换绑手机第二步")
            zc_fr_bind_text.text = "暂时只支持中国大陆手机号"
        }

    }

    /**
     * `CountDownTimer` delivers its first tick as soon as it starts. So the button reads "60s" at
     * once and counts down to "1s". The tick after that finds `progress_r` at 0, re-enables the
     * button and cancels the timer, after about 60 seconds. The 62-second span outlasts those
     * ticks, so the reset always comes from `onTick` and `onFinish` is left empty.
     */
    fun startTimer_R() {
        // Keeps the button disabled for the whole countdown even when this is called without the
        // send handler.
        zc_fr_bind_encrypt_btn.isEnabled = false
        progress_r = 60
        mTimer_r = object : CountDownTimer(62000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (progress_r > 0) {
                    zc_fr_bind_encrypt_btn.text = "重新获取 " + progress_r + "s"
                    progress_r--
                } else {
                    zc_fr_bind_encrypt_btn.isEnabled = true
                    zc_fr_bind_encrypt_btn.text = "重新获取"
                    // Cancelling from inside `onTick` stops further ticks and clears `mTimer_r`,
                    // so a later `stopTimer_R` does nothing.
                    stopTimer_R()
                }
            }

            override fun onFinish() {}
        }
        mTimer_r!!.start()
    }

    fun stopTimer_R() {
        // Calling it when no countdown is running does nothing.
        if (mTimer_r != null) {
            mTimer_r!!.cancel()
            mTimer_r = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the countdown here keeps ticks from writing to a button whose view has been
        // torn down.
        stopTimer_R()
    }

    companion object {
        private const val KEY_ACTION = "ACTION"
        private const val KEY_TOKEN = "TOKEN"
        /**
         * `action` 2 means changing the number and uses `token`; other values bind a number and
         * ignore `token`.
         */
        fun newInstance(action: Int, token: String): BindMobileFrag {
            val fragment = BindMobileFrag()
            val args = Bundle()
            args.putInt(KEY_ACTION, action)
            args.putString(KEY_TOKEN, token)
            fragment.arguments = args
            return fragment
        }
    }
}
