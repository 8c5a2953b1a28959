/*
 * Shows a two-page ViewPager of ConsumeRecordFrag and IncomeRecordFrag under a header of two text
 * labels with underline indicators. Tapping a label moves the pager, and the page-change listener
 * then recolors both labels and swaps the visible indicator, so the header follows the pager
 * whether the change came from a tap or a swipe. onCreate fills fragmentList before init sets the
 * adapter, whose getCount reads that list, and init runs before initListener, which attaches click
 * listeners to the views init looked up.
 */
package com.ellelix.zcgamesdk.plugin.module.record;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.module.center.recharge.ConsumeRecordFrag;
import com.ellelix.zcgamesdk.plugin.module.center.recharge.IncomeRecordFrag;
import com.ellelix.zcgamesdk.plugin.module.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ZCRechargeRecordActivity extends BaseFragmentActivity {
    private ViewPager zc_recharge_record_viewpager;
    private TextView zc_recharge_record_consume_text;
    private TextView zc_recharge_record_recharge_text;

    private View zc_recharge_record_consume_indicator;
    private View zc_recharge_record_recharge_indicator;

    /**
     * Indexed by page position, so its order must match fragmentList: consume first, recharge
     * second.
     */
    private String[] titles = {"消费记录", "充值记录"};
    private List<Fragment> fragmentList = new ArrayList<>();

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_recharge_record);
        // These two instances are what getItem returns for positions 0 and 1.
        fragmentList.add(new ConsumeRecordFrag());
        fragmentList.add(new IncomeRecordFrag());

        init();

        initListener();
    }

    private void init() {
        zc_recharge_record_consume_text = (TextView) findViewById(R.id.zc_recharge_record_consume_text);
        // The shared layout starts this tab disabled for RechargeRecordFrag; here it stays tappable
        // and takes page 0's green by hand, as onPageSelected is not called for page 0.
        zc_recharge_record_consume_text.setEnabled(true);
        zc_recharge_record_consume_text.setTextColor(Color.parseColor("#00af66"));
        zc_recharge_record_recharge_text = (TextView) findViewById(R.id.zc_recharge_record_recharge_text);
        zc_recharge_record_consume_indicator = findViewById(R.id.zc_recharge_record_consume_indicator);
        zc_recharge_record_recharge_indicator = findViewById(R.id.zc_recharge_record_recharge_indicator);

        zc_recharge_record_viewpager = (ViewPager) findViewById(R.id.zc_recharge_record_viewpager);
        // A limit of three exceeds the two pages, so both fragments stay created while the user
        // switches between them.
        zc_recharge_record_viewpager.setOffscreenPageLimit(3);
        zc_recharge_record_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when its fragment manager holds no fragment
                // for the position, so these list instances are attached the first time each page
                // is needed.
                return fragmentList.get(position);
            }


            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        zc_recharge_record_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page gets green text and a visible indicator; the other gets grey
                // text and an INVISIBLE indicator, which still keeps its space in the layout.
                switch (position) {
                    case 0:

                        zc_recharge_record_consume_text.setTextColor(Color.parseColor("#00af66"));
                        zc_recharge_record_recharge_text.setTextColor(Color.parseColor("#666666"));

                        zc_recharge_record_consume_indicator.setVisibility(View.VISIBLE);
                        zc_recharge_record_recharge_indicator.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        zc_recharge_record_consume_text.setTextColor(Color.parseColor("#666666"));
                        zc_recharge_record_recharge_text.setTextColor(Color.parseColor("#00af66"));

                        zc_recharge_record_consume_indicator.setVisibility(View.INVISIBLE);
                        zc_recharge_record_recharge_indicator.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        zc_recharge_record_consume_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page change fires onPageSelected, which updates the header; tapping the
                // label of the page already shown changes nothing.
                zc_recharge_record_viewpager.setCurrentItem(0);
            }
        });

        zc_recharge_record_recharge_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zc_recharge_record_viewpager.setCurrentItem(1);
            }
        });
    }
}
