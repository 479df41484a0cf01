/*
 * Receives WeChat SDK callbacks and shows a payment result page. initBegin creates the SDK handle
 * with the app id registered in the Umeng PlatformConfig and feeds it the launching intent, and
 * onNewIntent does the same for an intent delivered to an existing instance. A successful payment
 * response fills the page with recharge or purchase text, chosen by a stored preference flag, and
 * sends broadcasts; a failed one closes the activity. The buttons move on to the goods list, the
 * records page or back.
 */
package lorrivo.main.weituo.com.yungouquanqiu.wxapi;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wt.framework.utils.SharedPreferencesUtils;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.activity.IndianaRecordsActivity;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;

/**
 * 充值    微信支付成功回调
 */
public class WXPayEntryActivity extends ActivityUtils implements IWXAPIEventHandler
{

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;


    @Override
    public int getContentView()
    {
        return R.layout.pay_result;
    }

    @Override
    public void initBegin()
    {
        super.initBegin();
        // The WEIXIN entry must already be registered as a PlatformConfig.Weixin, or this lookup
        // and cast fail.
        String appId = ((PlatformConfig.Weixin) PlatformConfig.configs.get(SHARE_MEDIA.WEIXIN)).appId;
        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void initViewData()
    {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest callback
        // rather than the first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req)
    {

    }

    @Override
    public void onResp(BaseResp resp)
    {
        /**
         * 这里是充值和购买商品回调
         */
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // 5: 微信支付回调
        if (resp.getType() == 5)
        {
            // errCode 0 means success, and any other code closes the page without showing a
            // result.
            if (resp.errCode == 0)
            {
                // A true flag means the payment was a recharge; false or an absent flag is treated
                // as a goods purchase.
                boolean isWeiXinRecharge = SharedPreferencesUtils.getBoolean("WeiXinRecharge");
                if (isWeiXinRecharge)
                {
                    //充值操作
                    getViewTv(R.id.actionbar_tv_name).setText("充值成功");
                    getViewTv(R.id.tv_state).setText("恭喜您，充值成功");
                    getViewTv(R.id.tv_sub_state).setText("已充值到您的帐号,谢谢惠顾~");
                }
                else
                {
                    //购物操作
                    getViewTv(R.id.actionbar_tv_name).setText("购买成功");
                    getViewTv(R.id.tv_state).setText("恭喜您，参与成功");
                    // Only purchases send the goods-clear broadcast.
                    sendBroad("BROAD_KEY_HOME_TAB_GOODS_CLEAR");
                }
                // Sent after every successful payment, recharge or purchase.
                sendBroad("BUNDLE_KEY_HOME_TAB_INDEX");
            }
            else{
                finish();
            }

        }
    }

    @Override
    public void initListener()
    {
        getView(R.id.pay_success_buy).setOnClickListener(this);
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.pay_success_select).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pay_success_buy:
                //tab切换到  商品
                skipAllWindow("全部商品");
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.pay_success_select:
                // The result page finishes before the records page starts, so going back from
                // records does not return here.
                finish();
                startWindow(IndianaRecordsActivity.class);
                break;
        }
    }
}
