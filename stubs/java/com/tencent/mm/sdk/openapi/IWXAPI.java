/* Stand-in for the WeChat SDK's IWXAPI: the link to the WeChat client (see WXAPIFactory). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** False when the request could not be handed to the WeChat client. */
    boolean sendReq(BaseReq req);

    /** Passes an answer carried by the intent to handler.onResp; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
