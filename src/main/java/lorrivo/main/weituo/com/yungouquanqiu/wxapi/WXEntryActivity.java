package lorrivo.main.weituo.com.yungouquanqiu.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信友盟分享回调
 *
 */

public class WXEntryActivity extends WXCallbackActivity
{

}
