package com.wt.framework.pay;

import com.wt.framework.pay.alipay.PayCommonKey;
import com.wt.framework.social.SocialApplication;

/**
 * Pay Application 初始化
 */
public abstract class PayApplication extends SocialApplication {

    /**
     * ali pay key initialization
     */
    public abstract PayCommonKey getAliPayKey();

    /**
     * ali pay state notify url
     *
     * @return url
     */
    public abstract String aliPayNotifyUrl();
}
