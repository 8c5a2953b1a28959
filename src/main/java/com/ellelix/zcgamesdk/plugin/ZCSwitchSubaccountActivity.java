/*
 * Lists the signed-in user's sub-accounts from UserInfo and lets the player pick one, add one, or
 * sign out. Picking a row makes it the current sub-account, reports the switch, moves it to the
 * top of the shared list, tells the game's event receiver about the login with a birthday and
 * verification flag, then closes every activity in Util's list. The sign-out dialog reports
 * DownTimer's duration, closes the listed activities after a short delay and clears the stored
 * login. The adapter reads UserInfo on every call, so onResume only redraws it and rechecks the
 * ten-account limit.
 */
package com.ellelix.zcgamesdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.plugin.floater.PluginFloater;
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.plugin.model.AnnounceBean;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.plugin.util.DateCompat;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DownTimer;
import com.ellelix.zcgamesdk.util.Logger;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

public class ZCSwitchSubaccountActivity extends BaseActivity {

    private TextView zc_switch_subaccount_nickname;
    private TextView zc_switch_subaccount_switchbtn;
    private TextView zc_switch_subaccount_add;
    private RecyclerView zc_switch_subaccount_recycler;
    private View zc_switch_subaccount_layout;

    private Context mContext;
    private AlertDialog mDialog;
    private ConfigUtil cfg;

    /**
     * Must follow setContentView, and updateAddBtn runs after the lookups because it needs the add
     * button found.
     */
    private void init() {
        zc_switch_subaccount_nickname = (TextView) findViewById(R.id.zc_switch_subaccount_nickname);
        zc_switch_subaccount_switchbtn = (TextView) findViewById(R.id.zc_switch_subaccount_switchbtn);
        zc_switch_subaccount_add = (TextView) findViewById(R.id.zc_switch_subaccount_add);
        zc_switch_subaccount_recycler = (RecyclerView) findViewById(R.id.zc_switch_subaccount_recycler);
        zc_switch_subaccount_layout = findViewById(R.id.zc_switch_subaccount_layout);
        updateAddBtn();
        zc_switch_subaccount_nickname.setText("欢迎你，" + UserInfo.getInstance().getNickname());
    }

    private void initListener() {
        zc_switch_subaccount_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ZCSwitchSubaccountActivity.this, ZCAddSubaccountActivity.class));
            }
        });
        zc_switch_subaccount_switchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchDialog();
            }
        });
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zc_switch_subaccount_recycler.setLayoutManager(linearLayoutManager);
        // The adapter keeps no list of its own: count and rows come from UserInfo's account list
        // each time, so changes show after notifyDataSetChanged.
        zc_switch_subaccount_recycler.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return UserInfo.getInstance().getAccounts().size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SubaccountHolder(LayoutInflater.from(mContext).inflate(R.layout.zc_adapter_subaccount_item, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((SubaccountHolder)holder).bind(UserInfo.getInstance().getAccounts().get(position), position);
            }
        });
    }

    /**
     * Inner, not static, so a tapped row can use the activity to start screens and reach its
     * context.
     */
    class SubaccountHolder extends RecyclerView.ViewHolder {
        private SubAccount mItem;
        private TextView zc_adapter_switch_subaccout_name;
        private View zc_adapter_switch_subaccout_layout;

        public SubaccountHolder(View itemView) {
            super(itemView);
            zc_adapter_switch_subaccout_name = (TextView) itemView.findViewById(R.id.zc_adapter_switch_subaccout_name);
            zc_adapter_switch_subaccout_layout = itemView.findViewById(R.id.zc_adapter_switch_subaccout_layout);
        }

        /**
         * position is captured at bind time and used later as the list index when the picked
         * account is moved.
         */
        public void bind(final SubAccount subAccount, final int position) {
            mItem = subAccount;
            zc_adapter_switch_subaccout_name.setText(mItem.getName());
            zc_adapter_switch_subaccout_layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The current sub-account is set before anything reads it; the switch report
                    // has an empty callback, so its result is not awaited.
                    SubAccount.getInstance().setSubAccount(mItem);
                    Call reportCall = PluginApi.service().reportSwitchSubaccount(mItem.getId());
                    LoginRepository.INSTANCE.anyCallback(reportCall, new ResultCallBack() {});

                    // Moves the pick to the front, e.g. index 2 of [A, B, C] gives [C, A, B];
                    // index 0 is already first.
                    if (position != 0) {
                        UserInfo.getInstance().getAccounts().remove(position);
                        UserInfo.getInstance().getAccounts().add(0, mItem);
                    }
                    // Starts the play-time timer whose duration is later sent with sign-out.
                    DownTimer.start();
                    if (ZCProxy.zcsdkEventReceiver != null) {
                        Logger.e("zcgameSDK", "onZCLoginSuccess");
                        // A 15-character ID gives yyMMdd at index 6 to 11, prefixed with "19"
                        // ("900307" becomes "19900307"); 18 characters give yyyyMMdd at index 6 to
                        // 13; any other length leaves it empty.
                        String idCard = UserInfo.getInstance().getIdcard();
                        String birthday = "";
                        if (idCard.length() == 15){
                            birthday = idCard.substring(6, 12);
                            birthday = "19"+birthday;
                        } else if (idCard.length() == 18){
                            birthday = idCard.substring(6, 14);
                        }
                        subAccount.setBirthday(birthday);
                        // Counts as verified only when the user's flag is exactly 1.
                        subAccount.setAuthenticated(1 == UserInfo.getInstance().getIs_verify_realname());
                        Logger.e("zcgameSDK", "birthday=" + birthday + "\nAuthenticated = " + subAccount.isAuthenticated());
                        ZCProxy.zcsdkEventReceiver.onZCLoginSuccess(subAccount);
                    }
                    // Registers a new floater and marks the login done before the screens close.
                    ZCProxy.registerFloaterImpl(PluginFloater.newInstance());
                    ZCProxy.loginSuccess();

                    // The announcement opens only if the reply has a URL and the saved announce
                    // time, as yyyy-MM-dd, differs from today's date.
                    Call call = PluginApi.service().getAnnounce();
                    LoginRepository.INSTANCE.anyCallback(ZCSwitchSubaccountActivity.this, call, new ResultCallBack<AnnounceBean>() {
                        @Override
                        public void onSuccess(AnnounceBean announceBean) {
                            if (announceBean != null && !TextUtils.isEmpty(announceBean.getUrl())) {
                                String time = SPUtil.getAnnounceTime(ZCProxy.activity);
                                String announceTime = DateCompat.getDateString(time, "yyyy-MM-dd");
                                String currTime = DateCompat.getCurrentDateString("yyyy-MM-dd");

                                if (!currTime.equals(announceTime)) {
                                    Intent intent = new Intent(ZCProxy.activity, ZCAnnounceActivity.class);
                                    intent.putExtra("announceBean", announceBean);
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                    // Closes each listed activity; the announcement request above is asynchronous,
                    // so its screen can still open after this.
                    for (int i = 0; i < Util.getActivityList().size(); i++) {
                        Activity ac = Util.getActivityList().get(i);
                        ac.finish();
                    }
                }
            });
        }
    }

    /**
     * Any dialog still showing is dismissed first so only one is open; a new dialog is built on
     * every tap.
     */
    private void switchDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.zc_dialog_switch);
        TextView btn1 = (TextView) mDialog.getWindow().findViewById(R.id.zc_dialog_btn1);
        TextView btn2 = (TextView) mDialog.getWindow().findViewById(R.id.zc_dialog_btn2);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The sign-out reply is ignored; 500 ms later the handler, created on the click's
                // thread, closes the activities and clears the login.
                Call call = PluginApi.service().signout(DownTimer.duration);
                LoginRepository.INSTANCE.anyCallbackNoTip(call, new ResultCallBack() {});
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < Util.getActivityList().size(); i++) {
                            Activity ac = Util.getActivityList().get(i);
                            ac.finish();
                        }
                        mDialog.dismiss();
                        // view is the dialog button, whose context is used to find the
                        // FragmentActivity for clearing the login.
                        ZCProxy.clearLoginInfo(Util.getFragmentActivity(view.getContext()));
                    }
                }, 500);
            }
        });
    }

    private void updateAddBtn() {
        // Caps sub-accounts at ten: with ten or more the add button is disabled.
        if (UserInfo.getInstance().getAccounts().size() >= 10) {
            zc_switch_subaccount_add.setEnabled(false);
        } else {
            zc_switch_subaccount_add.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_switch_subaccount);
        init();
        setupRecyclerView();
        initListener();
        // cfg is made once per activity instance; the null check keeps an existing one.
        if (cfg == null) {
            cfg = ConfigUtil.ins(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so this screen is left only through a row, the add screen on top, or
        // sign-out.
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, e.g. from the add screen, since the adapter reads UserInfo's list
        // directly and the add limit may now be reached.
        if (zc_switch_subaccount_recycler != null) {
            zc_switch_subaccount_recycler.getAdapter().notifyDataSetChanged();
            updateAddBtn();
        }
    }
}
