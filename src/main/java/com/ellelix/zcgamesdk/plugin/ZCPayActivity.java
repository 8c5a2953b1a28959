/*
 * Runs the in-game checkout screen for an order passed in as a PayInfo extra. The screen shows the
 * price, the game discount, an optional coupon and an optional account balance deduction, and
 * updateLockState recomputes the amount still owed whenever one of these changes. The pay button
 * sends the order to the server through recharge. If the server says money is still owed, payment
 * goes to WeChat through an external scheme or to Alipay, and queryPayResult then confirms the
 * order by its number. Success, failure and cancel are reported to ZCProxy.zcsdkEventReceiver when
 * it is set, and user info is refreshed afterward.
 */
package com.ellelix.zcgamesdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelix.zcgame.common.net.GsonUtils;
import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.model.GameBean;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.plugin.model.RechargeBean;
import com.ellelix.zcgamesdk.plugin.model.RechargeSignatureBean;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.plugin.pay.alipay.Alipay;
import com.ellelix.zcgamesdk.plugin.util.SchemeUtil;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ZCPayActivity extends BaseActivity {

    private static final int GET_USERINFO_REQUEST_CODE = 201;
    private static final int QUERY_PAY_RESULT_REQUEST_CODE = 202;
    private static final int PAY_REQUEST_CODE = 203;

    /**
     * Android only calls this two-argument variant for activities with a persistable mode; the
     * single-argument onSaveInstanceState is not overridden here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Nothing is saved
    }

    private Context mContext;

    private View zc_pay_surplus_layout;
    private CheckBox zc_pay_surplus_box;
    private ImageView zc_pay_back;
    private TextView zc_pay_product_name;
    private TextView zc_pay_coupon;
    private TextView zc_pay_coupon_value;
    private TextView zc_pay_amount;
    private TextView zc_pay_discount;
    private TextView zc_pay_surplus;
    private TextView zc_pay_surplus_subtract;
    private TextView zc_pay_actual;
    private Button zc_pay_btn;
    private View zc_pay_wechat_layout;
    private ImageView zc_pay_wechat_check;
    private View zc_pay_alipay_layout;
    private ImageView zc_pay_alipay_check;
    private View zc_pay_coupon_layout;
    private TextView zc_pay_product_value;

    /**
     * Request body rebuilt from scratch on each recharge call, so no values carry over from an
     * earlier attempt.
     */
    private Map<String, String> input = null;
    private PayInfo payInfo;
    /**
     * Mirrors the balance checkbox; updateLockState forces it to false while deductions are
     * locked.
     */
    private boolean isUseSurplus = false;
    private CouponBean coupon;
    /**
     * True selects WeChat, false selects Alipay; the choice is loaded from and saved to
     * preferences through SPUtil, so it persists between visits.
     */
    private boolean isWxPay = true;
    /**
     * Amount still to pay online, as a two-decimal string produced by updateLockState; recharge
     * sends it as online_pay, so it must be recomputed after every change to coupon, balance or
     * discount.
     */
    private String actual;
    /**
     * Holds the last result of getAmount.
     */
    private double amount;
    /**
     * Server order number from the last recharge; an empty string means queryPayResult has nothing
     * to check.
     */
    private String order_no = "";

    /**
     * Set from the result of launching WeChat; while it is true, returning to this screen triggers
     * a result query.
     */
    private boolean recallWxSuccess = false;
    private ConfigUtil cfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_pay);
        if (cfg == null) {
            cfg = ConfigUtil.ins(mContext);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The rest of setup reads payInfo directly in init, so this screen needs the payinfo
            // extra to be present.
            payInfo = (PayInfo) intent.getSerializableExtra("payinfo");
        }
        if (cfg == null) {
            cfg = ConfigUtil.ins(mContext);
        }
        // Read before init so that updatePayStatus marks the saved method on first display.
        isWxPay = SPUtil.isWxPayMethod(cfg);
        init();

    }

    private Map<String, String> getBaseMap() {
        return  new HashMap<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A WeChat payment happens outside the app, so resuming is the point where the order is
        // checked. After the first check order_no is empty, so later resumes send nothing until a
        // new recharge.
        if (isWxPay && recallWxSuccess) {
            queryPayResult();
        }
    }

    private void init() {

        zc_pay_surplus_layout = findViewById(R.id.zc_pay_surplus_layout);
        zc_pay_surplus_box = (CheckBox) findViewById(R.id.zc_pay_surplus_box);
        zc_pay_back = (ImageView) findViewById(R.id.zc_pay_back);
        zc_pay_product_name = (TextView) findViewById(R.id.zc_pay_product_name);
        zc_pay_coupon = (TextView) findViewById(R.id.zc_pay_coupon);
        zc_pay_coupon_value = (TextView) findViewById(R.id.zc_pay_coupon_value);
        zc_pay_amount = (TextView) findViewById(R.id.zc_pay_amount);
        zc_pay_discount = (TextView) findViewById(R.id.zc_pay_discount);
        zc_pay_surplus = (TextView) findViewById(R.id.zc_pay_surplus);
        zc_pay_surplus_subtract = (TextView) findViewById(R.id.zc_pay_surplus_subtract);
        zc_pay_actual = (TextView) findViewById(R.id.zc_pay_actual);
        zc_pay_btn = (Button) findViewById(R.id.zc_pay_btn);
        zc_pay_wechat_layout = findViewById(R.id.zc_pay_wechat_layout);
        zc_pay_wechat_check = (ImageView) findViewById(R.id.zc_pay_wechat_check);
        zc_pay_alipay_layout = findViewById(R.id.zc_pay_alipay_layout);
        zc_pay_alipay_check = (ImageView) findViewById(R.id.zc_pay_alipay_check);
        zc_pay_coupon_layout = findViewById(R.id.zc_pay_coupon_layout);
        zc_pay_product_value = (TextView) findViewById(R.id.zc_pay_product_value);

        // Starts unchecked each time because isUseSurplus begins as false.
        zc_pay_surplus_box.setChecked(isUseSurplus);

        initListener();

        zc_pay_product_name.setText("(" + payInfo.getProduct_name() + ")");
        double price = Double.valueOf(payInfo.getOrder_amount());
        // Rounds to two decimals and parses back to a double, so the label shows Double's own
        // text: an amount of 9.999 becomes "10.00" and then shows as 10.0.
        price = Double.valueOf(new DecimalFormat("#0.00").format(price));
        zc_pay_product_value.setText("\uffe5" + price);
        setZc_pay_amount();
        updateLockState();
        updatePayStatus();

    }


    private void initListener() {

        zc_pay_surplus_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row acts as the checkbox; after the toggle, the totals are
                // recalculated.
                zc_pay_surplus_box.toggle();
                isUseSurplus = zc_pay_surplus_box.isChecked();
                updateLockState();
            }
        });
        zc_pay_wechat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWxPay = true;
                if (cfg == null) {
                    cfg = ConfigUtil.ins(mContext);
                }
                SPUtil.setWxPayMethod(cfg, true);
                updatePayStatus();
            }
        });
        zc_pay_alipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWxPay = false;
                if (cfg == null) {
                    cfg = ConfigUtil.ins(mContext);
                }
                SPUtil.setWxPayMethod(cfg, false);
                updatePayStatus();
            }
        });
        zc_pay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCPayCancel();
                }
                finish();
            }
        });
        zc_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the request's onComplete runs, so repeated taps cannot send
                // duplicate orders.
                zc_pay_btn.setClickable(false);
                recharge();
            }
        });
        zc_pay_coupon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZCPayActivity.this, ZCCouponActivity.class);
                // Request code 1111 is matched in onActivityResult; the chooser gets the order
                // amount, presumably to filter coupons by threshold.
                intent.putExtra("amount", Float.valueOf(payInfo.getOrder_amount()));
                startActivityForResult(intent, 1111);
            }
        });

    }

    private void setZc_pay_amount() {
        String discountText = "";
        GameBean game = UserInfo.getInstance().getGame();
        // The game discount is on a 0–100 scale: dividing by 10 gives the shown label, while
        // getAmount divides by 100 to apply it.
        if (game != null && game.getDiscount() > 0) {
            discountText = new DecimalFormat("#0.0").format(game.getDiscount() / 10);
            discountText = "(" + discountText + "\u6298)";
        }
        zc_pay_discount.setText(discountText);
        // Shows the amount taken off by the game discount, as computed by getDiscount.
        zc_pay_amount.setText("-" + getDiscount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            // Only RESULT_OK changes the coupon; any other result keeps the previous choice. On
            // OK, data must not be null, and an absent or false userCoupon flag clears the coupon.
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("userCoupon", false)) {
                    coupon = (CouponBean) data.getSerializableExtra("coupon");
                } else {
                    coupon = null;
                }
                updateLockState();
            }
        }
    }

    private void updateLockState() {
        // A value of 1 locks both deductions: coupon and balance rows become unclickable and read
        // zero, and only the coupon and game discount inside getAmount affect the total.
        if (UserInfo.getInstance().getIs_lock_user_payment_deduction() == 1) {
            zc_pay_coupon.setText("\u4e0d\u53ef\u7528");
            zc_pay_coupon_value.setText("-0.00");
            zc_pay_coupon_layout.setClickable(false);
            zc_pay_surplus.setText("\u4e0d\u53ef\u7528");
            zc_pay_surplus_subtract.setText("-0.00");
            zc_pay_surplus_box.setChecked(false);
            isUseSurplus = zc_pay_surplus_box.isChecked();
            zc_pay_surplus_layout.setClickable(false);
            double total = getAmount();
            // getAmount already clamps at zero, so total cannot be negative at this point.
            if (total < 0) {
                total = 0;
            }
            actual = new DecimalFormat("#0.00").format(total);
            setZc_pay_amount();
            zc_pay_actual.setText("\uffe5" + actual);
        } else {
            zc_pay_coupon_layout.setClickable(true);
            // Shows a zero coupon value when coupons exist; a chosen coupon then replaces it with
            // its own value.
            if (UserInfo.getInstance().getCouponBeans().size() > 0) {
                zc_pay_coupon_value.setText("-0.00");
            }
            if (coupon != null) {
                zc_pay_coupon_value.setText("-" + coupon.getValue());
            }

            int count = 0;
            for (int i = 0; i < UserInfo.getInstance().getCouponBeans().size(); i++) {
                // A coupon counts as usable when its condition is at or below the order amount;
                // for example, conditions of 10 and 50 on a 30 order give a count of 1.
                if (Float.valueOf(UserInfo.getInstance().getCouponBeans().get(i).getCondition()) <= Float.valueOf(payInfo.getOrder_amount())) {
                    count++;
                }
            }
            zc_pay_coupon.setText("(" + count + "\u5f20\u53ef\u7528\uff09");
            zc_pay_surplus.setText("(\u4f59\u989d" + UserInfo.getInstance().getBalance() + "\u5143)");

            double total = getAmount();

            if (isUseSurplus) {
                // If the balance covers the total (rest <= 0), the deduction shown equals the
                // total and nothing is left to pay online. For example, a total of 30 with a
                // balance of 50 shows -30.0 and an actual of 0.00, while a balance of 10 shows -10
                // and leaves 20.00.
                double rest = total - Float.valueOf(UserInfo.getInstance().getBalance());
                if (rest <= 0) {
                    if (total != 0) {
                        zc_pay_surplus_subtract.setText("-" + getAmount());
                    } else {
                        zc_pay_surplus_subtract.setText("-0.00");
                    }
                    total = 0;
                } else {
                    zc_pay_surplus_subtract.setText("-" + UserInfo.getInstance().getBalance());
                    total = rest;
                }
            } else {
                zc_pay_surplus_subtract.setText("-0.00");
            }

            actual = new DecimalFormat("#0.00").format(total);
            setZc_pay_amount();
            zc_pay_actual.setText("\uffe5" + actual);
        }
    }

    private void recharge() {
        input = getBaseMap();
        input.put("account_id", SubAccount.getInstance().getId());
        // pay_type is "2" for WeChat and "1" for Alipay; coupon_receive_id is "0" when no coupon
        // is chosen.
        input.put("pay_type", isWxPay ? "2" : "1");
        input.put("coupon_receive_id", coupon == null ? "0" : coupon.getId());
        input.put("amount", payInfo.getOrder_amount());
        // Uses the amount last computed by updateLockState, which runs on init, on balance toggle,
        // on coupon return and after user info refresh.
        input.put("online_pay", actual);
        input.put("game_zone", payInfo.getZone());
        input.put("game_zone_id", payInfo.getZone_id());
        input.put("game_role", payInfo.getRole());
        input.put("game_role_id", payInfo.getRole_id());
        input.put("game_order", payInfo.getOrder());
        input.put("game_order_amount", payInfo.getOrder_amount());
        input.put("game_product_id", payInfo.getProduct_id());
        input.put("game_product_name", payInfo.getProduct_name());
        input.put("game_product_quantity", payInfo.getProduct_quantity());
        input.put("game_callback_url", payInfo.getCallback());
        Call rechargeCall = PluginApi.service().pay(input);
        LoginRepository.INSTANCE.anyCallbackNeedError(this, rechargeCall, new ResultCallBack<RechargeBean>() {
            @Override
            public void onComplete() {
                zc_pay_btn.setClickable(true);
            }

            @Override
            public void onSuccess(RechargeBean rechargeBean) {
                order_no = rechargeBean.getOrder_no();
                // need_pay of 1 means money is still owed online; any other value means coupon,
                // discount and balance covered the order, so it finishes here without an external
                // payment.
                if (rechargeBean.getNeed_pay() == 1) {
                    if (isWxPay) {
                        // For WeChat the signature is a JSON text whose mweb_url is opened through
                        // SchemeUtil from ZCProxy.activity. The launch result decides whether
                        // onResume queries the order.
                        RechargeSignatureBean signatureBean = GsonUtils.INSTANCE.parserJsonToBean(rechargeBean.getSignature(), RechargeSignatureBean.class);
                        recallWxSuccess = SchemeUtil.startWXPay(ZCProxy.activity, signatureBean.getMweb_url());
                    } else {
                        // For Alipay the signature text is passed unparsed to the Alipay helper.
                        doAlipay(rechargeBean.getSignature());
                    }
                } else {
                    ToastView.toastInfo(mContext, "\u652f\u4ed8\u6210\u529f");
                    getUserinfo();
                    if (ZCProxy.zcsdkEventReceiver != null) {
                        ZCProxy.zcsdkEventReceiver.onZCPaySuccess();
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCPayFailed(msg);
                }
            }
        });
    }

    private void queryPayResult() {
        if (!TextUtils.isEmpty(order_no)) {
            // Checks the order saved by recharge; success finishes the screen, while failure
            // reports the message and keeps the screen open.
            Call call = PluginApi.service().queryPayResult(order_no, "");
            LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    getUserinfo();
                    if (ZCProxy.zcsdkEventReceiver != null) {
                        ZCProxy.zcsdkEventReceiver.onZCPaySuccess();
                    }
                    ToastView.makeText(mContext, "\u652f\u4ed8\u6210\u529f");
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    if (ZCProxy.zcsdkEventReceiver != null) {
                        ZCProxy.zcsdkEventReceiver.onZCPayFailed(msg);
                    }
                    ToastView.makeText(mContext, msg);
                    getUserinfo();
                }
            });
            // Cleared right after the call is issued, before its result arrives, so later triggers
            // such as onResume or Alipay callbacks do not query this order again.
            order_no = "";
        }
    }

    private void getUserinfo() {
        Call call = PluginApi.service().getUserinfo();
        // Replaces the shared UserInfo data and then reruns updateLockState, so the balance,
        // coupon count and amount owed reflect the server's latest state.
        LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                UserInfo.getInstance().setUserinfo(userInfo);
                zc_pay_surplus.setText(UserInfo.getInstance().getBalance() + "\u5143");
                updateLockState();
            }
        });
    }


    private void doAlipay(String info) {
        Alipay alipay = new Alipay(this, info, new Alipay.AlipayResultCallBack() {
            @Override
            public void onDealing() {
                ToastView.toastInfo(mContext, "\u652f\u4ed8\u5904\u7406\u4e2d...");
            }

            @Override
            public void onError(int error) {
                // The server result is queried even on error before the failure is reported; error
                // codes 1, 2 and 3 each map to their own failure message, and any other code maps
                // to a general one.
                queryPayResult();
                if (ZCProxy.zcsdkEventReceiver != null) {
                    switch (error) {
                        case 1:
                            ZCProxy.zcsdkEventReceiver.onZCPayFailed("\u652f\u4ed8\u5931\u8d25:\u652f\u4ed8\u7ed3\u679c\u89e3\u6790\u9519\u8bef");
                            break;
                        case 2:
                            ZCProxy.zcsdkEventReceiver.onZCPayFailed("\u652f\u4ed8\u9519\u8bef:\u652f\u4ed8\u7801\u652f\u4ed8\u5931\u8d25");
                            break;
                        case 3:
                            ZCProxy.zcsdkEventReceiver.onZCPayFailed("\u652f\u4ed8\u5931\u8d25:\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                            break;
                        default:
                            ZCProxy.zcsdkEventReceiver.onZCPayFailed("\u652f\u4ed8\u9519\u8bef");
                            break;
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess() {
                // A client-side success is not reported on its own; success is reported only after
                // queryPayResult gets the server's confirmation.
                queryPayResult();
            }

            @Override
            public void onCancel() {
                // Cancelling only shows a toast; the screen stays open so another method can be
                // tried.
                ToastView.toastInfo(mContext, "\u5df2\u53d6\u6d88\u652f\u4ed8");

            }
        });
        alipay.doPay();
    }

    private void updatePayStatus() {
        if (isWxPay) {
            zc_pay_wechat_check.setImageResource(R.drawable.recharge_selection);
            zc_pay_alipay_check.setImageResource(R.drawable.recharge_unselected);
        } else {
            zc_pay_wechat_check.setImageResource(R.drawable.recharge_unselected);
            zc_pay_alipay_check.setImageResource(R.drawable.recharge_selection);
        }
    }

    /**
     * Computes the amount the game discount removes: the order amount minus any coupon, times one
     * minus the discount over 100, floored at zero and rounded to two decimals. Returns 0 when no
     * game discount is set.
     */
    private double getDiscount() {
        double discount = 0;
        double amount;
        // A missing payInfo counts as an amount of zero.
        if (payInfo != null) {
            amount = Double.valueOf(payInfo.getOrder_amount());
        } else {
            amount = 0;
        }
        double amo = amount;
        if (coupon != null) {
            amo = amount - Double.valueOf(coupon.getValue());
        }
        GameBean game = UserInfo.getInstance().getGame();
        if (game != null && game.getDiscount() > 0) {
            discount = amo * (1 - game.getDiscount() / 100);
            if (discount < 0) {
                discount = 0;
            }
        } else {
            discount = 0;
        }
        String strDouble = new DecimalFormat("#0.00").format(discount);
        return Double.valueOf(strDouble);
    }

    private double getAmount() {
        double amount;
        if (payInfo != null) {
            amount = Double.valueOf(payInfo.getOrder_amount());
        } else {
            amount = 0;
        }
        double amo = amount;
        if (coupon != null) {
            amo = amount - Double.valueOf(coupon.getValue());
        }
        GameBean game = UserInfo.getInstance().getGame();
        if (game != null && game.getDiscount() > 0) {
            // Keeps discount percent of the price after the coupon; for example, an order of 100
            // with a coupon of 10 and a discount of 80 gives 90 * 80 / 100 = 72.
            amo = amo * game.getDiscount() / 100;
        }
        // Clamps to zero when the coupon value is larger than the order.
        if (amo < 0) {
            amo = 0;
        }

        // Rounds to two decimals through formatting and parsing, so every caller sees the same
        // value that the labels show.
        String strDouble = new DecimalFormat("#0.00").format(amo);
        amo = Double.valueOf(strDouble);
        this.amount = amo;
        return amo;
    }


    @Override
    public void onBackPressed() {
        // Reports the same cancel event as the back arrow; super.onBackPressed finishes the
        // activity first.
        super.onBackPressed();
        if (ZCProxy.zcsdkEventReceiver != null) {
            ZCProxy.zcsdkEventReceiver.onZCPayCancel();
        }
    }
}
