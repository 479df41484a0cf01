/*
 * Stand-in for the Umeng share SDK's UMShareAPI (platform sign-in). No platform client
 * (WeChat, QQ, Weibo) is installed here, so sign-in reports an error, unless a test has called
 * setClientProfile: then the client is taken as present and answers with that profile.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI sInstance = new UMShareAPI();
    /** Profile of the present platform client; null when none is installed. */
    static Map<String, String> sClientProfile;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    /** For tests: makes every platform client present, answering sign-in with profile (null: none installed). */
    public static void setClientProfile(Map<String, String> profile) {
        sClientProfile = profile;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    private void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        // This answers before the call returns; the SDK answers later, once the platform client
        // hands back.
        if (sClientProfile == null) {
            listener.onError(platform, action, new IllegalStateException(platform + " client is not installed"));
        } else {
            listener.onComplete(platform, action, sClientProfile);
        }
    }

    /** Would pass a platform client's answer on; none is ever started here, so there is nothing to pass. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
