/*
 * Holds a won order's product and delivery fields alongside a copy of a delivery address. The one
 * constructor sets only id and nine address values taken from an AddressInfoBean.AddresslistBean;
 * the product and delivery fields such as shopid, status and company are left by it at their
 * defaults (null, or 0 for shaidan). Only the address fields have setters, so after construction
 * the address part is the one that can be changed.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** A won order: the product, its delivery state and the address it goes to. */
public class WinningRecordBean {
    private String id;
    private String shopid;
    private String shopname;
    private String thumb;
    private String gonumber;
    private String huode;
    private String time;
    private String status;
    private String company;
    private String company_code;
    /**
     * An int, unlike the other fields, so a record built through the constructor reports 0 here
     * rather than null.
     */
    private int shaidan;
    private String youbian;
    private String sheng;
    private String shi;
    private String xian;
    private String jiedao;
    private String shouhuoren;
    private String mobile;
    private String zhifubao;
    private String zhifubaoname;
    private String qq;

    /** A winning order (id) to be sent to the given address. */
    public WinningRecordBean(String id, AddressInfoBean.AddresslistBean address) {
        // Each value is read once and kept in its own field, so later edits to the address object
        // do not reach this record; a null address throws NullPointerException at the first getter
        // call.
        this.id = id;
        this.sheng = address.getSheng();
        this.shi = address.getShi();
        this.xian = address.getXian();
        this.jiedao = address.getJiedao();
        this.shouhuoren = address.getShouhuoren();
        this.mobile = address.getMobile();
        this.zhifubao = address.getZhifubao();
        this.zhifubaoname = address.getZhifubaoname();
        this.qq = address.getQq();
    }

    public String getId() {
        return id;
    }

    public String getShopid() {
        return shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getGonumber() {
        return gonumber;
    }

    public String getHuode() {
        return huode;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getCompany() {
        return company;
    }

    public String getCompany_code() {
        return company_code;
    }

    public int getShaidan() {
        return shaidan;
    }

    public String getYoubian() {
        return youbian;
    }

    public String getSheng() {
        return sheng;
    }

    /**
     * Setters exist only for the copied address fields; each replaces one value with no checks,
     * null and empty strings included.
     */
    public void setSheng(String sheng) {
        this.sheng = sheng;
    }

    public String getShi() {
        return shi;
    }

    public void setShi(String shi) {
        this.shi = shi;
    }

    public String getXian() {
        return xian;
    }

    public void setXian(String xian) {
        this.xian = xian;
    }

    public String getJiedao() {
        return jiedao;
    }

    public void setJiedao(String jiedao) {
        this.jiedao = jiedao;
    }

    public String getShouhuoren() {
        return shouhuoren;
    }

    public void setShouhuoren(String shouhuoren) {
        this.shouhuoren = shouhuoren;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getZhifubao() {
        return zhifubao;
    }

    public void setZhifubao(String zhifubao) {
        this.zhifubao = zhifubao;
    }

    public String getZhifubaoname() {
        return zhifubaoname;
    }

    public void setZhifubaoname(String zhifubaoname) {
        this.zhifubaoname = zhifubaoname;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
