/*
 * Holds the purchase rows for one product period. The wrapper only carries the list, and each row
 * field is text with a getter and no setter.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** Purchases of one product period. */
public class BuyRecordsBean {
    /**
     * Stays null unless set; check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String uid;
        private String username;
        private String uphoto;
        private String ip;
        /**
         * Stored as text like every row field, so parse it before any arithmetic.
         */
        private String gonumber;
        private String time;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getUphoto() {
            return uphoto;
        }

        public String getIp() {
            return ip;
        }

        public String getGonumber() {
            return gonumber;
        }

        public String getTime() {
            return time;
        }
    }
}
