/*
 * Keeps one product period as an ActiveAndroid Model: each field annotated with @Column maps to a
 * column of the TabIndexChildBean table, while picarr lives only in memory. Nearly all values,
 * counts and prices included, are held as strings, so any arithmetic on them needs parsing first;
 * only page and sum are ints. The full constructor fills every field in one call, and afterwards
 * sum is the one field with a setter, so a changed quantity reaches the table only when the row is
 * saved again through Model's methods.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * A product period as shown in the lists and kept as a cart row: ids is the product id, sum the
 * number of shares in the cart.
 */
@Table(name = "TabIndexChildBean")
public class TabIndexChildBean extends Model {
    /**
     * The column name comes from the annotation, not from the field, so renaming the field alone
     * keeps it mapped to the ids column.
     */
    @Column(name = "ids")
    private String ids;
    @Column(name = "sid")
    private String sid;
    @Column(name = "title")
    private String title;
    @Column(name = "money")
    private String money;
    @Column(name = "zmoney")
    private String zmoney;
    @Column(name = "zhigou")
    private String zhigou;
    @Column(name = "yunjiage")
    private String yunjiage;
    @Column(name = "zongrenshu")
    private String zongrenshu;
    @Column(name = "canyurenshu")
    private String canyurenshu;
    @Column(name = "shenyurenshu")
    private String shenyurenshu;
    @Column(name = "qishu")
    private String qishu;
    @Column(name = "thumb")
    private String thumb;
    @Column(name = "pos")
    private String pos;
    @Column(name = "renqi")
    private String renqi;
    @Column(name = "time")
    private String time;
    @Column(name = "q_user")
    private String q_user;
    @Column(name = "q_user_code")
    private String q_user_code;
    @Column(name = "q_uid_a")
    private String q_uid_a;
    @Column(name = "q_content")
    private String q_content;
    @Column(name = "q_counttime")
    private String q_counttime;
    @Column(name = "q_end_time")
    private String q_end_time;
    @Column(name = "q_showtime")
    private String q_showtime;
    @Column(name = "newpos")
    private String newpos;
    @Column(name = "posthumb")
    private String posthumb;
    @Column(name = "quyu")
    private String quyu;
    /**
     * Stored as an int column, unlike the string fields around it; the no-argument constructor
     * leaves it 0.
     */
    @Column(name = "page")
    private int page;
    @Column(name = "sum")
    private int sum;
    // Pictures are not stored with the cart row.
    private List<String> picarr;
    @Column(name = "cateid")
    private String cateid;

    /**
     * ActiveAndroid creates the objects for loaded rows with this public no-argument constructor,
     * so every field starts as null or 0 until the columns are read in, and picarr stays null.
     */
    public TabIndexChildBean() {
    }

    /**
     * Parameters follow the field declaration order exactly; with twenty-nine of them, most of
     * them strings, a swapped pair of arguments still compiles and lands in the wrong column.
     */
    public TabIndexChildBean(String ids, String sid, String title, String money, String zmoney,
                             String zhigou, String yunjiage, String zongrenshu, String canyurenshu,
                             String shenyurenshu, String qishu, String thumb, String pos, String renqi,
                             String time, String q_user, String q_user_code, String q_uid_a,
                             String q_content, String q_counttime, String q_end_time, String q_showtime,
                             String newpos, String posthumb, String quyu, int page, int sum,
                             List<String> picarr, String cateid) {
        this.ids = ids;
        this.sid = sid;
        this.title = title;
        this.money = money;
        this.zmoney = zmoney;
        this.zhigou = zhigou;
        this.yunjiage = yunjiage;
        this.zongrenshu = zongrenshu;
        this.canyurenshu = canyurenshu;
        this.shenyurenshu = shenyurenshu;
        this.qishu = qishu;
        this.thumb = thumb;
        this.pos = pos;
        this.renqi = renqi;
        this.time = time;
        this.q_user = q_user;
        this.q_user_code = q_user_code;
        this.q_uid_a = q_uid_a;
        this.q_content = q_content;
        this.q_counttime = q_counttime;
        this.q_end_time = q_end_time;
        this.q_showtime = q_showtime;
        this.newpos = newpos;
        this.posthumb = posthumb;
        this.quyu = quyu;
        this.page = page;
        this.sum = sum;
        // The caller's list is kept by reference, not copied, so later changes to that list show
        // through here.
        this.picarr = picarr;
        this.cateid = cateid;
    }

    public String getIds() {
        return ids;
    }

    public String getTitle() {
        return title;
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

    public int getSum() {
        return sum;
    }

    /**
     * Takes any int with no range check, zero and negatives included, and the change stays in
     * memory until the row is saved.
     */
    public void setSum(int sum) {
        this.sum = sum;
    }

    public String getCateid() {
        return cateid;
    }
}
