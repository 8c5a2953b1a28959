/*
 * Phone-binding screen opened by ZCLoginAuthActivity when the user has no valid mobile number. The
 * code button validates the number and requests an SMS code through PluginApi's smsCode, starting
 * a 60-second countdown on success. The confirm button validates the number and code, then calls
 * bindMobile and stores the number in UserInfo on success. Both requests go through manageCall and
 * LoginRepository's error-reporting callback, and each button is disabled while its request is
 * pending. The back button and a successful bind both lead to ZCSwitchSubaccountActivity through
 * gotoNext, and onDestroy cancels the countdown.
 */
package com.ellelix.zcgamesdk.plugin.module.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.ZCSwitchSubaccountActivity;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

public class ZCLoginBindActivity extends BaseActivity {

    private Context mContext;
    /**
     * Countdown for the code button; startTimer_R sets it, and it is null again after stopTimer_R.
     */
    private CountDownTimer mTimer_r;
    private EditText zc_login_bind_mobile;
    private EditText zc_login_bind_encrypt;
    private TextView zc_login_bind_encrypt_btn;
    private TextView zc_login_bind_confirm;
    private AlertDialog mDialog;
    private ConfigUtil cfg;
    /**
     * Holds the number from the last confirm tap so the success callback can store it in UserInfo.
     */
    private String mobile;
    /**
     * Seconds left before the code button can be used again, counted down from 60 to 0 by the
     * timer's ticks.
     */
    private int progress_r;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_login_bind);
        init();
        initListener();

        if (cfg == null) {
            cfg = ConfigUtil.ins(this);
        }
    }

    private void initListener() {
        // Shows the cursor on touch; returning false lets the EditText still handle the touch, so
        // focus and typing keep working.
        zc_login_bind_mobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_login_bind_mobile.setCursorVisible(true);
                }
                return false;
            }
        });

        zc_login_bind_encrypt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_login_bind_encrypt.setCursorVisible(true);
                }
                return false;
            }
        });

        // Back skips binding and goes on to the sub-account screen.
        findViewById(R.id.zc_login_bind_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNext();
            }
        });

        zc_login_bind_encrypt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both cursors; the touch listeners show them again on the next touch.
                zc_login_bind_mobile.setCursorVisible(false);
                zc_login_bind_encrypt.setCursorVisible(false);

                // This local shadows the mobile field; only the confirm handler writes the field.
                final String mobile = zc_login_bind_mobile.getText().toString().trim();
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(mContext, "请输入正确的手机号码");
                } else {
                    // Disabled during the request. On success startTimer_R keeps it disabled for
                    // the countdown; on failure it is re-enabled at once.
                    zc_login_bind_encrypt_btn.setEnabled(false);
                    Call call = PluginApi.service().smsCode(mobile, "101");
                    manageCall(call);
                    LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            startTimer_R();
                            ToastView.toastInfo(mContext, "短信验证码已发送，请注意查收短信");
                        }

                        @Override
                        public void onFailure(String error) {
                            ToastView.makeText(mContext, error);
                            zc_login_bind_encrypt_btn.setEnabled(true);
                        }
                    });
                }

            }
        });

        zc_login_bind_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the field rather than a local so onSuccess stores the same number that
                // was sent.
                mobile = zc_login_bind_mobile.getText().toString().trim();
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(mContext, "请输入正确的手机号码");
                } else {
                    final String encrypt = zc_login_bind_encrypt.getText().toString().trim();
                    if (TextUtils.isEmpty(encrypt)) {
                        ToastView.makeText(mContext, "验证码不能为空");
                    } else {
                        // Prevents a second bind request while one is pending; both outcomes
                        // re-enable the button.
                        zc_login_bind_confirm.setEnabled(false);
                        Call call = PluginApi.service().bindMobile(mobile, encrypt);
                        manageCall(call);
                        LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                zc_login_bind_confirm.setEnabled(true);
                                UserInfo.getInstance().setMobile(mobile);
                                ToastView.makeText(mContext, "绑定成功");
                                gotoNext();
                            }

                            @Override
                            public void onFailure(String error) {
                                ToastView.makeText(mContext, error);
                                zc_login_bind_confirm.setEnabled(true);
                            }
                        });
                    }
                }
            }
        });
    }

    private void init() {
        zc_login_bind_mobile = findViewById(R.id.zc_login_bind_mobile);
        zc_login_bind_encrypt = findViewById(R.id.zc_login_bind_encrypt);
        zc_login_bind_encrypt_btn = findViewById(R.id.zc_login_bind_encrypt_btn);
        zc_login_bind_confirm = findViewById(R.id.zc_login_bind_confirm);
    }

    /**
     * Empty, so the system back key is ignored and the screen is left only through its buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Unlike the verification screen, always goes to ZCSwitchSubaccountActivity and finishes this
     * screen 200 ms later with no transition animation.
     */
    private void gotoNext() {
        startActivity(new Intent(this, ZCSwitchSubaccountActivity.class));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(0, 0);
                finish();
            }
        }, 200);
    }

    /**
     * Runs a 62,000 ms CountDownTimer that ticks every second. The first tick shows 60s, and each
     * tick removes one second. The tick that finds progress_r at 0, about 60 seconds in,
     * re-enables the button, resets the label and cancels the timer. The 2 extra seconds keep the
     * timer alive for that tick, so onFinish has nothing to do.
     */
    private void startTimer_R() {
        zc_login_bind_encrypt_btn.setEnabled(false);
        progress_r = 60;
        mTimer_r = new CountDownTimer(progress_r * 1000 + 2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (progress_r > 0) {
                    zc_login_bind_encrypt_btn.setText("重新获取 " + String.valueOf(progress_r) + "s");
                    progress_r--;
                } else {
                    zc_login_bind_encrypt_btn.setEnabled(true);
                    zc_login_bind_encrypt_btn.setText("重新获取");
                    stopTimer_R();
                }

            }

            @Override
            public void onFinish() {
            }

        };

        mTimer_r.start();
    }

    /**
     * Cancels and drops the timer, and does nothing when none is running, so both the tick handler
     * and onDestroy can call it.
     */
    private void stopTimer_R() {
        if (mTimer_r != null) {
            mTimer_r.cancel();
            mTimer_r = null;
        }
    }

    /**
     * Stops a running countdown so its ticks no longer update this activity's button after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer_R();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    private void showDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.zc_dialog_switch);
        TextView title = mDialog.getWindow().findViewById(R.id.zc_dialog_title);
        TextView desc = mDialog.getWindow().findViewById(R.id.zc_dialog_desc);
        TextView btnL = mDialog.getWindow().findViewById(R.id.zc_dialog_btn1);
        TextView btnR = mDialog.getWindow().findViewById(R.id.zc_dialog_btn2);

        title.setText("温馨提示");
        desc.setText("实名认证尚未完成，确认退出游戏？");
        btnL.setText("确认退出");
        btnR.setText("继续认证");

        btnL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < Util.getActivityList().size(); i++) {
                    Util.getActivityList().get(i).finish();
                }

                mDialog.dismiss();
            }
        });

        btnR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
}
