/*
 * Holds one recommended product as three text fields, id, title and thumb, each with a getter
 * only.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** A "you may like" product. */
public class LikeBean {
    private String id;
    private String title;
    private String thumb;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
