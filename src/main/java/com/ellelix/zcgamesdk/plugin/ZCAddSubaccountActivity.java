/*
 * Lets the player create a sub-account by name. A click on the create button reads the text field
 * and sends the name through PluginApi's createSubAccount call via LoginRepository.anyCallback. A
 * non-null reply replaces the shared UserInfo account list with the returned list and closes the
 * screen. The field name is written by the click handler and read by addSubaccount, so the request
 * carries the text as it was when the button was pressed. The button is made unclickable while the
 * request is out and made clickable again in onComplete.
 */
package com.ellelix.zcgamesdk.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ZCAddSubaccountActivity extends BaseActivity {
    private Context mContext;
    private Button zc_add_subaccount_btn;
    private EditText zc_add_subaccount_name;

    private String name;
    private ConfigUtil cfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_add_subaccount);
        // init must run before initListener, because the listener setup uses the button and field
        // found there.
        init();
        initListener();
        if(cfg == null){
            cfg = ConfigUtil.ins(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Map<String, String> getBaseMap() {
        Map<String, String> baseMap = new HashMap<>();
        return baseMap;
    }

    private void init() {
        zc_add_subaccount_name = (EditText) findViewById(R.id.zc_add_subaccount_name);
        zc_add_subaccount_btn = (Button) findViewById(R.id.zc_add_subaccount_btn);
    }

    /**
     * Relies on name having been set by the click handler just before; the reply is expected as an
     * ArrayList of SubAccount.
     */
    private void addSubaccount() {
        Call call = PluginApi.service().createSubAccount(name);
        LoginRepository.INSTANCE.anyCallback(this, call, new ResultCallBack<ArrayList<SubAccount>>() {
            @Override
            public void onSuccess(ArrayList<SubAccount> accounts) {
                if(accounts!=null){
                    ToastView.toastInfo(mContext, "创建成功");
                    // Clear then addAll changes the list returned by getAccounts rather than
                    // swapping it. A null reply leaves that list untouched and keeps this screen
                    // open.
                    UserInfo.getInstance().getAccounts().clear();
                    UserInfo.getInstance().getAccounts().addAll(accounts);
                    finish();
                }
            }

            @Override
            public void onComplete() {
                // Undoes the setClickable(false) from the click handler so another attempt can be
                // made.
                zc_add_subaccount_btn.setClickable(true);
            }
        });
    }

    private void initListener() {
        zc_add_subaccount_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = zc_add_subaccount_name.getText().toString();
                // isEmpty only catches null or zero length, so a name made only of spaces, such as
                // "  ", is still sent.
                if (TextUtils.isEmpty(name)) {
                    ToastView.toastInfo(mContext, "请输入小号名称");
                } else {
                    // Blocks repeat taps that would send the same create request twice while one
                    // is pending.
                    zc_add_subaccount_btn.setClickable(false);
                    addSubaccount();
                }
            }
        });
        findViewById(R.id.zc_add_subaccount_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
