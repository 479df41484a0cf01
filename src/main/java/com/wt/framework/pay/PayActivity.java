package com.wt.framework.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wt.framework.R;
import com.wt.framework.pay.alipay.AliPayListener;
import com.wt.framework.pay.alipay.PayCommonKey;
import com.wt.framework.social.SocialActivityUtils;
import com.wt.framework.utils.ApplicationUtils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * @Desc Activity 基类: hands orders to the Alipay and WeChat payment clients. The Alipay answer
 * comes back to the AliPayListener set with setPayListener; the WeChat answer goes to the app's
 * WXPayEntryActivity.
 */
public abstract class PayActivity extends SocialActivityUtils {

    private AliPayListener mPayListener;

    /**
     * Receives the Alipay answer on the main thread. 9000 is paid, 8000 is still being confirmed,
     * anything else is not paid (told here, since the listeners show nothing for it).
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the Alipay answer is handled; any other message on this handler is ignored.
            if (msg.what != PayCommonKey.SDK_PAY_FLAG) {
                return;
            }
            String status = resultStatus((String) msg.obj);
            if ("9000".equals(status)) {
                // setPayListener must run before aliPay, since the answer reaches mPayListener
                // without a null check.
                mPayListener.setAliPaySuccess();
            } else if ("8000".equals(status)) {
                mPayListener.setAliPayIng();
            } else {
                toast("支付失败");
                mPayListener.setAliPayError();
            }
        }
    };

    public void setPayListener(AliPayListener payListener) {
        this.mPayListener = payListener;
    }

    /**
     * Pays an order through Alipay with the merchant keys and notify URL of the PayApplication.
     *
     * @param price      amount in yuan
     * @param outTradeNo the server's order number
     */
    public void aliPay(String price, String outTradeNo) {
        PayApplication app = (PayApplication) ApplicationUtils.getInstance();
        PayCommonKey key = app.getAliPayKey();
        // The signature covers exactly this string, so every field has to be in place before sign
        // runs.
        String orderInfo = "partner=\"" + key.PARTNER + "\""
                + "&seller_id=\"" + key.SELLER + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + getString(R.string.app_name) + "\""
                + "&body=\"" + getString(R.string.app_name) + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + app.aliPayNotifyUrl() + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
        // sign and sign_type are appended after signing and are not part of the signed content.
        final String payInfo = orderInfo + "&sign=\"" + sign(orderInfo, key.RSA_PRIVATE)
                + "\"&sign_type=\"RSA\"";
        // PayTask blocks until the payment ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(PayActivity.this).pay(payInfo, true);
                // The raw answer goes back to mHandler, which runs on the main looper.
                mHandler.obtainMessage(PayCommonKey.SDK_PAY_FLAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Hands a WeChat prepaid order (made by the server) to the WeChat client.
     */
    public void wxPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        // The app id is registered with WeChat before the request is sent.
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        // false means the request could not be handed to WeChat.
        if (!api.sendReq(req)) {
            toast("无法打开微信支付,请确认已安装微信");
        }
    }

    /**
     * SHA1withRSA signature of content with the PKCS#8 key (Base64), URL-encoded. Without a usable
     * merchant key it is empty, and Alipay refuses the order (answers unpaid).
     */
    private static String sign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as bad Base64, an unreadable key or a missing algorithm, gives an
            // empty signature.
            return "";
        }
    }

    /** The resultStatus of an answer like "resultStatus={9000};memo={..};result={..}". */
    private static String resultStatus(String result) {
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={")) {
                // Drops the prefix and the closing brace: "resultStatus={9000}" gives "9000".
                return part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
        // An answer without a resultStatus part gives "", which handleMessage treats as not paid.
        return "";
    }
}
