/*
 * Shows the bind-phone screen, with a title and top text chosen from the mobile number held by the
 * UserInfo singleton. onCreate sets the layout before init looks up views. initListener then wires
 * the back button to finish and the main button to open ZCSafetyActivity.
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

/**
 * 绑定手机
 */
public class ZCBindMobileActivity extends BaseActivity {
    private TextView zc_bind_mobile_title,zc_bind_mobile_top_text;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_bind_mobile);
        init();
        initListener();
    }

    private void init(){
        zc_bind_mobile_title = (TextView)findViewById(R.id.zc_bind_mobile_title);
        zc_bind_mobile_top_text = (TextView)findViewById(R.id.zc_bind_mobile_top_text);
        String mobile = UserInfo.getInstance().getMobile();
        // Only a non-empty number of exactly 11 characters selects the change-binding texts. A
        // 12-character value, which ZCSafetyActivity treats as bound, takes the plain bind branch
        // here.
        if(!TextUtils.isEmpty(mobile) && mobile.length() == 11){
            zc_bind_mobile_title.setText("换绑手机第二步");
            zc_bind_mobile_top_text.setText("暂时只支持中国大陆手机号");
        }else{
            zc_bind_mobile_title.setText("绑定手机");
            // The account name is read once from UserInfo during onCreate.
            zc_bind_mobile_top_text.setText("当前账号："+UserInfo.getInstance().getUsername());
        }
    }

    private void initListener(){
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.zc_bind_mobile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new ZCSafetyActivity on top of this screen, which is not finished.
                startActivity(new Intent(ZCBindMobileActivity.this, ZCSafetyActivity.class));
            }
        });
    }

}
