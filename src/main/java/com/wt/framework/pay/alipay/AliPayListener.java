/*
 * Three void callbacks that report Alipay payment states to an implementer.
 */
package com.wt.framework.pay.alipay;

/**
 * 阿里支付回调
 */
public interface AliPayListener {

    void setAliPaySuccess();

    void setAliPayError();

    void setAliPayIng();
}
