/* Stand-in for the Umeng share SDK's PlatformConfig: the platforms set up, by platform; only WeChat's app id is kept. */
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
    }

    public static class QQZone implements Platform {
    }

    public static class SinaWeibo implements Platform {
    }

    public static void setWeixin(String appId, String appSecret) {
        Weixin weixin = new Weixin();
        weixin.appId = appId;
        configs.put(SHARE_MEDIA.WEIXIN, weixin);
        configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, weixin);
    }

    /**
     * Both setQQZone and setSinaWeibo drop their keys, unlike the Umeng SDK, whose platform
     * configs store them.
     */
    public static void setQQZone(String appId, String appKey) {
        QQZone qzone = new QQZone();
        configs.put(SHARE_MEDIA.QQ, qzone);
        configs.put(SHARE_MEDIA.QZONE, qzone);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        configs.put(SHARE_MEDIA.SINA, new SinaWeibo());
    }
}
