/*
 * Stand-in for the Alipay SDK's PayTask: hands a signed order to the Alipay client and returns
 * its answer as "resultStatus={..};memo={..};result={..}". No Alipay client is installed here,
 * so every order answers unpaid (4000: payment failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment ends, so it is called off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={支付宝客户端未安装，订单未支付};result={}";
    }
}
