/*
 * Lists the user's coupons that apply to a payment amount and returns the choice to the calling
 * activity. onCreate reads "amount" from the intent and copies, from UserInfo's coupon list, each
 * coupon whose condition is at most that amount. init then shows either the list or an empty view
 * and wires the buttons, and setupRecyclerView binds the filtered list through CouponHoler.
 * Picking a coupon returns RESULT_OK with "userCoupon" true plus "coupon"; the bottom button
 * returns RESULT_OK with "userCoupon" false; the back view closes without setting a result.
 */
package com.ellelix.zcgamesdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.plugin.model.GiftBean;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.plugin.util.DateCompat;
import com.ellelix.zcgamesdk.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ZCCouponActivity extends BaseActivity {
    private Context mContext;
    private View zc_coupon_back;
    private RecyclerView zc_coupon_recycler;
    private TextView zc_coupon_btn;
    private View zc_coupon_empty;
    /**
     * Payment amount from the intent, 0 when the extra is absent, so then only coupons with a
     * condition of 0 or below are listed.
     */
    private float amount;

    private List<CouponBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_coupon);
        Intent intent = getIntent();
        if (intent != null) {
            amount = intent.getFloatExtra("amount", 0f);
        }
        for(int i=0;i<UserInfo.getInstance().getCouponBeans().size();i++){
            // Condition is a numeric string: an amount of 100 keeps "100" and "50" and drops
            // "200". A non-numeric condition makes Float.valueOf throw NumberFormatException.
            if(Float.valueOf(UserInfo.getInstance().getCouponBeans().get(i).getCondition()) <= amount){
                list.add(UserInfo.getInstance().getCouponBeans().get(i));
            }
        }
        init();
        setupRecyclerView();
    }

    private void init() {
        zc_coupon_back = findViewById(R.id.zc_coupon_back);
        zc_coupon_recycler = (RecyclerView) findViewById(R.id.zc_coupon_recycler);
        zc_coupon_btn = (TextView) findViewById(R.id.zc_coupon_btn);
        zc_coupon_empty = findViewById(R.id.zc_coupon_empty);
        // list is never null here. When it is empty, the list and bottom button are hidden and the
        // empty view is shown.
        if(list!=null && list.size() >0) {
            zc_coupon_empty.setVisibility(View.GONE);
            zc_coupon_recycler.setVisibility(View.VISIBLE);
            zc_coupon_btn.setVisibility(View.VISIBLE);
        }else{
            zc_coupon_empty.setVisibility(View.VISIBLE);
            zc_coupon_recycler.setVisibility(View.GONE);
            zc_coupon_btn.setVisibility(View.GONE);
        }
        zc_coupon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Tells the caller to go on without a coupon.
                intent.putExtra("userCoupon", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        zc_coupon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zc_coupon_recycler.setLayoutManager(linearLayoutManager);
        // The adapter reads list directly; list is filled once in onCreate before this runs and is
        // not refreshed afterwards.
        zc_coupon_recycler.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return list.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ((CouponHoler) holder).bind(list.get(position));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.zc_adapter_coupon_item, parent, false);
                return new CouponHoler(view);
            }
        });
    }

    /**
     * Holds one row's views. zc_adapter_coupon_condition is bound to the zc_adapter_coupon_title
     * id.
     */
    class CouponHoler extends RecyclerView.ViewHolder {
        private TextView zc_adapter_coupon_value;
        private TextView zc_adapter_coupon_condition;
        private TextView zc_adapter_coupon_endtime;
        private TextView zc_adapter_coupon_btn, zc_adapter_coupon_desc;
        private GiftBean mItem;

        public CouponHoler(View itemView) {
            super(itemView);
            zc_adapter_coupon_value = (TextView) itemView.findViewById(R.id.zc_adapter_coupon_value);
            zc_adapter_coupon_condition = (TextView) itemView.findViewById(R.id.zc_adapter_coupon_title);
            zc_adapter_coupon_endtime = (TextView) itemView.findViewById(R.id.zc_adapter_coupon_endtime);
            zc_adapter_coupon_btn = (TextView) itemView.findViewById(R.id.zc_adapter_coupon_btn);
            zc_adapter_coupon_desc = (TextView) itemView.findViewById(R.id.zc_adapter_coupon_desc);
        }

        public void bind(final CouponBean coupon) {
            // The listener is set again on each bind, so a recycled row returns the coupon it now
            // shows, not an earlier one.
            zc_adapter_coupon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("userCoupon", true);
                    // The caller should read "coupon" only when "userCoupon" is true.
                    intent.putExtra("coupon", coupon);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            zc_adapter_coupon_desc.setText(coupon.getDes());
            // A coupon whose condition is above amount gets a disabled "不可用" button; any other
            // gets an enabled "使用" button.
            if(Float.valueOf(coupon.getCondition())>amount){
                zc_adapter_coupon_btn.setEnabled(false);
                zc_adapter_coupon_btn.setText("不可用");
            }else{
                zc_adapter_coupon_btn.setEnabled(true);
                zc_adapter_coupon_btn.setText("使用");
            }
            float value = Float.valueOf(coupon.getValue());
            // The cast truncates, so a value of "9.9" shows as 9.
            zc_adapter_coupon_value.setText("" + (int)value);
            value = Float.valueOf(coupon.getCondition());
            // A condition of "100.0" shows as "充值满100元可用".
            zc_adapter_coupon_condition.setText("充值满"+ (int)value + "元可用");
            // Shows the start date, then the end date, both in year.month.day form and joined by a
            // hyphen, each formatted by DateCompat.getDateString.
            zc_adapter_coupon_endtime.setText(DateCompat.getDateString(coupon.getStart_time(), "yyyy.MM.dd-") + DateCompat.getDateString(coupon.getEnd_time(), "yyyy.MM.dd"));
        }
    }
}
