/*
 * Holds one shared order with its comments: shaidan reuses every ShareBean field and adds three
 * more, benqicangyu is a single text value, and huifu lists the comments.
 */
package lorrivo.main.weituo.com.yungouquanqiu.bean;

import java.util.List;

/** A shared order with its comments (huifu). */
public class ShareDetailBean {
    private ShaidanBean shaidan;
    private String benqicangyu;
    /**
     * Stays null unless set; check it before iterating.
     */
    private List<HuifuBean> huifu;

    public ShaidanBean getShaidan() {
        return shaidan;
    }

    public String getBenqicangyu() {
        return benqicangyu;
    }

    public List<HuifuBean> getHuifu() {
        return huifu;
    }

    /**
     * The private ShareBean fields are reached through the inherited getters; only these three are
     * declared here.
     */
    public static class ShaidanBean extends ShareBean {
        private String q_user_code;
        private String q_end_time;
        private String sd_title;

        public String getQ_user_code() {
            return q_user_code;
        }

        public String getQ_end_time() {
            return q_end_time;
        }

        public String getSd_title() {
            return sd_title;
        }
    }

    public static class HuifuBean {
        private String username;
        private String sdhf_img;
        private String sdhf_content;
        /**
         * Kept as raw text; nothing here parses it.
         */
        private String sdhf_time;

        public String getUsername() {
            return username;
        }

        public String getSdhf_img() {
            return sdhf_img;
        }

        public String getSdhf_content() {
            return sdhf_content;
        }

        public String getSdhf_time() {
            return sdhf_time;
        }
    }
}
