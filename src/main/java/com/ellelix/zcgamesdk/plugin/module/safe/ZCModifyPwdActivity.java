/*
 * Activity form for changing the password, built on the same layout as the user center's page.
 * onCreate sets the layout, finds the four views and wires the button to submit(). submit() stops
 * at the first failed check with a toast. Otherwise it sends one modifyPwd request through
 * LoginRepository, and a success toasts and finishes the activity.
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

import retrofit2.Call;

/**
 * 修改密码
 */
public class ZCModifyPwdActivity extends BaseActivity {
    private EditText zc_modify_pwd_old, zc_modify_pwd_new, zc_modify_pwd_repeat;
    private TextView zc_modify_pwd_btn;

    /**
     * The application context, used for toasts so they can outlive the finished activity.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_fr_modify_pwd);
        init();
        initListener();
    }

    private void init() {
        zc_modify_pwd_old = (EditText) findViewById(R.id.zc_modify_pwd_old);
        zc_modify_pwd_new = (EditText) findViewById(R.id.zc_modify_pwd_new);
        zc_modify_pwd_repeat = (EditText) findViewById(R.id.zc_modify_pwd_repeat);
        zc_modify_pwd_btn = (TextView) findViewById(R.id.zc_modify_pwd_btn);
    }

    private void initListener() {
        zc_modify_pwd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Same checks as the user center's page; passwords are sent as typed.
     */
    private void submit() {
        // All three fields are read up front and untrimmed. The else-if chain then reports only
        // the first problem, in the order old, new, repeat, mismatch. For example, an empty old
        // field with new "a" and repeat "b" toasts only the missing old password. The final equals
        // is exact and case-sensitive, so "Abc" against "abc" is a mismatch.
        String oldPwd = zc_modify_pwd_old.getText().toString();
        String newPwd = zc_modify_pwd_new.getText().toString();
        String repeatPwd = zc_modify_pwd_repeat.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastView.makeText(mContext, "请输入原密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastView.makeText(mContext, "请输入新密码");
        } else if (TextUtils.isEmpty(repeatPwd)) {
            ToastView.makeText(mContext, "请再次输入新密码");
        } else if (!newPwd.equals(repeatPwd)) {
            ToastView.makeText(mContext, "两次输入的密码不一致");
        } else {
            // Blocks duplicate submissions while the request runs; onComplete makes it clickable
            // again. A refused old password is toasted by the default error path.
            zc_modify_pwd_btn.setClickable(false);
            // repeatPwd is sent alongside newPwd although the two are equal here.
            Call<Object> call = PluginApi.service().modifyPwd(oldPwd, newPwd, repeatPwd);
            manageCall(call);
            LoginRepository.INSTANCE.anyCallbackNeedError(this, call, new ResultCallBack<Object>() {
                @Override
                public void onSuccess(Object result) {
                    ToastView.makeText(mContext, "修改成功");
                    finish();
                }

                @Override
                public void onComplete() {
                    zc_modify_pwd_btn.setClickable(true);
                }
            });
        }
    }
}
