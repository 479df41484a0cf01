/*
 * Pairs a category id with its display name, both fixed at construction since the class offers
 * getters only.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** A product category. */
public class TypeCategoryBean {
    private String cateid;
    private String name;

    public TypeCategoryBean(String cateid, String name) {
        this.cateid = cateid;
        this.name = name;
    }

    public String getCateid() {
        return cateid;
    }

    public String getName() {
        return name;
    }
}
