/*
 * Receives a login result per platform; data is null on error or cancel.
 */
package com.wt.framework.social;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * @Desc 分享或登陆回调
 */
public interface SocialResultListener {

    public void onComplete(SHARE_MEDIA platform, Map<String, String> data);

}
