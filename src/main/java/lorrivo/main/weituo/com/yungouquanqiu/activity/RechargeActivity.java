/*
 * Runs the recharge screen: the user picks one of five fixed amounts or types an amount into the
 * sixth field, picks WeChat or Alipay, and presses the recharge button to request an order from
 * the server. The chosen amount lives in mRechargeMoney, which the preset clicks, the custom-field
 * click and the text watcher all overwrite; the last writer wins. The order response is parsed
 * with Gson and handed to the inherited aliPay or wxPay call. The Alipay outcome comes back
 * through the listener registered in initEnd.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.wt.framework.pay.alipay.AliPayListener;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.ChargeType;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.RechargeAliBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.RechargeWxBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 充值
 */
public class RechargeActivity extends ActivityUtils {

    /**
     * Starts at 50, the same value the chongzhi_1 case sets; any value below 1 blocks the order in
     * onClick.
     */
    private int mRechargeMoney = 50; // 充值金额
    /**
     * The order matters: the index in this array is the position passed to updateRechargeMoney,
     * and index 5 is the editable custom-amount field.
     */
    private int[] mRechargeIds = new int[]{R.id.chongzhi_1, R.id.chongzhi_2, R.id.chongzhi_3, R.id.chongzhi_4, R.id.chongzhi_5, R.id.chongzhi_6};
    private LoginData mLoginData;
    /**
     * Starts as WxPay, so pressing recharge without tapping either check takes the WeChat branch;
     * updateChargeType runs only on taps, so the first check images come from the layout.
     */
    private ChargeType mChargeType = ChargeType.WxPay;

    @Override
    public int getContentView() {
        return R.layout.activity_recharge;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        // Read once here; the order requests later take the uid from this cached user.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("充值");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initEnd() {
        super.initEnd();
        // 支付宝监听
        setPayListener(new AliPayListener() {

            @Override
            public void setAliPaySuccess() {
                toast("充值成功.");
                windowRightOut();
            }

            @Override
            public void setAliPayError() {
            }

            @Override
            public void setAliPayIng() {
                toast("充值结果确认中");
            }
        });

    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.recharge_btn).setOnClickListener(this);
        getView(R.id.recharge_weixin_check).setOnClickListener(this);
        getView(R.id.recharge_alipay_check).setOnClickListener(this);
        getView(R.id.chongzhi_1).setOnClickListener(this);
        getView(R.id.chongzhi_2).setOnClickListener(this);
        getView(R.id.chongzhi_3).setOnClickListener(this);
        getView(R.id.chongzhi_4).setOnClickListener(this);
        getView(R.id.chongzhi_5).setOnClickListener(this);
        getView(R.id.chongzhi_6).setOnClickListener(this);
        // Keeps the custom field a normalized integer and mirrors it into the amount label on
        // every keystroke, without moving the selection highlight. Calling setText inside
        // onTextChanged fires this watcher again; the second pass sees text that is already
        // normalized, so it stops there.
        getViewEt(R.id.chongzhi_6).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.length() == 0) {
                    // Clearing the field becomes "0" with the cursor after it, so the amount is 0
                    // and recharge is refused until a real number is typed.
                    getViewEt(R.id.chongzhi_6).setText("0");
                    getViewEt(R.id.chongzhi_6).setSelection(1);
                    mRechargeMoney = 0;
                } else {
                    mRechargeMoney = Integer.valueOf(text);
                    String newText = String.valueOf(mRechargeMoney);
                    // A length change means parsing dropped leading zeros: "007" parses to 7 and
                    // is rewritten as "7" with the cursor at the end.
                    if (text.length() != newText.length()) {
                        getViewEt(R.id.chongzhi_6).setText(newText);
                        getViewEt(R.id.chongzhi_6).setSelection(newText.length());
                    }
                }
                getViewTv(R.id.recharge_money_amount).setText(String.format("充值金额：%d甜橙币", mRechargeMoney));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each preset case sets the amount first, then passes its index in mRechargeIds, so the
        // label shows the new amount and only that button gets the selected background.
        switch (view.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.chongzhi_1:// 50
                mRechargeMoney = 50;
                updateRechargeMoney(0);
                break;
            case R.id.chongzhi_2:// 100
                mRechargeMoney = 100;
                updateRechargeMoney(1);
                break;
            case R.id.chongzhi_3:// 200
                mRechargeMoney = 200;
                updateRechargeMoney(2);
                break;
            case R.id.chongzhi_4:// 500
                mRechargeMoney = 500;
                updateRechargeMoney(3);
                break;
            case R.id.chongzhi_5:// 1000
                mRechargeMoney = 1000;
                updateRechargeMoney(4);
                break;
            case R.id.chongzhi_6:// 自定义
                // Tapping the custom field adopts whatever it holds, with empty treated as 0 just
                // as the watcher does.
                String rechargeText = getViewEt(R.id.chongzhi_6).getText().toString();
                if (StringUtils.isEmpty(rechargeText)) {
                    rechargeText = "0";
                    getViewEt(R.id.chongzhi_6).setText("0");
                    getViewEt(R.id.chongzhi_6).setSelection(1);
                }
                // The setText("0") above has already fired the watcher, which set the amount to 0;
                // this line sets the same value again.
                mRechargeMoney = Integer.valueOf(rechargeText);
                updateRechargeMoney(5);
                break;

            case R.id.recharge_weixin_check:
                mChargeType = ChargeType.WxPay;
                updateChargeType();

                break;
            case R.id.recharge_alipay_check:
                mChargeType = ChargeType.Alipay;
                updateChargeType();
                break;

            case R.id.recharge_btn:

                // 判断充值金额
                if (mRechargeMoney < 1) {
                    toast("请输入正确的充值金额,谢谢!");
                } else {
                    if (mChargeType == ChargeType.Alipay) {
                        showProgressDialog("正在生成订单....");
                        // The uid comes from the user cached in initBegin.
                        String uid = mLoginData.getUserInfo().getUid();
                        // The activity itself is passed as the Volley error listener, so network
                        // failures go to its inherited onErrorResponse rather than to this
                        // callback.
                        HttpService.rechargeAli(uid, String.valueOf(mRechargeMoney), new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG, "onResponse " + response);
                                if (StringUtils.isNotEmpty(response)) {
                                    response = response.replaceAll("\r", "").replaceAll("\n", "");
                                }

                                // The dialog closes before parsing, so it goes away even when the
                                // body cannot be parsed.
                                dismissProgress();
                                // Gson returns null for an empty body, so a null bean fails on
                                // getMoney and lands in the catch together with malformed JSON and
                                // any exception from aliPay.
                                try {
                                    Gson gson = new Gson();
                                    RechargeAliBean rechargeAliBean = gson.fromJson(response, RechargeAliBean.class);
                                    // The amount handed to Alipay is the server's money field, not
                                    // mRechargeMoney.
                                    aliPay(String.valueOf(rechargeAliBean.getMoney()), rechargeAliBean.getOut_trade_no());
                                } catch (Exception e) {
                                    toast("支付宝充值失败,请稍后重试!");
                                    Log.e(TAG, "onResponse 解析出错");
                                }
                            }

                        }, this);
                    } else if (mChargeType == ChargeType.WxPay) {
                        showProgressDialog("正在生成订单....");
                        String uid = mLoginData.getUserInfo().getUid();
                        HttpService.rechargeWeiXin(uid, String.valueOf(mRechargeMoney), new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG, "onResponse " + response);
                                if (StringUtils.isNotEmpty(response)) {
                                    response = response.replaceAll("\r", "").replaceAll("\n", "");
                                }

                                dismissProgress();
                                try {
                                    // Set before parsing, so the flag is stored even when the
                                    // order cannot be parsed and wxPay is never called.
                                    SharedPreferencesUtils.setBoolean("WeiXinRecharge", true);
                                    Gson gson = new Gson();
                                    RechargeWxBean rechargeWxBean = gson.fromJson(response, RechargeWxBean.class);
                                    // Concatenation turns the timestamp into a string whatever its
                                    // numeric type.
                                    String timestamp = "" + rechargeWxBean.getTimestamp();
                                    wxPay(rechargeWxBean.getAppid(), rechargeWxBean.getPartnerid(), rechargeWxBean.getPrepayid(),
                                            rechargeWxBean.getNoncestr(), timestamp, rechargeWxBean.getSign());
                                } catch (Exception e) {
                                    toast("订单生成失败,请稍后重试！");
                                    Log.e(TAG, "onResponse 解析出错");
                                }
                            }

                        }, this);
                    } else {
                        // In this file mChargeType is only ever given WxPay or Alipay, so this
                        // branch is reached only if another ChargeType value is assigned
                        // elsewhere.
                        toast("开发中...");
                    }
                }
                break;

        }
    }

    /**
     * 根据充值金额选择状态显示
     *
     * @param position
     */
    private void updateRechargeMoney(int position) {
        getViewTv(R.id.recharge_money_amount).setText(String.format("充值金额：%d甜橙币", mRechargeMoney));
        // A position outside 0 to 5 leaves all six fields with the unselected background.
        for (int i = 0; i < mRechargeIds.length; i++) {
            if (i == position) {
                getView(mRechargeIds[i]).setBackgroundResource(R.drawable.czme);
            } else {
                getView(mRechargeIds[i]).setBackgroundResource(R.drawable.czmewxz);
            }
        }
    }

    private void updateChargeType() {
        // Exactly one of the two checks shows as checked; any type other than WxPay shows Alipay
        // checked.
        if (mChargeType == ChargeType.WxPay) {
            getViewIv(R.id.recharge_weixin_check).setBackgroundResource(R.drawable.cart_pay_balance_checked);
            getViewIv(R.id.recharge_alipay_check).setBackgroundResource(R.drawable.cart_pay_balance_unchecked);
        } else {
            getViewIv(R.id.recharge_weixin_check).setBackgroundResource(R.drawable.cart_pay_balance_unchecked);
            getViewIv(R.id.recharge_alipay_check).setBackgroundResource(R.drawable.cart_pay_balance_checked);
        }
    }
}
