/*
 * Holds an address-list reply: a count plus the saved addresses, each a flat set of text fields
 * with getters only. Only the nested AddresslistBean is Serializable, so one address can be
 * serialized on its own while the outer reply cannot.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.io.Serializable;
import java.util.List;

/** Address list reply; count is how many addresses a user may keep. */
public class AddressInfoBean {
    /**
     * A primitive int, so a value that is never set reads as 0.
     */
    private int count;
    /**
     * Stays null unless set, so callers must check it before iterating.
     */
    private List<AddresslistBean> addresslist;

    public int getCount() {
        return count;
    }

    public List<AddresslistBean> getAddresslist() {
        return addresslist;
    }

    /** One saved address; defaultX "N" marks the default one. */
    public static class AddresslistBean implements Serializable {
        private String id;
        private String sheng;
        private String shi;
        private String xian;
        private String jiedao;
        private String youbian;
        private String shouhuoren;
        private String mobile;
        private String zhifubao;
        private String zhifubaoname;
        private String qq;
        /**
         * Holds text, not a boolean, so compare it with equals.
         */
        private String defaultX;

        public String getId() {
            return id;
        }

        public String getSheng() {
            return sheng;
        }

        public String getShi() {
            return shi;
        }

        public String getXian() {
            return xian;
        }

        public String getJiedao() {
            return jiedao;
        }

        public String getYoubian() {
            return youbian;
        }

        public String getShouhuoren() {
            return shouhuoren;
        }

        public String getMobile() {
            return mobile;
        }

        public String getZhifubao() {
            return zhifubao;
        }

        public String getZhifubaoname() {
            return zhifubaoname;
        }

        public String getQq() {
            return qq;
        }

        public String getDefaultX() {
            return defaultX;
        }
    }
}
