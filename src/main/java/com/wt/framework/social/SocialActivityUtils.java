/*
 * Base activity that adds Umeng sharing and social login. showShared keeps the content to share in
 * a field and opens a ShareDialog; each item click either calls shared for one platform or copies
 * the link to the clipboard. onSocialLogin stores the result listener and starts OAuth, after
 * which umAuthListener fetches the profile and passes it to that listener. onActivityResult
 * forwards results to UMShareAPI, which is created in onCreate and must exist before any share or
 * login call.
 */
package com.wt.framework.social;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wt.framework.social.bean.ShareOptionsBean;
import com.wt.framework.utils.ActivityBaseUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc Activity 基类
 */
public abstract class SocialActivityUtils extends ActivityBaseUtils {

    private UMShareAPI mShareAPI;
    private ShareDialog mShareDialog;
    private SocialResultListener mResultListener;
    /**
     * Read when an item is clicked, not when the dialog is built, so each showShared call's
     * options are the ones shared.
     */
    private ShareOptionsBean mShareOptions;//当前要分享的内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareAPI = UMShareAPI.get(this);
    }

    /**
     * show shared dialog
     * @param options 分享内容
     */
    public void showShared(final ShareOptionsBean options) {
        mShareOptions = options;

        // The first call builds the dialog, whose constructor already shows it; later calls only
        // show it again.
        if (mShareDialog == null) {
            mShareDialog=new ShareDialog(this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    String title = (String) item.get("Title");
                    // Dispatches on the grid item's text, so these strings must match
                    // ShareDialog's titles exactly; an unmatched title does nothing.
                    switch (title) {
                        case "微信好友": {
                            shared(SHARE_MEDIA.WEIXIN, mShareOptions);
                            break;
                        }
                        case "微信朋友圈": {
                            shared(SHARE_MEDIA.WEIXIN_CIRCLE, mShareOptions);
                            break;
                        }
                        case "QQ": {
                            shared(SHARE_MEDIA.QQ, mShareOptions);
                            break;
                        }
                        case "QQ空间": {
                            shared(SHARE_MEDIA.QZONE, mShareOptions);
                            break;
                        }
                        case "新浪微博": {
                            shared(SHARE_MEDIA.SINA, mShareOptions);
                            break;
                        }
                        case "复制链接": {
                            // The link goes to the clipboard as plain text labelled "text";
                            // nothing is sent to a platform.
                            String url = mShareOptions.url;
                            ClipboardManager myClipboard;
                            myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData myClip = ClipData.newPlainText("text", url);
                            myClipboard.setPrimaryClip(myClip);
                            toast("复制链接成功.");
                            break;
                        }
                    }
                }
            });
        } else {
            mShareDialog.show();
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e(TAG, "onResult 分享成功啦");
            toast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e(TAG, "onResult 分享失败啦");
            toast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e(TAG, "onResult 分享取消了");
        }
    };
    private UMAuthListener umAuthListener = new UMAuthListener() {

        // Flips on each completion from a platform other than WEIXIN or QQ: the first flip to true
        // fetches the profile, and the next flip back to false delivers the data.
        private boolean isLoginInfo;

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // WEIXIN and QQ are told apart by action: an authorize result leads to a profile
            // request through this same listener, and the profile result goes to mResultListener.
            if (SHARE_MEDIA.WEIXIN == platform || SHARE_MEDIA.QQ == platform) {
                if (action == UMAuthListener.ACTION_AUTHORIZE) {//授权成功后，获取用户信息
                    onSocialLoginInfo(platform);
                } else if (action == UMAuthListener.ACTION_GET_PROFILE) {
                    mResultListener.onComplete(platform, data);
                }
            } else {
                isLoginInfo = !isLoginInfo;
                if (isLoginInfo) {
                    onSocialLoginInfo(platform);
                } else {
                    mResultListener.onComplete(platform, data);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancels report null data; mResultListener must have been set by
            // onSocialLogin before any callback arrives.
            mResultListener.onComplete(platform, null);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            mResultListener.onComplete(platform, null);
        }
    };

    /**
     * @param options 分享内容
     */
    private void shared(SHARE_MEDIA platform, ShareOptionsBean options) {
        // options must be non-null; its image and url go to the ShareAction as they are, and
        // umShareListener shows the outcome as a toast.
        String title = options.title;
        String content = options.content;
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {//朋友圈标题与内容互换
            title = options.content;
            content = options.title;
        }
        new ShareAction(this).setPlatform(platform).setCallback(umShareListener)
                .withTitle(title)
                .withText(content)
                .withMedia(options.image)
                .withTargetUrl(options.url).share();
    }

    /**
     * login
     *
     * @param platform WEIXIN , QQ , SINA
     */
    public void onSocialLogin(SHARE_MEDIA platform, SocialResultListener resultListener) {
        mResultListener = resultListener;
        // The listener is stored before verification starts, since every auth callback reports to
        // it.
        mShareAPI.doOauthVerify(this, platform, umAuthListener);
    }

    /***
     * 获取第三方账号信息
     * @param platform WEIXIN
     */
    private void onSocialLoginInfo(SHARE_MEDIA platform) {
        // Uses umAuthListener again, so for WEIXIN and QQ its profile result comes back through
        // onComplete with ACTION_GET_PROFILE.
        mShareAPI.getPlatformInfo(this, platform, umAuthListener);
    }

    /**
     * 将回调结果交给友盟处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
