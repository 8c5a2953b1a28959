/*
 * Shows the currently bound mobile number, passed through Util.replaceMobile before display, and
 * offers a next button that opens ZCBindMobileActivity. ZCSafetyActivity opens it when a number of
 * at least 11 characters is on record. The back button just finishes it.
 */
package com.ellelix.zcgamesdk.plugin.module.safe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

/**
 * 验证绑定的手机
 */
public class ZCCheckMobileActivity extends BaseActivity {
    private TextView zc_check_mobile_text;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_check_mobile);
        init();
        initListener();
    }

    private void init(){
        zc_check_mobile_text = (TextView)findViewById(R.id.zc_check_mobile_text);
        // The number is read once from the UserInfo singleton during onCreate, so the text does
        // not follow later changes to it.
        zc_check_mobile_text.setText("您的手机号："+ Util.replaceMobile(UserInfo.getInstance().getMobile()));
    }

    private void initListener(){
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.zc_check_mobile_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack under the bind screen.
                startActivity(new Intent(ZCCheckMobileActivity.this, ZCBindMobileActivity.class));
            }
        });
    }
}
