/*
 * Shows the locally stored cart (read and written through ActiveUtils) in a ListView whose footer
 * holds the payment check boxes and points field, plus a horizontal RecyclerView of LikeBean items
 * fetched with HttpService. Quantity changes from the +/- buttons, the end-remain button or typing
 * in a row's EditText all update the TabIndexChildBean in mContentData and the store through
 * mUtils.updateNumber, then call updatePrice to redraw totals. Checkout builds a goods JSON string
 * with parseGoods and posts it with HttpService.sendPaySubmit. A {"state":0} reply goes to
 * paySuccess; any other reply goes to MainActivity.wxPay or aliPay, chosen by mChargeType. initEnd
 * relies on mUtils from initBegin and on the views from initView, and EditTextThread reaches the
 * UI only by posting to mHandler.
 */
package lorrivo.main.weituo.com.yungouquanqiu.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.pay.PayActivity;
import com.wt.framework.pay.alipay.AliPayListener;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.HintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.adapter.RecyclerViewAdapter;
import lorrivo.main.weituo.com.yungouquanqiu.bean.ChargeType;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LikeBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.RechargeAliBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.RechargeWxBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;
import lorrivo.main.weituo.com.yungouquanqiu.empty.MyOnFocusChangeListener;
import lorrivo.main.weituo.com.yungouquanqiu.empty.MyTextWatcher;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActiveUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.FragmentUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

/**
 * 类描述： 购物车
 */
public class CartFragment extends FragmentUtils implements View.OnClickListener {
    private String TAG = CartFragment.class.getSimpleName();

    private TextView mTvTitle;
    private LinearLayout mEmptyCart;
    private TextView mTvBalance;
    private TextView mTvCartPayGiftCnt;
    private ListView mCartList;
    private CheckBox mPayGift;
    private CheckBox mPayAccount;
    private CheckBox mPayWeixin;
    private CheckBox mPayJingdong;
    private CheckBox mPayAlipay;
    private View mCartTitleArea;
    private TextView mCartTitleTip;
    private RecyclerView mRecyclerView;
    private ActiveUtils mUtils;
    /**
     * Maps a list position to the quantity EditText that getView last built for it, so
     * ContentAdapter.onClick can write the new count into the matching field.
     */
    private HashMap<Integer, EditText> mTextHashMap = new HashMap<>();
    /**
     * Keeps the watcher created for each EditText so getView can detach it before rewriting the
     * field's text and attach the same instance again afterwards.
     */
    private HashMap<EditText, MyTextWatcher> mWatcherHashMap = new HashMap<>();
    private ContentAdapter mContentAdapter;
    private List<TabIndexChildBean> mContentData = new ArrayList<>();
    private List<LikeBean> mLikeData = new ArrayList<>();
    private RecyclerViewAdapter mRecyclerAdapter;
    private LoginData mLoginData;
    private Handler mHandler;
    /**
     * Volatile because onDestroy sets it on the UI thread while EditTextThread reads it in its
     * polling loop.
     */
    private volatile boolean closeThread;
    private EditText mEtPayGiftCnt;
    /**
     * Last quantity field that gained focus; mHandler clears its focus when it receives
     * Message_Clear_Focus.
     */
    private EditText mCurrentEditText;
    private final int Message_Clear_Focus = 100;
    /**
     * Starts as OtherPay; the WxPay and Alipay check boxes change it, and onClick uses it to pick
     * the account value and the way the reply is handled.
     */
    private ChargeType mChargeType = ChargeType.OtherPay;

    @Override
    public int getContentView() {
        return R.layout.fragment_cart;
    }

    @Override
    public void initBegin() {
        // mUtils is the cart store; getCartList, paySuccess and every quantity change go through
        // it.
        mUtils = new ActiveUtils(MainActivity.getInstance());
        // The no-argument Handler binds to the looper of the thread that runs initBegin, so
        // clearFocus runs there and not on EditTextThread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Message_Clear_Focus:
                        if (mCurrentEditText != null) {
                            mCurrentEditText.clearFocus();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void initView() {
        mTvTitle = getView(R.id.actionbar_tv_name);
        mEmptyCart = getView(R.id.ll_empty_cart);
        mRecyclerView = getView(R.id.recyclerview_horizontal);
        mCartList = getView(R.id.cart_list);
        mCartTitleArea = getView(R.id.cart_title_area);
        mCartTitleTip = getView(R.id.cart_title_tip);
        mTvTitle.setText("购物车");
        // 猜你喜欢
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = new RecyclerViewAdapter(getContext(),mLikeData);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The footer holds the payment controls, so their views are looked up on footView rather
        // than through getView; it is added before the adapter is set.
        View footView = View.inflate(getContext(), R.layout.view_home_cart_foot, null);
        mCartList.addFooterView(footView);

        mTvBalance = (TextView) footView.findViewById(R.id.cart_pay_account_cnt);
        mTvCartPayGiftCnt = (TextView) footView.findViewById(R.id.cart_pay_gift_cnt);
        mEtPayGiftCnt = (EditText) footView.findViewById(R.id.et_pay_gift_cnt);
        mPayGift = (CheckBox) footView.findViewById(R.id.cart_pay_gift_check);
        mPayAccount = (CheckBox) footView.findViewById(R.id.cart_pay_account_check);
        mPayWeixin = (CheckBox) footView.findViewById(R.id.cart_pay_weixin);
        mPayJingdong = (CheckBox) footView.findViewById(R.id.cart_pay_jingdong);
        mPayAlipay = (CheckBox) footView.findViewById(R.id.cart_pay_alipay);
        mContentAdapter = new ContentAdapter(mContentData);
        mCartList.setAdapter(mContentAdapter);
        // Caps the typed points at the user's score. For example, with score "500" and 800 typed,
        // the field is reset to "500" and a toast is shown; the reset fires onTextChanged again
        // with 500, which is not above 500, so it stops there.
        mEtPayGiftCnt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (StringUtils.isNotEmpty(text)) {
                    // mLoginData must already be set by initViewData when the user types here.
                    long points = Long.parseLong(text);
                    String score = mLoginData.getUserInfo().getScore();
                    if (StringUtils.isNotEmpty(score)) {
                        long maxScore = Long.parseLong(score);
                        if (points > maxScore) {
                            mEtPayGiftCnt.setText(String.valueOf(maxScore));
                            toast("可使用积分最大值为：" + maxScore);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initViewData() {
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initListener() {
        getView(R.id.no_goods_but).setOnClickListener(this);
        getView(R.id.cart_title_btn).setOnClickListener(this);
        // The three third-party boxes act like a radio group: checking one unchecks the other two,
        // and those unchecks fire their own listeners.
        mPayWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mChargeType = ChargeType.WxPay;
                    mPayJingdong.setChecked(false);
                    mPayAlipay.setChecked(false);
                } else if (mPayAlipay.isChecked()) {
                    // 不需要调整充值方式
                } else {
                    mChargeType = ChargeType.OtherPay;
                }
            }
        });
        // This box never sets mChargeType itself. Checking it while WxPay is checked unchecks
        // WxPay, whose listener finds Alipay unchecked and sets OtherPay, so a Jingdong choice is
        // sent as OtherPay.
        mPayJingdong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPayWeixin.setChecked(false);
                    mPayAlipay.setChecked(false);
                }
            }
        });
        mPayAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mChargeType = ChargeType.Alipay;
                    mPayWeixin.setChecked(false);
                    mPayJingdong.setChecked(false);
                } else if (mPayWeixin.isChecked()) {
                    // 不需要调整充值方式
                } else {
                    mChargeType = ChargeType.OtherPay;
                }
            }
        });
    }

    @Override
    public void initEnd() {
        // Starts the focus-polling thread, which runs until onDestroy sets closeThread.
        new EditTextThread().start();
        getCartList();
        getLikeList();
        // The host activity must be a PayActivity; the pay reply handling also casts it to
        // MainActivity.
        PayActivity pac = (PayActivity) getActivity();
        pac.setPayListener(new AliPayListener() {
            @Override
            public void setAliPaySuccess() {
                // A confirmed Alipay result ends the same way as a {"state":0} reply from the
                // server.
                paySuccess();
            }

            @Override
            public void setAliPayIng() {
                toast("购买结果确认中");
            }

            @Override
            public void setAliPayError() {

            }
        });
    }

    @Override
    public void resetPagerData() {
        // Rereads the cached login, then fetches fresh user info from the server and reloads the
        // cart from the store.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        getUserInfo();
        getCartList();
    }

    @Override
    public void updatePagerData(Intent data) {

    }

    /**
     * Setting closeThread ends the EditTextThread loop within one 300 ms sleep.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeThread = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_goods_but:
                // Broadcasts a tab-switch request carrying tab id 1 to whoever listens for
                // BUNDLE_KEY_HOME_TAB_INDEX.
                Intent data = new Intent("BUNDLE_KEY_HOME_TAB_INDEX");
                data.putExtra("BUNDLE_KEY_HOME_TAB_ID", 1);
                getActivity().sendBroadcast(data);
                break;
            case R.id.cart_title_btn:
                int total = getTotal();
                // The balance check blocks only when no third-party method is chosen. For example,
                // a total of 150 with money "100.0" stops with a toast under OtherPay but goes on
                // under WxPay.
                double money = Double.valueOf(mLoginData.getUserInfo().getMoney());
                if (money < total && (mChargeType == ChargeType.OtherPay)) {
                    toast("余额不足，请使用第三方支付！");
                    break;
                }
                showProgressDialog("正在结算....");
                String uid = mLoginData.getUserInfo().getUid();
                String account;
                // The account code sent is "10" for WxPay, "" for OtherPay and "11" for the
                // remaining type, Alipay.
                if (mChargeType == ChargeType.WxPay) {
                    account = "10";
                } else if (mChargeType == ChargeType.OtherPay) {
                    account = "";
                } else {
                    account = "11";
                }
                String payGiftCnt = mEtPayGiftCnt.getText().toString();
                // Points are checked only when the points box is ticked. An empty field becomes
                // "0", fails the points < 1 test and shows the error toast; when the box is not
                // ticked, the raw field text is sent unchecked.
                if ((mPayGift.isChecked())) {
                    if (StringUtils.isEmpty(payGiftCnt)) {
                        payGiftCnt = "0";
                    }
                    long points = Long.parseLong(payGiftCnt);
                    // Because the input is parsed as a long, a value such as 3000000000 can be
                    // compared against Integer.MAX_VALUE and rejected here.
                    if (points < 1 || points > Integer.MAX_VALUE) {
                        dismissProgress();
                        toast("输入积分有误,请重新输入！");
                        break;
                    }
                }
                // Sends uid, the goods JSON, whether the balance box is ticked, the account code,
                // the points flag and the points text.
                HttpService.sendPaySubmit(uid, parseGoods(), mPayAccount.isChecked(), account, mPayGift.isChecked(), payGiftCnt, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Dropping CR and LF lets the exact comparison with {"state":0} below
                        // match a reply that ends in a line break.
                        String response = s.replaceAll("\r", "").replaceAll("\n", "");
                        dismissProgress();
                        try {
                            if (response.contains("购物车里商品已经卖完或已下架")) {
                                toast("购物车里商品已经卖完或已下架");
                            } else {
                                // Only this exact text counts as a finished payment; any other
                                // reply is treated as a third-party payment order.
                                if ("{\"state\":0}".equals(response)) {
                                    paySuccess();
                                } else {
                                    MainActivity act = (MainActivity) getActivity();
                                    if (mChargeType == ChargeType.WxPay) {
                                        SharedPreferencesUtils.setBoolean("WeiXinRecharge", false);
                                        // The reply is parsed into RechargeWxBean, and its
                                        // timestamp is turned into a String for wxPay.
                                        RechargeWxBean bean = new Gson().fromJson(response, RechargeWxBean.class);
                                        act.wxPay(bean.getAppid(), bean.getPartnerid(),
                                                bean.getPrepayid(), bean.getNoncestr(),
                                                "" + bean.getTimestamp(), bean.getSign());
                                    } else if (mChargeType == ChargeType.Alipay) {
                                        RechargeAliBean rechargeAliBean = new Gson().fromJson(response, RechargeAliBean.class);
                                        act.aliPay(String.valueOf(rechargeAliBean.getMoney()), rechargeAliBean.getOut_trade_no());
                                    } else {
                                        // Under OtherPay, a reply other than {"state":0} only
                                        // shows this toast.
                                        toast("暂不支持");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; the progress dialog was already
                            // dismissed above.
                            Log.e(TAG, "onResponse 解析出错");
                        }
                    }
                }, this);
                break;
        }
    }

    private void paySuccess() {
        toast("结算成功");
        // For rows whose pos is "1", saves "ids,count" under Purchase_SHARED_DATA. For example,
        // getPurchaseNumber 7 and sum 3 give 10 - 7 + 3 = 6, so "ids,6" is saved.
        List<String> purchaseList = new ArrayList<>();
        for (int i = 0; i < mContentData.size(); i++) {
            TabIndexChildBean bean = mContentData.get(i);
            if ("1".equals(bean.getPos())) {
                int purchaseNumber = 10 - mUtils.getPurchaseNumber(bean) + bean.getSum();
                purchaseList.add(bean.getIds() + "," + purchaseNumber);
            }
        }
        SharedPreferencesUtils.saveStringArray("Purchase_SHARED_DATA", purchaseList);
        // Empties the store and the in-memory list, redraws the empty cart, then refreshes balance
        // and score from the server.
        mUtils.delete();
        mContentData.clear();
        mContentAdapter.notifyDataSetChanged();
        updatePrice();
        getUserInfo();
    }

    //{"8088":{"num":4,"shenyu":52,"money":100},"8046":{"num":52,"shenyu":52,"money":100}}
    private String parseGoods() {
        // Builds the object by hand: each bean adds "\"ids\":{...}," and the last comma is cut off
        // at the end. Two beans give {"8088":{...},"8046":{...}}. With no beans, "{" loses its
        // only character and the result is just "}".
        String result = "{";
        for (int i = 0; i < mContentData.size(); i++) {
            TabIndexChildBean bean = mContentData.get(i);
            JSONObject object = null;
            String goods;
            try {
                object = new JSONObject();
                object.put("num", bean.getSum());
                object.put("shenyu", Long.valueOf(bean.getShenyurenshu()));
                // money is the integer part of yunjiage, so "12.9" is sent as 12.
                object.put("money", Double.valueOf(bean.getYunjiage()).intValue());
                goods = "\"" + bean.getIds() + "\":" + object.toString() + ",";
                result += goods;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // 截取尾部","
        return result.substring(0, result.length() - 1) + "}";
    }

    /**
     * 获取您也可能喜欢列表
     */
    private void getLikeList() {
        // The reply must be a JSON array of LikeBean.
        HttpService.getLikeList(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissProgress();
                try {
                    TypeToken<List<LikeBean>> type = new TypeToken<List<LikeBean>>() {
                    };
                    List<LikeBean> list = new Gson().fromJson(s, type.getType());
                    // The list is refilled in place because mRecyclerAdapter was built around this
                    // same list object; assigning a new list would leave the adapter showing the
                    // old one.
                    mLikeData.clear();
                    mLikeData.addAll(list);
                    mRecyclerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        }, this);
    }

    /**
     * 读取本地购物车列表
     */
    private void getCartList() {
        // Reloads from the store each time; a null or empty result leaves the list empty, and
        // updatePrice then shows the empty-cart view.
        mContentData.clear();
        List<TabIndexChildBean> list = mUtils.select();
        if (list != null && list.size() > 0) {
            mContentData.addAll(list);
        }
        showLvShowDataAdapter();
        updatePrice();
    }

    private void showLvShowDataAdapter() {
        mContentAdapter.notifyDataSetChanged();
        updatePrice();
    }

    /**
     * Adds sum times the integer part of yunjiage for each item. For example, sum 3 with "1.50"
     * adds 3, and sum 2 with "10" adds 20, for a total of 23.
     */
    private int getTotal() {
        int total = 0;
        for (TabIndexChildBean item : mContentData) {
            Double yunjiage = Double.valueOf(item.getYunjiage());
            total += item.getSum() * yunjiage.intValue();
        }
        return total;
    }

    /**
     * 更新价格显示
     */
    private void updatePrice() {
        // An empty cart hides the list and the title area and shows mEmptyCart instead.
        if (mContentData.size() > 0) {
            mCartList.setVisibility(View.VISIBLE);
            mCartTitleArea.setVisibility(View.VISIBLE);
            mEmptyCart.setVisibility(View.GONE);
        } else {
            mCartList.setVisibility(View.GONE);
            mCartTitleArea.setVisibility(View.GONE);
            mEmptyCart.setVisibility(View.VISIBLE);
        }
        int total = getTotal();

        StringBuffer sb = new StringBuffer("共" + mContentData.size() + "件 总计:");
        // index1 and index2 mark the start and end of the total, so only the number is red. For
        // example, 2 items at 35 give "共2件 总计:35甜橙币" with "35" in red.
        int index1 = sb.length();
        sb.append("" + total);
        int index2 = sb.length();
        sb.append("甜橙币");

        SpannableString result = new SpannableString(sb.toString());
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), index1, index2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCartTitleTip.setText(result);

        // The balance and score texts are left unchanged until a login is cached.
        if (mLoginData != null) {
            mTvCartPayGiftCnt.setText(String.format("(可用积分：%s)", mLoginData.getUserInfo().getScore()));
            mTvBalance.setText(String.format("(帐号余额：%s甜橙币)", mLoginData.getUserInfo().getMoney()));
        }
    }

    /**
     * 刷新用户信息
     */
    private void getUserInfo() {
        // With no cached login, no request is made.
        if (mLoginData != null) {
            String uid = mLoginData.getUserInfo().getUid();
            HttpService.getInformation(uid, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    dismissProgress();
                    try {
                        JSONObject object = new JSONObject(s);
                        // Takes the "userInfo" object from the reply, stores it in mLoginData,
                        // saves it as the current user and redraws the balance and score.
                        LoginData.UserInfoBean userInfoBean = new Gson().fromJson(object.getJSONObject("userInfo").toString(), LoginData.UserInfoBean.class);
                        mLoginData.setUserInfo(userInfoBean);
                        SharedPreferencesUtils.setCurrentUserInfo(mLoginData);
                        updatePrice();
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                    dismissProgress();
                }
            }, this);
        }
    }

    /**
     * Backs the cart ListView with mContentData, which is the same list that mData holds.
     */
    private class ContentAdapter extends CommonAdapter implements View.OnClickListener {
        /**
         * Set just before the watcher rewrites its own field, so the afterTextChanged call caused
         * by that setText is skipped once. It is one flag shared by every row.
         */
        private boolean isAutoEt;

        public ContentAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TabIndexChildBean bean = (TabIndexChildBean) mData.get(position);

            // A new ViewHolder is built on every call instead of reusing convertView.
            ViewHolder holder = new ViewHolder(getContext(), R.layout.view_cart_list_item);

            // Rows whose pos is "1" have their quantity field, +/- buttons and end-remain button
            // disabled.
            if ("1".equals(bean.getPos())) {
                holder.getView(R.id.cart_cnt_value).setEnabled(false);
                holder.getView(R.id.cart_cnt_add).setEnabled(false);
                holder.getView(R.id.cart_cnt_sub).setEnabled(false);
                holder.getView(R.id.cart_end_remain).setEnabled(false);
            } else {
                holder.getView(R.id.cart_cnt_value).setEnabled(true);
                holder.getView(R.id.cart_cnt_add).setEnabled(true);
                holder.getView(R.id.cart_cnt_sub).setEnabled(true);
                holder.getView(R.id.cart_end_remain).setEnabled(true);
            }

            final EditText etNumber = (EditText) holder.getView(R.id.cart_cnt_value);
            MyTextWatcher watcher = mWatcherHashMap.get(etNumber);
            if (watcher != null) {
                etNumber.removeTextChangedListener(watcher);
            } else {
                // Handles text typed into a row's quantity field. The position and bean are fixed
                // when the watcher is first created for this EditText.
                watcher = new MyTextWatcher(etNumber, position, bean) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (isAutoEt) {
                            isAutoEt = false;
                        } else if (s.toString().length() == 0) {
                            TabIndexChildBean info = bean;
                            isAutoEt = true;
                            editText.setText("0");
                            editText.setSelection(1);
                            info.setSum(1);
                            mUtils.updateNumber(info, 1);
                            updatePrice();
                            Log.e(TAG, "updatePrice " + this.position);
                        } else if (this.position<mData.size()){
                            TabIndexChildBean info = (TabIndexChildBean) mData.get(this.position);
                            int markVal = Integer.valueOf(s.toString());
                            int maxVal = Integer.valueOf(info.getShenyurenshu());
                            if ("1".equals(info.getPos())) {
                                maxVal = mUtils.getPurchaseNumber(bean);
                            }
                            if (markVal > maxVal) {
                                String value = String.valueOf(maxVal);
                                isAutoEt = true;
                                editText.setText(value);
                                editText.setSelection(editText.getText().length());
                                bean.setSum(maxVal);
                                mUtils.updateNumber(bean, maxVal);
                            } else {
                                String value = String.valueOf(markVal);
                                // Leading zeros are removed from the field: "007" parses to 7, and
                                // since "7" is shorter than the typed text the field is rewritten
                                // as "7".
                                if (value.length() != s.toString().length()) {
                                    isAutoEt = true;
                                    editText.setText(value);
                                    editText.setSelection(value.length());
                                }
                                bean.setSum(markVal);
                                mUtils.updateNumber(bean, markVal);
                            }
                            updatePrice();
                            Log.e(TAG, "updatePrice " + this.position);
                        }
                    }
                };
                mWatcherHashMap.put(etNumber, watcher);
            }
            // The watcher was removed above and is only added again after setText, so writing
            // bean.getSum() into the field is not taken as a user edit.
            etNumber.setText(String.valueOf(bean.getSum()));
            etNumber.clearFocus();
            etNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            etNumber.addTextChangedListener(watcher);
            // The field that gains focus is recorded so that EditTextThread can clear its focus
            // when the soft keyboard state changes.
            etNumber.setOnFocusChangeListener(new MyOnFocusChangeListener(etNumber, position) {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mCurrentEditText = etNumber;
                    } else {
                        // 失去焦点且仍可见时，数量为0则恢复为1
                        if (mCartList.getFirstVisiblePosition() <= position && mCartList.getLastVisiblePosition() >= position) {
                            String s = etNumber.getText().toString();
                            if (s == null || "0".equals(s)) {
                                etNumber.setText("1");
                            }
                        }
                    }
                }
            });

            // The &nbsp; entities are stripped before the title is shown.
            String title = bean.getTitle().replace("&nbsp;", "");
            ((TextView) holder.getView(R.id.cart_title)).setText(title);
            ((TextView) holder.getView(R.id.cart_desc1)).setText(getDesc(bean.getZongrenshu(), bean.getShenyurenshu()));
            // The image URL is a fixed prefix joined with bean.getThumb().
            ImageLoaderUtils.loaderDefaultPic(String.format("%s%s%s", "http://shop.example/", "statics/uploads/", bean.getThumb()), (ImageView) holder.getView(R.id.cart_image));
            // Each clickable view carries its row position as a tag, which ContentAdapter.onClick
            // reads to find the bean and the EditText.
            holder.getView(R.id.cart_title).setTag(position);
            holder.getView(R.id.cart_title).setOnClickListener(this);
            holder.getView(R.id.cart_cnt_add).setTag(position);
            holder.getView(R.id.cart_cnt_add).setOnClickListener(this);
            holder.getView(R.id.cart_cnt_sub).setTag(position);
            holder.getView(R.id.cart_cnt_sub).setOnClickListener(this);
            holder.getView(R.id.cart_delete).setTag(position);
            holder.getView(R.id.cart_delete).setOnClickListener(this);
            holder.getView(R.id.cart_end_remain).setTag(position);
            holder.getView(R.id.cart_end_remain).setOnClickListener(this);
            // Replaces the entry for this position, so onClick always writes into the field built
            // most recently for that row.
            mTextHashMap.put(position, etNumber);
            return holder.getConvertView();
        }

        /**
         * Builds "总需{total}人次,剩余{surplus}人次" with only the surplus number in red. For example, 100
         * and 52 give "总需100人次,剩余52人次" with "52" in red.
         */
        private SpannableString getDesc(String total, String surplus) {
            StringBuffer sb = new StringBuffer("总需" + total + "人次,剩余");
            int index1 = sb.length();
            sb.append(surplus);
            int index2 = sb.length();
            sb.append("人次");
            SpannableString ss = new SpannableString(sb.toString());
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), index1, index2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }

        @Override
        public void onClick(View v) {
            // The tag set in getView gives the row; the bean comes from mContentData and the field
            // from mTextHashMap.
            final Integer position = (Integer) v.getTag();
            final TabIndexChildBean bean = mContentData.get(position);
            EditText editText = mTextHashMap.get(position);

            switch (v.getId()) {
                case R.id.cart_cnt_sub:
                    int currentSum = bean.getSum();
                    currentSum -= 1;
                    // The count never drops below 1: at sum 1 the decrement gives 0 and nothing
                    // changes.
                    if (currentSum != 0) {
                        bean.setSum(currentSum);
                        mUtils.updateNumber(bean, currentSum);
                        // setText also fires the row's watcher, which reads back the same value,
                        // finds it within limits and stores it again.
                        editText.setText(String.valueOf(currentSum));
                        updatePrice();
                    }
                    break;
                case R.id.cart_title:
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(bean.getIds()));
                    startWindow(intent);
                    break;
                case R.id.cart_delete:
                    HintDialog.show(getContext(), getResources().getString(R.string.app_name), "是否删除当前记录？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only after the dialog is confirmed. It deletes the row by ids
                            // in the store and then reloads the whole list from the store.
                            mUtils.delete(bean.getIds());
                            mContentData.remove(bean);
                            getCartList();
                        }
                    });
                    break;
                case R.id.cart_cnt_add:
                    int shenyurenshu = Integer.valueOf(bean.getShenyurenshu());
                    int sum = bean.getSum();
                    sum = sum + 1;
                    // The count may rise only up to shenyurenshu. For example, at sum 52 with
                    // shenyurenshu "52" the new value 53 is ignored; pos "1" rows are also held to
                    // getPurchaseNumber, with a toast when it is reached.
                    if (sum <= shenyurenshu) {
                        if ("1".equals(bean.getPos())) {
                            int purchaseNumber = mUtils.getPurchaseNumber(bean);
                            if (sum > purchaseNumber) {
                                toast("已达限购数量,无法继续购买,谢谢您的支持！");
                                break;
                            }
                        }
                        bean.setSum(sum);
                        mUtils.updateNumber(bean, sum);
                        editText.setText(String.valueOf(sum));
                        updatePrice();
                    }
                    break;
                case R.id.cart_end_remain:
                    // Sets the count straight to the maximum: shenyurenshu, or getPurchaseNumber
                    // for pos "1" rows.
                    int maxSum = Integer.valueOf(bean.getShenyurenshu());
                    if ("1".equals(bean.getPos())) {
                        maxSum = mUtils.getPurchaseNumber(bean);
                    }
                    bean.setSum(maxSum);
                    mUtils.updateNumber(bean, maxSum);
                    editText.setText(String.valueOf(maxSum));
                    updatePrice();
                    break;
            }
        }
    }

    /**
     * 软键盘收起后清除当前输入框焦点
     */
    private class EditTextThread extends Thread {
        /**
         * True after a poll that saw SOFT_INPUT_STATE_UNSPECIFIED, so one clear-focus message is
         * sent when the mode first changes away from it.
         */
        private boolean isActive;

        @Override
        public void run() {
            super.run();
            while (!closeThread) {
                // Reads the window's softInputMode from this background thread every 300 ms.
                int softInputMode = getActivity().getWindow().getAttributes().softInputMode;
                if (softInputMode == android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    isActive = true;
                } else if (isActive) {
                    // Views must not be touched from this thread, so focus clearing is posted to
                    // mHandler.
                    mHandler.sendEmptyMessage(Message_Clear_Focus);
                    isActive = false;
                }
                try {
                    // The 300 ms sleep sets the polling rate and how long the loop can keep
                    // running after closeThread is set.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
