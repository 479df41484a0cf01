/*
 * Stand-in for the WeChat SDK's BaseResp: the WeChat client's answer, of a type (5: payment)
 * with an error code (0: success). With no WeChat client here, an answer only comes from an
 * intent a test starts the app's callback screen with, carrying EXTRA_TYPE and EXTRA_ERR_CODE
 * (see IWXAPI.handleIntent).
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public static final String EXTRA_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";

    public int errCode;
    private final int mType;

    public BaseResp(int type, int errCode) {
        this.mType = type;
        this.errCode = errCode;
    }

    public int getType() {
        return mType;
    }
}
