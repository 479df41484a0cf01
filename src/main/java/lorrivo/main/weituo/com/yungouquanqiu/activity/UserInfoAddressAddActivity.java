/*
 * Lets the user add a new delivery address, or edit, set as default or delete an existing one. The
 * intent flag BUNDLE_KEY_EDIT_ADDRESS chooses the mode. In edit mode initData copies a serialized
 * address bean into the form, mId and the region fields. In add mode those fields stay empty until
 * the city picker fills them. onClick routes save to addAddress, or in edit mode to
 * setDefaultAddress or updateAddress depending on isDefault, and setDefaultAddress chains into
 * updateAddress on success. Every request carries the uid from the stored login data and counts
 * only the exact reply {"state":0} as success.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.PopupCityListWindow;

import kankan.wheel.widget.WheelCityListener;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.AddressInfoBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class UserInfoAddressAddActivity extends ActivityUtils {

    /**
     * Created on the first tap of the area row and reused afterwards, so its listener keeps
     * writing into the same region fields.
     */
    private PopupCityListWindow mPopupSelectWindow;
    /**
     * Whether the edited address is to be the default: it starts true in edit mode when the bean's
     * flag is "N" and is flipped by the checkbox icon. Only the edit branch of save reads it,
     * where true sends setDefaultAddress before updateAddress.
     */
    private boolean isDefault;
    /**
     * The four region fields are filled from the edited bean or from the city picker and are sent
     * unchanged on save. Adding without picking a region is refused on save.
     */
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mZipCode;

    /**
     * Id of the edited address, set only from the bean in edit mode; the update, set-default and
     * delete requests send it.
     */
    private String mId;

    private LoginData mLoginData;

    @Override
    public int getContentView() {
        return R.layout.activity_user_info_address_add;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        // Cached current user; every request below takes its uid from here.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getView(R.id.actionbar_btn_right).setBackgroundResource(R.drawable.home_icon);
        getView(R.id.actionbar_btn_right).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("收货地址");
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // The same extra is read again in onClick to pick the save path.
        boolean editTag = getIntent().getBooleanExtra("BUNDLE_KEY_EDIT_ADDRESS", false);
        if (editTag) {
            AddressInfoBean.AddresslistBean bean = (AddressInfoBean.AddresslistBean) getIntent().getSerializableExtra("BUNDLE_KEY_EDIT_ADDRESS_BEAN");
            // A flag of "N" marks the bean as default on this screen: the checkbox icon starts
            // checked and the lluser_add_address_default row is hidden.
            if ("N".equals(bean.getDefaultX())) {//是默认地址
                isDefault = true;
                getViewIv(R.id.user_add_address_default).setImageResource(R.drawable.cart_pay_balance_checked);
                getView(R.id.lluser_add_address_default).setVisibility(View.GONE);


            } else {
                // Any other flag shows the user_add_linear section, which add mode hides.
                getView(R.id.user_add_linear).setVisibility(View.VISIBLE);
            }

            getViewEt(R.id.user_add_address_name).setText(bean.getShouhuoren());

            // Region values are copied as they are, so an unchanged region is sent back on save
            // without opening the picker.
            mId = bean.getId();
            mProvince = bean.getSheng();
            mCity = bean.getShi();
            mDistrict = bean.getXian();
            mZipCode = bean.getYoubian();

            // Province and city can be the same string. For example, "A", "A", "B" is shown as
            // "AB". As with the picker, only the shown text drops the city; mCity is sent on save.
            String city = mCity;
            if (mProvince.equals(mCity)) city = "";
            String address = mProvince + city + mDistrict;
            ((TextView) getView(R.id.user_add_address_tv_area)).setText(address);

            getViewEt(R.id.user_add_address_info).setText(bean.getJiedao());
            getViewEt(R.id.user_add_address_telephone).setText(bean.getMobile());

            getViewEt(R.id.user_add_address_alipay).setText(bean.getZhifubao());
            getViewEt(R.id.user_add_address_alipay_name).setText(bean.getZhifubaoname());
            getViewEt(R.id.user_add_address_qq).setText(bean.getQq());

        } else {
            getView(R.id.user_add_linear).setVisibility(View.GONE);
        }


    }

    @Override
    public void initListener() {
        // All six clickable views share this activity as their listener; onClick dispatches on the
        // view id.
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.actionbar_btn_right).setOnClickListener(this);
        getView(R.id.user_add_address_area).setOnClickListener(this);
        getView(R.id.user_add_address_save).setOnClickListener(this);
        getView(R.id.user_add_address_default).setOnClickListener(this);
        getView(R.id.user_add_address_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_add_address_area:
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so it does not cover the wheel popup.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (mPopupSelectWindow == null) {
                    // The listener stores the raw picker values first and only then blanks the
                    // local city for display. For "A", "A", "B", mCity stays "A" while the label
                    // reads "AB".
                    mPopupSelectWindow = new PopupCityListWindow(this, new WheelCityListener() {
                        @Override
                        public void setResult(String province, String city, String district, String zipCode) {
                            mProvince = province;
                            mCity = city;
                            mDistrict = district;
                            mZipCode = zipCode;
                            if (province.equals(city)) city = "";
                            getViewTv(R.id.user_add_address_tv_area).setText(province + city + district);
                        }
                    });
                }
                // Shown anchored at the bottom centre of the main layout each time the row is
                // tapped.
                mPopupSelectWindow.showAtLocation((View) getView(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.user_add_address_save:
                // In edit mode with isDefault true, the server is first asked to make mId the
                // default, and updateAddress then runs from that success callback. Add mode always
                // goes to addAddress, whatever isDefault holds.
                boolean editTag = getIntent().getBooleanExtra("BUNDLE_KEY_EDIT_ADDRESS", false);
                if (editTag) {
                    if (isDefault) {
                        setDefaultAddress();
                    } else {
                        updateAddress();
                    }

                } else {
                    addAddress();
                }

                break;
            case R.id.user_add_address_default:
                // Flips the flag and swaps the icon to match; nothing is sent until save.
                isDefault = isDefault ? false : true;
                if (isDefault) {
                    getViewIv(R.id.user_add_address_default).setImageResource(R.drawable.cart_pay_balance_checked);
                } else {
                    getViewIv(R.id.user_add_address_default).setImageResource(R.drawable.cart_pay_balance_unchecked);
                }
                break;
            case R.id.user_add_address_delete:
                deleteAddress();
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.actionbar_btn_right:
                startWindow(MainActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the detail address, then the receiver, then the mobile number, then the region. The
     * first failed check shows a toast and no request is sent.
     */
    private void addAddress() {
        String uid = mLoginData.getUserInfo().getUid();

        String addressInfo = getViewEt(R.id.user_add_address_info).getText().toString();
        String addressName = getViewEt(R.id.user_add_address_name).getText().toString();
        String mobile = getViewEt(R.id.user_add_address_telephone).getText().toString();

        String alipay = getViewEt(R.id.user_add_address_alipay).getText().toString();
        String alipayName = getViewEt(R.id.user_add_address_alipay_name).getText().toString();
        String qq = getViewEt(R.id.user_add_address_qq).getText().toString();

        if (StringUtils.isEmpty(addressInfo)) {
            toast("详情地址不能为空,请重新输入!");
        } else if (StringUtils.isEmpty(addressName)) {
            toast("收货人不能为空,请重新输入!");
        } else if (!StringUtils.isMobile(mobile)) {
            toast("手机号码有误,请重新输入!");
        } else if (StringUtils.isEmpty(mProvince)) {
            toast("所在地区不能为空,请选择!");
        } else {
            showProgressDialog("请稍等...");
            // The alipay, alipay name and QQ values are sent without checks, empty strings
            // included. mCity, mDistrict and mZipCode go as last set by the picker.
            HttpService.addUserAddress(uid, mProvince, mCity, mDistrict, addressInfo, mZipCode, addressName, alipay, alipayName, qq, mobile, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    try {

                        // Success needs the reply to match this text exactly. Any other body,
                        // including the same JSON with extra fields or spaces, shows the failure
                        // toast.
                        if ("{\"state\":0}".equals(response)) {
                            toast("保存并使用成功!");
                            windowRightOut();
                        } else {
                            toast("保存失败,请稍后重试!");
                        }
                        Log.e(TAG, "onResponse " + response);
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                }
            }, this);
        }
    }

    /**
     * Runs the first three checks of addAddress but no region check, and sends only uid and mId.
     * On success it hands over to updateAddress, which re-reads and re-checks the form before
     * saving its fields.
     */
    private void setDefaultAddress() {
        String uid = mLoginData.getUserInfo().getUid();

        String addressInfo = getViewEt(R.id.user_add_address_info).getText().toString();
        String addressName = getViewEt(R.id.user_add_address_name).getText().toString();
        String mobile = getViewEt(R.id.user_add_address_telephone).getText().toString();


        if (StringUtils.isEmpty(addressInfo)) {
            toast("详情地址不能为空,请重新输入!");
        } else if (StringUtils.isEmpty(addressName)) {
            toast("收货人不能为空,请重新输入!");
        } else if (!StringUtils.isMobile(mobile)) {
            toast("手机号码有误,请重新输入!");
        } else {
            showProgressDialog("请稍等...");
            HttpService.setDefaultAddress(uid, mId, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed here, and updateAddress opens a new one for the
                    // second request.
                    dismissProgress();
                    try {

                        if ("{\"state\":0}".equals(response)) {
                            updateAddress();
                        } else {
                            toast("设置默认地址失败,请稍后重试!");
                        }
                        Log.e(TAG, "onResponse " + response);
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                }
            }, this);
        }
    }

    /**
     * Uses the same three checks as setDefaultAddress. The region is not checked here; in edit
     * mode the region fields hold the bean's values unless the picker replaced them. It sends the
     * whole form with mId and exits on an exact success reply.
     */
    private void updateAddress() {
        String uid = mLoginData.getUserInfo().getUid();

        String addressInfo = getViewEt(R.id.user_add_address_info).getText().toString();
        String addressName = getViewEt(R.id.user_add_address_name).getText().toString();
        String mobile = getViewEt(R.id.user_add_address_telephone).getText().toString();

        String alipay = getViewEt(R.id.user_add_address_alipay).getText().toString();
        String alipayName = getViewEt(R.id.user_add_address_alipay_name).getText().toString();
        String qq = getViewEt(R.id.user_add_address_qq).getText().toString();

        if (StringUtils.isEmpty(addressInfo)) {
            toast("详情地址不能为空,请重新输入!");
        } else if (StringUtils.isEmpty(addressName)) {
            toast("收货人不能为空,请重新输入!");
        } else if (!StringUtils.isMobile(mobile)) {
            toast("手机号码有误,请重新输入!");
        } else {
            showProgressDialog("请稍等...");
            // Argument order differs from addUserAddress: mobile comes before the alipay and QQ
            // values here, and after them there.
            HttpService.UpdateAddress(uid, mId, mProvince, mCity, mDistrict, addressInfo, mZipCode, addressName, mobile, alipay, alipayName, qq, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    try {

                        if ("{\"state\":0}".equals(response)) {
                            toast("保存并使用成功!");
                            windowRightOut();
                        } else {
                            toast("保存失败,请稍后重试!");
                        }
                        Log.e(TAG, "onResponse " + response);
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse 解析出错");
                    }
                }
            }, this);
        }
    }

    /**
     * Sends uid and mId straight away, with no confirmation step and no form checks.
     */
    private void deleteAddress() {
        String uid = mLoginData.getUserInfo().getUid();
        showProgressDialog("正在删除...");
        HttpService.DeleteAddress(uid, mId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                try {
                    if ("{\"state\":0}".equals(response)) {
                        toast("删除成功");
                        windowRightOut();
                    } else {
                        toast("删除失败");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onResponse 解析出错");
                }
            }
        }, this);
    }
}
