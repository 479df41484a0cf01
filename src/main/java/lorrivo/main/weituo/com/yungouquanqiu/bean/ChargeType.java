package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** 充值类型 */
public enum ChargeType {
    /**
     * Payment channels offered for recharge.
     */
    Alipay,// 支付宝
    WxPay, // 微信
    OtherPay// 其他
}
