package lorrivo.main.weituo.com.yungouquanqiu.bean;

/** Help-centre article; content is HTML. */
public class HtmlBean {
    /**
     * This holds markup, so showing it as plain text would show the tags.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
