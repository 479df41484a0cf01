package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** Product period details; nextQishu is the id of the next period once this one is drawn. */
public class ProductDetailBean extends TabIndexChild {
    /**
     * Gson also fills the inherited TabIndexChild fields from the same JSON object.
     */
    private String q_uid;
    private String userphoto;
    private String nextQishu;
    private String nextQishu_qishu;
    private String goucode;
    private String gonumber;

    public String getQ_uid() {
        return q_uid;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public String getNextQishu() {
        return nextQishu;
    }

    public String getNextQishu_qishu() {
        return nextQishu_qishu;
    }

    public String getGoucode() {
        return goucode;
    }

    public String getGonumber() {
        return gonumber;
    }
}
