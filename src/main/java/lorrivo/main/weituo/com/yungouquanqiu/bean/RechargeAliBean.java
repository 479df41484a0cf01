package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** Alipay order for a recharge or a cart payment. */
public class RechargeAliBean {
    /**
     * Unlike the other amounts this is a double, so the reply's value must parse as a number or
     * Gson fails.
     */
    private double money;
    private String out_trade_no;

    public double getMoney() {
        return money;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
