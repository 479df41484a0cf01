package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** Plain reply carrying a message for the user. */
public class CommonBean {
    /**
     * This is null when the reply carries no "msg".
     */
    private String msg;

    public String getMsg() {
        return msg;
    }
}
