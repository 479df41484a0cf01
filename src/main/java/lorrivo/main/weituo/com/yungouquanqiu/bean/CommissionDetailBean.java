/*
 * Carries two commission totals and a list of commission rows. Every value is a String, amounts
 * included, so sums need parsing.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** Commission page: remaining and withdrawn commission plus the sources list. */
public class CommissionDetailBean {
    /**
     * Both totals are kept as text; parse them before comparing or adding.
     */
    private String hongdongyongjin;
    private String dongjieyongjin;
    /**
     * Stays null unless set; check it before iterating.
     */
    private List<ListBean> list;

    public String getHongdongyongjin() {
        return hongdongyongjin;
    }

    public String getDongjieyongjin() {
        return dongjieyongjin;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String username;
        private String mobile;
        private String money;
        private String time;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMoney() {
            return money;
        }

        public String getTime() {
            return time;
        }
    }
}
