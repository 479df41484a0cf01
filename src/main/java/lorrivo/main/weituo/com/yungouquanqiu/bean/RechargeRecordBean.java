/*
 * Holds one page of balance records. The wrapper carries only the list, and every row value is a
 * String, time included, so parse it before using it as a number or date.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** Balance records, one page; time is epoch ms. */
public class RechargeRecordBean {
    /**
     * Stays null unless set; check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String code;
        private String money;
        private String pay_type;
        private String status;
        private String time;

        public String getCode() {
            return code;
        }

        public String getMoney() {
            return money;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }
    }
}
