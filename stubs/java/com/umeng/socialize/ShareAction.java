/*
 * Stand-in for the Umeng share SDK's ShareAction: collects what to share and hands it to the
 * platform client; with no client installed the share reports an error, unless a test set a
 * client profile (UMShareAPI.setClientProfile), in which case it succeeds.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * This drops its argument; the SDK's ShareAction keeps it as content of the share.
     */
    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public void share() {
        if (UMShareAPI.sClientProfile == null) {
            mListener.onError(mPlatform, new IllegalStateException(mPlatform + " client is not installed"));
        } else {
            mListener.onResult(mPlatform);
        }
    }
}
