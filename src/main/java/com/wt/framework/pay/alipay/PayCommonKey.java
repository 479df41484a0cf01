package com.wt.framework.pay.alipay;

/**
 * @Desc ali pay 公钥私钥
 */
public class PayCommonKey {

    /**
     * sdk 回调flag
     */
    public static final int SDK_PAY_FLAG = 1;
    /**
     * Holds the Alipay keys; the public key starts empty and is not set by the constructor.
     */
    public String PARTNER;//合作者身份ID
    public String SELLER;//商户的支付宝账号
    public String RSA_PRIVATE;// RSA密钥(普通)
    public String RSA_PUBLIC = "";// RSA密钥公钥


    /**
     * 生成支付参数
     * @param PARTNER 合作者身份ID
     * @param SELLER 商户的支付宝账号
     * @param RSA_PRIVATE RSA密钥
     */
    public PayCommonKey(String PARTNER, String SELLER, String RSA_PRIVATE) {
        this.PARTNER = PARTNER;
        this.SELLER = SELLER;
        this.RSA_PRIVATE = RSA_PRIVATE;
    }
}
