/*
 * Stand-in for the WeChat SDK's WXAPIFactory. No WeChat client is installed here: registering
 * and sending fail (so a payment stays unpaid), and an intent carries an answer only when a test
 * put one there (BaseResp.EXTRA_TYPE / EXTRA_ERR_CODE).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // appId is ignored in this stub; the SDK's API is bound to it.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(BaseResp.EXTRA_TYPE)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra(BaseResp.EXTRA_TYPE, 0),
                        intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, -1)));
                return true;
            }
        };
    }
}
