/*
 * Holds the title, text, link and image of one share as public mutable fields, all set once
 * through the constructor.
 */
package com.wt.framework.social.bean;

import com.umeng.socialize.media.UMImage;

public class ShareOptionsBean {

    public String title;
    public String content;
    public String url;
    public UMImage image;

    public ShareOptionsBean(String title, String content, String url, UMImage image) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.image = image;
    }
}
