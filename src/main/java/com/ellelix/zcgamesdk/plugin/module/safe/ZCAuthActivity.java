/*
 * Submits the user's real name and ID number for verification. onCreate sets the layout, then
 * init() finds the views and initListener() wires the button, in that order since the listener
 * uses the found views. A tap trims and checks both fields, disables the button, and sends one
 * auth request through LoginRepository. On success the shared UserInfo is marked verified with the
 * submitted values before the activity finishes.
 */
package com.ellelix.zcgamesdk.plugin.module.safe;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;

import retrofit2.Call;

/**
 * 实名认证
 */
public class ZCAuthActivity extends BaseActivity {
    private EditText zc_auth_name, zc_auth_idcard;
    private TextView zc_auth_btn;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toasts use the application context, so they can still show after finish() ends this
        // activity.
        mContext = getApplicationContext();
        setContentView(R.layout.zc_fr_auth);
        init();
        initListener();
    }

    private void init() {
        zc_auth_name = (EditText) findViewById(R.id.zc_auth_name);
        zc_auth_idcard = (EditText) findViewById(R.id.zc_auth_idcard);
        zc_auth_btn = (TextView) findViewById(R.id.zc_auth_btn);
    }

    private void initListener() {
        zc_auth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so input made only of spaces counts as empty.
                final String realName = zc_auth_name.getText().toString().trim();
                final String idcard = zc_auth_idcard.getText().toString().trim();
                // The name is checked before the ID number, so with both fields empty only the
                // name toast shows.
                if (TextUtils.isEmpty(realName)) {
                    ToastView.makeText(mContext, "姓名不能为空");
                } else if (TextUtils.isEmpty(idcard)) {
                    ToastView.makeText(mContext, "身份证号不能为空");
                } else {
                    // Disabled before the request and made clickable again in onComplete, so a tap
                    // cannot start a second request while one is running.
                    zc_auth_btn.setClickable(false);
                    Call<Object> call = PluginApi.service().auth(realName, idcard);
                    manageCall(call);
                    LoginRepository.INSTANCE.anyCallbackNeedError(ZCAuthActivity.this, call, new ResultCallBack<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            // Stores exactly the trimmed values that were sent and sets the
                            // verified flag to 1, so UserInfo matches what the server accepted.
                            UserInfo.getInstance().setIs_verify_realname(1);
                            UserInfo.getInstance().setRealname(realName);
                            UserInfo.getInstance().setIdcard(idcard);
                            ToastView.makeText(mContext, "实名认证成功");
                            finish();
                        }

                        @Override
                        public void onComplete() {
                            zc_auth_btn.setClickable(true);
                        }
                    });
                }
            }
        });
    }
}
