package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payment SDK's PayTask used by the host game app. The billing service is not
 * part of this build: every payment ends as cancelled by the user, so nothing is ever paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers resultStatus "6001" (user cancelled), as the real SDK does when the user backs out. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        return result;
    }
}
