/*
 * Real-name verification screen. The confirm button checks that the name and ID number are
 * non-empty, sends them through PluginApi's auth call registered with manageCall, and on success
 * stores them in UserInfo before moving on. ConfigBean's verify_realname_model decides the back
 * button: value 3 labels it as exiting and opens an exit dialog, and any other value lets the user
 * continue unverified. gotoNext then picks the phone-binding screen or the sub-account screen and
 * finishes this one.
 */
package com.ellelix.zcgamesdk.plugin.module.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.ZCSwitchSubaccountActivity;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

public class ZCLoginAuthActivity extends BaseActivity {

    private Context mContext;
    private TextView zc_login_auth_confirm;
    private TextView zc_login_idcard;
    private TextView zc_login_realname;
    private TextView zc_login_auth_back;
    private AlertDialog mDialog;
    private ConfigUtil cfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_login_auth);
        init();
        initListener();

        if (cfg == null) {
            cfg = ConfigUtil.ins(this);
        }
    }

    private void initListener() {

        zc_login_auth_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With model 3 the back button only opens the exit dialog; with any other value it
                // proceeds to the next screen without verifying.
                if (ConfigBean.getInstance().getVerify_realname_model() == 3) {
                    showDialog();
                } else {
                    gotoNext();
                }
            }
        });

        zc_login_auth_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String realName = zc_login_realname.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastView.makeText(mContext, "姓名不能为空");
                } else {
                    final String idcard = zc_login_idcard.getText().toString().trim();
                    if (TextUtils.isEmpty(idcard)) {
                        ToastView.makeText(mContext, "身份证号不能为空");
                    } else {
                        // Blocks repeat taps while the request is pending; onComplete below makes
                        // the button clickable again.
                        zc_login_auth_confirm.setClickable(false);
                        Call call = PluginApi.service().auth(realName, idcard);
                        manageCall(call);
                        LoginRepository.INSTANCE.anyCallback(call, new ResultCallBack<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                // Records verification as flag 1, together with the submitted name
                                // and ID, before leaving the screen.
                                UserInfo.getInstance().setIs_verify_realname(1);
                                UserInfo.getInstance().setRealname(realName);
                                UserInfo.getInstance().setIdcard(idcard);
                                ToastView.makeText(mContext, "实名认证成功");
                                gotoNext();
                            }

                            @Override
                            public void onComplete() {
                                zc_login_auth_confirm.setClickable(true);
                            }
                        });
                    }
                }
            }
        });
    }

    private void init() {
        zc_login_auth_confirm = findViewById(R.id.zc_login_auth_confirm);
        zc_login_idcard = findViewById(R.id.zc_login_idcard);
        zc_login_realname = findViewById(R.id.zc_login_realname);
        zc_login_auth_back = findViewById(R.id.zc_login_auth_back);

        // The label matches the click behavior set in initListener: model 3 reads as quitting the
        // game, other models as verifying later.
        if (ConfigBean.getInstance().getVerify_realname_model() == 3) {
            zc_login_auth_back.setText("退出游戏");
        } else {
            zc_login_auth_back.setText("稍后认证");
        }
    }

    /**
     * Empty, so the system back key does nothing and the screen is left only through its back or
     * confirm buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Chooses the next screen from the stored login count for this username and the user's mobile.
     * A count of 2 with no valid mobile number opens ZCLoginBindActivity. A count of 1 or 3, or a
     * valid number, opens ZCSwitchSubaccountActivity.
     */
    private void gotoNext() {
        int num = SPUtil.getLoginNum(mContext, UserInfo.getInstance().getUsername());

        if (num == 2 && !Util.checkMobile(UserInfo.getInstance().getMobile())) {
            startActivity(new Intent(this, ZCLoginBindActivity.class));
        } else {
            startActivity(new Intent(this, ZCSwitchSubaccountActivity.class));
        }

        // Finishes this activity 200 ms after the next one is started, with the transition
        // animation turned off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(0, 0);
                finish();
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Builds a fresh exit-confirmation dialog on each call, dismissing one that is still showing
     * so that only one is on screen.
     */
    private void showDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        // The custom layout is set on the dialog's window after show(), and the title, text and
        // two buttons are then looked up in that window.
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
                // Finishes every activity in Util's list, which BaseActivity subclasses join in
                // onCreate, before dismissing the dialog and calling ZCProxy.kill.
                for (int i = 0; i < Util.getActivityList().size(); i++) {
                    Util.getActivityList().get(i).finish();
                }

                mDialog.dismiss();
                ZCProxy.kill();
            }
        });

        btnR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses the dialog; the user stays on the verification form.
                mDialog.dismiss();
            }
        });
    }
}
