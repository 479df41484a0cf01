/*
 * Shows the signed-in user's profile from the locally stored login data and redraws it on every
 * resume. It also fetches the address list so one address can be shown in its row. Clicks open the
 * nickname, phone-authentication and address screens, a photo-source popup, or a logout
 * confirmation. A bitmap delivered to setCameraResult is uploaded, and the activity's own
 * onResponse handles the reply by saving the new image URL back into the stored login data.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.ImageOptionsUtils;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.HintDialog;

import java.util.List;

import org.json.JSONObject;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.AddressInfoBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;
import lorrivo.main.weituo.com.yungouquanqiu.widget.PopupSelectCameraWindow;

/**
 * The activity is itself a Volley string listener, and its onResponse treats every reply as an
 * avatar-upload result, so it is passed only to the upload call; the address list uses its own
 * anonymous listener.
 */
public class UserInfoActivity extends ActivityUtils implements Response.Listener<String> {
    /**
     * Reloaded from storage on every initViewData; setCameraResult reads the uid from it, so it
     * must have been loaded before an upload starts.
     */
    private LoginData mLoginData;
    /**
     * Built on the first avatar tap and then reused; the gallery, camera and cancel click cases
     * all dismiss it.
     */
    private PopupSelectCameraWindow mPopupSelectCameraWindow;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on the nickname, phone or address screens show
        // when the user comes back.
        initViewData();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView() {
        Button btnLeft=getView(R.id.actionbar_btn_left);
        btnLeft.setBackgroundResource(R.drawable.actionbar_btn_left);
        btnLeft.setVisibility(View.VISIBLE);
        TextView tvTitle = getView(R.id.actionbar_tv_name);
        tvTitle.setText("个人中心");
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViewData() {
        // When nothing is stored, or it has no user info, no view is filled and no address request
        // is sent.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        if (mLoginData != null) {
            LoginData.UserInfoBean userInfo = mLoginData.getUserInfo();
            if (userInfo != null) {
                String username = userInfo.getUsername();
                String mobile = userInfo.getMobile();
                String email = userInfo.getEmail();
                // The nickname falls back in order: username, then the mobile passed through
                // encryptionPhone, then the email even if that is empty. With an empty username
                // and a mobile set, the second branch is used.
                if (StringUtils.isNotEmpty(username)) {
                    getViewTv(R.id.user_nickName).setText(String.format("昵称：%s", username));
                } else if (StringUtils.isNotEmpty(mobile)) {
                    getViewTv(R.id.user_nickName).setText(String.format("昵称：%s", encryptionPhone(mobile)));
                } else {
                    getViewTv(R.id.user_nickName).setText(String.format("昵称：%s", email));
                }
                // The phone row gets a click listener only when no mobile is stored; that click
                // opens the authentication screen. Once a mobile exists, this method sets no
                // listener on the row.
                if (StringUtils.isEmpty(mobile)) {
                    getViewTv(R.id.user_info_telephone_tv).setText("未认证");
                    getView(R.id.user_info_telephone_iv).setVisibility(View.VISIBLE);
                    getView(R.id.user_info_telephone).setOnClickListener(this);
                } else {
                    getViewTv(R.id.user_info_telephone_tv).setText(encryptionPhone(mobile));
                }
                ImageLoaderUtils.loaderDefaultPic(userInfo.getImg(), getViewIv(R.id.user_icon));

                String uid = mLoginData.getUserInfo().getUid();
                // The dialog is shown before the request; the address listener dismisses it.
                showProgressDialog("请稍等...");
                HttpService.getAddressList(uid, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissProgress();
                        try {
                            Gson gson = new Gson();
                            AddressInfoBean addressInfoBean = gson.fromJson(s, AddressInfoBean.class);
                            List<AddressInfoBean.AddresslistBean> list = addressInfoBean.getAddresslist();
                            // Only the first entry flagged "N" is shown, and the loop stops there.
                            // If no entry matches, the address text shows its layout value.
                            getViewTv(R.id.user_info_address_tv).setText("管理收货地址");
                            for (int i = 0; i < list.size(); i++) {
                                String defaultX = list.get(i).getDefaultX();
                                if ("N".equals(defaultX)) {
                                    String sheng = list.get(i).getSheng();
                                    String shi = list.get(i).getShi();
                                    String xian = list.get(i).getXian();
                                    // When province and city are the same, the city is dropped so
                                    // the name is not repeated; for example "A","A","B" with
                                    // street "C" gives "ABC".
                                    if (sheng.equals(shi)) {
                                        shi = "";
                                    }
                                    String address = sheng + shi + xian + list.get(i).getJiedao();
                                    getViewTv(R.id.user_info_address_tv).setText(address);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // A reply that fails to parse, or that has no address list, ends here;
                            // the row keeps whatever text was set before the failure.
                            Log.e(TAG, "onResponse 解析出错");
                        }
                        dismissProgress();
                    }

                }, this);
            }
        }
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.user_info_image).setOnClickListener(this);
        getView(R.id.user_info_nickname).setOnClickListener(this);
        getView(R.id.user_info_address).setOnClickListener(this);
        getView(R.id.user_info_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This one handler serves both the page rows and the buttons inside the photo-source
        // popup.
        switch (v.getId()) {
            case R.id.user_info_image:
                if (mPopupSelectCameraWindow == null) {
                    mPopupSelectCameraWindow = new PopupSelectCameraWindow(this, this);
                }
                mPopupSelectCameraWindow.showAtLocation((View) getView(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.user_info_nickname:
                startWindow(UserInfoNicknameActivity.class);
                break;
            case R.id.user_info_telephone:
                startWindow(UserRegisterAuthenticationActivity.class);
                break;
            case R.id.user_info_address:
                startWindow(UserInfoAddressActivity.class);
                break;
            case R.id.user_info_quit:
                // Logout asks for confirmation first; on confirm, the stored user is cleared and
                // the main screen is opened.
                HintDialog.show(this, getResources().getString(R.string.app_name), "确定退出当前帐号？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferencesUtils.clearCurrentUserInfo();
                        startWindow(MainActivity.class);
                    }
                });
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.mypersonalhome_userbgselect_gallery:
                // Each popup choice dismisses the popup before starting the album or camera flow.
                mPopupSelectCameraWindow.dismiss();
                startUpAlbum();
                break;
            case R.id.mypersonalhome_userbgselect_camera:
                mPopupSelectCameraWindow.dismiss();
                startCamera();
                break;
            case R.id.mypersonalhome_userbgselect_cancel:
                mPopupSelectCameraWindow.dismiss();
                break;

        }
    }

    @Override
    public void setCameraResult(Bitmap bit) {
        // A null bitmap is ignored; otherwise it is encoded with bitmapToString and sent with the
        // uid, and the reply goes to onResponse below.
        if (bit != null) {
            showProgressDialog("正在上传...");
            HttpService.uploadIcon(mLoginData.getUserInfo().getUid(), ImageOptionsUtils.bitmapToString(bit), this, this);
        }
    }

    @Override
    public void onResponse(String response) {
        dismissProgress();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A state of "1" means failure; any other value is used as the uploaded file's name.
            // For example, state "a.jpg" gives the fixed base plus "statics/uploads/a.jpg".
            String state = jsonObject.getString("state");
            if ("1".equals(state)) {
                toast("上传失败");
            } else {
                toast("上传成功");
                String url = String.format("%s%s%s", "http://shop.example/", "statics/uploads/", state);
                // The stored login is read again, changed and saved back, so the next onResume
                // shows the new picture; the icon is also loaded at once.
                LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
                loginData.getUserInfo().setImg(url);
                SharedPreferencesUtils.setCurrentUserInfo(loginData);
                ImageLoaderUtils.loaderDefaultPic(url, getViewIv(R.id.user_icon));
            }
        } catch (Exception e) {
            // Replies that are not JSON, or that have no "state" field, end here without a toast.
            e.printStackTrace();
            Log.e("error", "onResponse 解析数据异常.");
        }
    }
}
