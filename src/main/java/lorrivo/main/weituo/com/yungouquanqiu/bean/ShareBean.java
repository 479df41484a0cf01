/*
 * Holds one shared order as text fields with getters only. ShareDetailBean.ShaidanBean extends it,
 * so any field added here also appears in that detail type.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** A shared order; id is the product id, sd_time epoch seconds, sd_photolist ";"-separated. */
public class ShareBean {
    private String id;
    private String sd_id;
    private String uid;
    private String username;
    private String img;
    private String title;
    private String sd_content;
    /**
     * Epoch seconds as text, so multiply by 1000 before building a java.util.Date; for example
     * "1476342060" becomes 1476342060000 ms.
     */
    private String sd_time;
    private String sd_ping;
    /**
     * Split on ";" to get the single photos; stays null unless set.
     */
    private String sd_photolist;

    public String getId() {
        return id;
    }

    public String getSd_id() {
        return sd_id;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getSd_content() {
        return sd_content;
    }

    public String getSd_time() {
        return sd_time;
    }

    public String getSd_ping() {
        return sd_ping;
    }

    public String getSd_photolist() {
        return sd_photolist;
    }
}
