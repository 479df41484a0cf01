package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** Users invited by the current user, one page; time is epoch seconds. */
public class YaoQingBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * It is static, so it can be created without an enclosing YaoQingBean.
     */
    public static class ListBean {
        private String username;
        private String time;

        public String getUsername() {
            return username;
        }

        public String getTime() {
            return time;
        }
    }
}
