/*
 * Plain data holder for an item record, with a setter and a getter for every field and no
 * validation. The fields are strings except times (long), cishu (int) and huibao (double). Values
 * are stored exactly as given, so any parsing or formatting is left to the code that reads them.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

public class NotOpenBean {

    private String upload;
    private String qishu;
    private String thumb;
    /**
     * The id is kept as a String, so code that needs a number must parse it itself.
     */
    private String id;
    private String uid;
    private String title;
    private String user;
    /**
     * If setTimes is never called, times reads as 0.
     */
    private long times;
    private String money;
    /**
     * cishu defaults to 0 and huibao to 0.0 when their setters never run, while String fields stay
     * null.
     */
    private int cishu;
    private double huibao;
    private String q_user_code;

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public void setQishu(String qishu) {
        this.qishu = qishu;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCishu(int cishu) {
        this.cishu = cishu;
    }

    public void setHuibao(double huibao) {
        this.huibao = huibao;
    }

    public void setQ_user_code(String q_user_code) {
        this.q_user_code = q_user_code;
    }

    public String getUpload() {
        return upload;
    }

    public String getQishu() {
        return qishu;
    }

    public String getThumb() {
        return thumb;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public long getTimes() {
        return times;
    }

    public String getMoney() {
        return money;
    }

    public int getCishu() {
        return cishu;
    }

    public double getHuibao() {
        return huibao;
    }

    public String getQ_user_code() {
        return q_user_code;
    }
}
