/*
 * Holds one page of drawn periods as a list of ListItemsBean. OldStageActivity fills it with Gson,
 * so each field name must match its JSON key, and fields missing from the reply stay null.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** Newest-announced periods, one page. */
public class NewestOpenBean {
    /**
     * Null when the reply has no listItems; OldStageActivity checks for both null and empty before
     * using it.
     */
    private List<ListItemsBean> listItems;

    public List<ListItemsBean> getListItems() {
        return listItems;
    }

    /**
     * A drawn or drawing period; q_end_time is seconds with a 3-digit fraction ("1476342060.123")
     * or a "yyyy-MM-dd HH:mm:ss.SSS" date.
     */
    public static class ListItemsBean {
        private String id;
        private String qishu;
        private String title;
        private String thumb;
        private String money;
        private String q_user;
        private String q_user_code;
        private String q_end_time;
        private String canyurenshu;
        private String zongrenshu;

        /**
         * The parameter order (qishu, thumb, id, title, q_end_time, money) differs from the field
         * order. An object built here leaves q_user, q_user_code, canyurenshu and zongrenshu null.
         */
        public ListItemsBean(String qishu, String thumb, String id, String title, String q_end_time, String money) {
            this.qishu = qishu;
            this.thumb = thumb;
            this.id = id;
            this.title = title;
            this.q_end_time = q_end_time;
            this.money = money;
        }

        public String getId() {
            return id;
        }

        public String getQishu() {
            return qishu;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public String getQ_user() {
            return q_user;
        }

        public String getQ_user_code() {
            return q_user_code;
        }

        public String getQ_end_time() {
            return q_end_time;
        }

        public String getCanyurenshu() {
            return canyurenshu;
        }

        public String getZongrenshu() {
            return zongrenshu;
        }
    }
}
