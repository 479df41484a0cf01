/*
 * Holds one page of a user's purchase records as a list of rows whose fields are all text with
 * getters only. The rows' q_user_code and q_end_time have the same names as the fields in
 * NewestOpenBean.ListItemsBean.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** A user's purchase records, one page. */
public class IndianaRecordsBean {
    /**
     * Stays null unless set, so check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String shopname;
        private String shopqishu;
        private String thumb;
        /**
         * These three counts and moneycount are text; parse them before any arithmetic.
         */
        private String zongrenshu;
        private String canyurenshu;
        private String shenyurenshu;
        private String moneycount;
        private String username;
        private String q_user_code;
        /**
         * Kept as raw text; nothing here parses it into a date.
         */
        private String q_end_time;

        public String getId() {
            return id;
        }

        public String getShopname() {
            return shopname;
        }

        public String getShopqishu() {
            return shopqishu;
        }

        public String getThumb() {
            return thumb;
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

        public String getMoneycount() {
            return moneycount;
        }

        public String getUsername() {
            return username;
        }

        public String getQ_user_code() {
            return q_user_code;
        }

        public String getQ_end_time() {
            return q_end_time;
        }
    }
}
