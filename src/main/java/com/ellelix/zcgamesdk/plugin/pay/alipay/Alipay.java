/*
 * Wraps one payment. The constructor stores the context, the order string and a callback, and
 * doPay() runs the payment SDK's blocking call on the disk I/O executor. The result map's
 * resultStatus is handed back to the UI thread, where deliver() turns it into exactly one outcome
 * callback followed by onComplete.
 */
package com.ellelix.zcgamesdk.plugin.pay.alipay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.ellelix.zcgamesdk.plugin.util.PluginExecutors;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the payment SDK off the main thread and reports its resultStatus on the main thread:
 * 9000 success, 8000 dealing, 6001 cancel, 6002 network error (3), 4000 payment failed (2), any
 * other status generic error (0), no status at all parse error (1). onComplete follows every
 * outcome.
 */
public class Alipay {

    /**
     * Cast to Activity when the payment starts, so it must be an Activity, not an application
     * context.
     */
    private final Context context;
    private final String payParam;
    private final AlipayResultCallBack callBack;

    public Alipay(Context context, String payParam, AlipayResultCallBack callBack) {
        this.context = context;
        this.payParam = payParam;
        this.callBack = callBack;
    }

    public void doPay() {
        PluginExecutors.INSTANCE.runOnDiskIo(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                String status = null;
                try {
                    // payV2 blocks until the payment screen returns, which is why this runs on the
                    // I/O executor; the true flag is passed straight to the SDK.
                    Map<String, String> result = new PayTask((Activity) context).payV2(payParam, true);
                    if (result != null) {
                        status = result.get("resultStatus");
                    }
                } catch (Exception e) {
                    // Any exception, including a failed cast of the context, leaves status null,
                    // which deliver() reports as error 1.
                    status = null;
                }
                // Copied to a final local so the UI-thread task can capture it.
                final String resultStatus = status;
                PluginExecutors.INSTANCE.runOnUiThread(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        deliver(resultStatus);
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    private void deliver(String resultStatus) {
        // Null and empty are tested first. For example, a map without resultStatus gives null here
        // and produces error 1.
        if (resultStatus == null || resultStatus.isEmpty()) {
            callBack.onError(1);
        } else if ("9000".equals(resultStatus)) {
            callBack.onSuccess();
        } else if ("8000".equals(resultStatus)) {
            callBack.onDealing();
        } else if ("6001".equals(resultStatus)) {
            callBack.onCancel();
        } else if ("6002".equals(resultStatus)) {
            callBack.onError(3);
        } else if ("4000".equals(resultStatus)) {
            callBack.onError(2);
        } else {
            callBack.onError(0);
        }
        callBack.onComplete();
    }

    public interface AlipayResultCallBack {
        void onDealing();

        void onError(int error);

        void onComplete();

        void onSuccess();

        void onCancel();
    }
}
