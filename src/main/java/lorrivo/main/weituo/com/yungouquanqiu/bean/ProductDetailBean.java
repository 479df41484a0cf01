package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** Product period details; nextQishu is the id of the next period once this one is drawn. */
public class ProductDetailBean {
    private String id;
    private String sid;
    private String title;
    private String money;
    private String zmoney;
    private String zhigou;
    private String yunjiage;
    private String zongrenshu;
    private String canyurenshu;
    private String shenyurenshu;
    private String qishu;
    private String thumb;
    private String pos;
    private String renqi;
    private String time;
    private String q_user;
    private String q_user_code;
    private String q_uid_a;
    private String q_content;
    private String q_counttime;
    private String q_end_time;
    private String q_showtime;
    private String newpos;
    private String posthumb;
    private String quyu;
    private String q_uid;
    private String userphoto;
    private String nextQishu;
    private String nextQishu_qishu;
    private String goucode;
    private String gonumber;
    private List<String> picarr;

    public String getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getZmoney() {
        return zmoney;
    }

    public String getZhigou() {
        return zhigou;
    }

    public String getYunjiage() {
        return yunjiage;
    }

    public String getZongrenshu() {
        return zongrenshu;
    }

    public String getCanyurenshu() {
        return canyurenshu;
    }

    public String getShenyurenshu() {
        return shenyurenshu;
    }

    public String getQishu() {
        return qishu;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPos() {
        return pos;
    }

    public String getRenqi() {
        return renqi;
    }

    public String getTime() {
        return time;
    }

    public String getQ_user() {
        return q_user;
    }

    public String getQ_user_code() {
        return q_user_code;
    }

    public String getQ_uid_a() {
        return q_uid_a;
    }

    public String getQ_content() {
        return q_content;
    }

    public String getQ_counttime() {
        return q_counttime;
    }

    public String getQ_end_time() {
        return q_end_time;
    }

    public String getQ_showtime() {
        return q_showtime;
    }

    public String getNewpos() {
        return newpos;
    }

    public String getPosthumb() {
        return posthumb;
    }

    public String getQuyu() {
        return quyu;
    }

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

    public List<String> getPicarr() {
        return picarr;
    }
}
