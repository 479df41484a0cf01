/*
 * Lets the logged-in user change the nickname. The confirm button sends the entered text with the
 * stored user's uid. On an exact {"state":0} reply, the new name is written into the cached login
 * data, stored back through SharedPreferencesUtils, and the screen exits. An empty entry only
 * shows a toast and sends nothing.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class UserInfoNicknameActivity extends ActivityUtils{

    private LoginData mLoginData;

    @Override
    public int getContentView() {
        return R.layout.activity_user_info_nickname;
    }

    @Override
    public void initData() {
        // Loaded here, read by onClick for the uid, and updated in place on success.
        mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("修改昵称");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.user_update_name_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_update_name_next:
                // Declared final so the anonymous listener can still read it when the reply
                // arrives.
                final String updateName = getViewEt(R.id.user_update_name).getText().toString();
                if (StringUtils.isEmpty(updateName)){
                    toast("请输入昵称");
                    return;
                }
                showProgressDialog("请稍等...");
                HttpService.updateUserName(mLoginData.getUserInfo().getUid(),updateName, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG,"onResponse " + response);
                        dismissProgress();
                        try {
                            if ("{\"state\":0}".equals(response)) {
                                toast("修改昵称成功");
                                // The local copy changes only after the server accepts the name,
                                // and is then stored back with setCurrentUserInfo.
                                mLoginData.getUserInfo().setUsername(updateName);
                                SharedPreferencesUtils.setCurrentUserInfo(mLoginData);
                                windowRightOut();
                            }else{
                                // Any other reply, including success text that is not an exact
                                // match, leaves the cached name unchanged.
                                toast("修改昵称失败");
                            }
                        }catch (Exception e){
                            Log.e(TAG,"onResponse 解析出错");
                        }
                    }
                },this);
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
        }
    }
}
