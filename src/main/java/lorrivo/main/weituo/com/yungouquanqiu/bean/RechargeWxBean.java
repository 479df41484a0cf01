/*
 * Carries one WeChat Pay order as read-only values. timestamp is the only numeric field, a long,
 * so it reads as 0 when missing, while the strings stay null.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** WeChat Pay order for a recharge or a cart payment. */
public class RechargeWxBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private long timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
