/* Stand-in for the Umeng share SDK's PlatformConfig: the app ids/keys each platform was set up with, by platform. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    public static Map<SHARE_MEDIA, Platform> configs = new HashMap<>();

    public interface Platform {
    }

    public static class Weixin implements Platform {
        public String appId;
        public String appSecret;
    }

    public static class QQZone implements Platform {
        public String appId;
        public String appKey;
    }

    public static class SinaWeibo implements Platform {
        public String appKey;
        public String appSecret;
    }

    public static void setWeixin(String appId, String appSecret) {
        Weixin weixin = new Weixin();
        weixin.appId = appId;
        weixin.appSecret = appSecret;
        configs.put(SHARE_MEDIA.WEIXIN, weixin);
        configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, weixin);
    }

    public static void setQQZone(String appId, String appKey) {
        QQZone qzone = new QQZone();
        qzone.appId = appId;
        qzone.appKey = appKey;
        configs.put(SHARE_MEDIA.QQ, qzone);
        configs.put(SHARE_MEDIA.QZONE, qzone);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        SinaWeibo sina = new SinaWeibo();
        sina.appKey = appKey;
        sina.appSecret = appSecret;
        configs.put(SHARE_MEDIA.SINA, sina);
    }
}
