/*
 * Security settings hub: it shows the bound mobile number and the real-name status from the
 * UserInfo singleton, and routes taps to the phone, password and real-name screens. init must run
 * after setContentView because it looks views up by id, and initListener relies on the layout
 * fields that init fills. The labels are set only in onCreate, while the bind-phone click reads
 * the number again at tap time to choose its target.
 */
package com.ellelix.zcgamesdk.plugin.module.safe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

/**
 * 安全设置
 */
public class ZCSafetyActivity extends BaseActivity {
    private TextView zc_safety_bind_text,zc_safety_auth_text;
    private View zc_safety_bind_layout,zc_safety_modifypwd_layout,zc_safety_auth_layout;

    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_safety);
        init();
        initListener();
    }
    private void init(){
        zc_safety_bind_text = (TextView) findViewById(R.id.mobile);
        zc_safety_auth_text = (TextView) findViewById(R.id.idNum);
        zc_safety_bind_layout = findViewById(R.id.bindMobile);
        zc_safety_modifypwd_layout = findViewById(R.id.alterPwd);
        zc_safety_auth_layout = findViewById(R.id.auth);
        String mobile = UserInfo.getInstance().getMobile();
        // Any non-empty value of 11 or more characters counts as bound and is shown through
        // Util.replaceMobile; null, empty or shorter values show the unbound label.
        if(!TextUtils.isEmpty(mobile) && mobile.length() >= 11){
            zc_safety_bind_text.setText(Util.replaceMobile(mobile));
        }else{
            zc_safety_bind_text.setText("未绑定");
        }

        // Only the value 1 marks the account as verified; any other value, such as 0, shows the
        // prompt to verify.
        if(UserInfo.getInstance().getIs_verify_realname() == 1){
            zc_safety_auth_text.setText("已认证");
        }else{
            zc_safety_auth_text.setText("去认证");
        }
    }

    private void initListener(){
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击绑定手机
        zc_safety_bind_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = UserInfo.getInstance().getMobile();
                // Uses the same test as init: a bound number first goes through
                // ZCCheckMobileActivity, otherwise straight to ZCBindMobileActivity.
                if(!TextUtils.isEmpty(mobile) && mobile.length() >= 11){
                    startActivity(new Intent(ZCSafetyActivity.this, ZCCheckMobileActivity.class));
                }else{
                    startActivity(new Intent(ZCSafetyActivity.this, ZCBindMobileActivity.class));
                }
            }
        });
        //点击修改密码
        zc_safety_modifypwd_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZCSafetyActivity.this, ZCModifyPwdActivity.class));
            }
        });
        //实名认证
        zc_safety_auth_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened whatever the current verification status is.
                startActivity(new Intent(ZCSafetyActivity.this, ZCAuthActivity.class));
            }
        });
    }

}
