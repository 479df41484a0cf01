/*
 * Drives the settings and help screen: it fills in the version label, verification status, image
 * cache size and push switch, then routes row taps through one onClick switch keyed by view id.
 * Most rows open another screen or a web page. The about row fetches an article, and the cache row
 * clears images on a worker thread. The Handler created in initBegin lets that worker thread hand
 * its result back. The QR dialog is kept in a field so it is built once and then reused.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.wt.framework.update.WtUpdateAgent;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.HintDialog;

import lorrivo.main.weituo.com.yungouquanqiu.MyApplication;
import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.HtmlBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;
import lorrivo.main.weituo.com.yungouquanqiu.widget.QrcodeDialog;

public class UserSettingsActivity extends ActivityUtils {
    private QrcodeDialog mQrcodeDialog;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * runs initBegin; runnables posted from the cache-clearing thread run on that thread.
     */
    private android.os.Handler mHandler;

    @Override
    public int getContentView() {
        return R.layout.activity_user_settings;
    }

    @Override
    public void initBegin() {
        super.initBegin();
        mHandler = new android.os.Handler();
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("设置帮助");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
        // Only the icon of the right action-bar button is set here; its visibility is left to the
        // layout's default.
        getView(R.id.actionbar_btn_right).setBackgroundResource(R.drawable.user_setting_saoyisao);
    }

    @Override
    public void initViewData() {
        // Appends 版本 to whatever getVersionName returns.
        getViewTv(R.id.more_tv_update).setText(String.format("%s版本", getVersionName()));

        LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        String mobile = loginData.getUserInfo().getMobile();
        // Only a non-empty mobile number switches the label to verified; otherwise the layout's
        // text stays. The same test in onClick decides whether the row opens the verification
        // screen.
        if (StringUtils.isNotEmpty(mobile)) {
            getViewTv(R.id.more_tv_authentication).setText("已认证");
        }

        getViewTv(R.id.user_setting_cache).setText(ImageLoaderUtils.getPicCacheSize());
        // Reflects the application-wide push flag; the checkbox listener in initListener writes
        // changes back to the same MyApplication instance.
        getViewCB(R.id.more_iv_push).setChecked(MyApplication.getInstance().isPushEnable());
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.actionbar_btn_right).setOnClickListener(this);

        getView(R.id.more_ll_password).setOnClickListener(this);
        getView(R.id.more_ll_telphone).setOnClickListener(this);
        getView(R.id.more_ll_question).setOnClickListener(this);
        getView(R.id.more_ll_about).setOnClickListener(this);
        getView(R.id.more_ll_suggess).setOnClickListener(this);
        getView(R.id.more_ll_notice).setOnClickListener(this);
        getView(R.id.more_ll_update).setOnClickListener(this);
        getView(R.id.more_ll_cache).setOnClickListener(this);
        getView(R.id.more_ll_authentication).setOnClickListener(this);

        // Each toggle calls enablePush or disablePush directly, so the switch and MyApplication
        // stay in step without a separate save step.
        getViewCB(R.id.more_iv_push).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyApplication.getInstance().enablePush();
                } else {
                    MyApplication.getInstance().disablePush();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_ll_password:
                startWindow(UserInfoPasswordActivity.class);
                break;
            case R.id.more_ll_authentication:
                // Reads the current user info again on each tap rather than using the values read
                // in initViewData.
                LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
                String mobile = loginData.getUserInfo().getMobile();
                if (StringUtils.isNotEmpty(mobile)) {
                    toast("手机号码已验证");
                } else {
                    startWindow(UserRegisterAuthenticationActivity.class);
                }
                break;
            case R.id.more_ll_notice:
                startWeb("最新公告", "http://mall.example/app/set/set-gonggao.html?nomune=1");
                break;
            case R.id.more_ll_question:
                startWeb("常见问题", "http://mall.example/app/set/set-problem.html?nomune=1");
                break;
            case R.id.more_ll_telphone:
                // ACTION_CALL places the call directly instead of opening the dialer, and it needs
                // the CALL_PHONE permission. The number is whatever text the telephone label
                // shows.
                Intent i = new Intent(Intent.ACTION_CALL);
                Uri uri = Uri.parse("tel:" + getViewTv(R.id.more_tv_telphonenumber).getText().toString());
                i.setData(uri);
                startActivity(i);
                break;
            case R.id.more_ll_about:
                // The progress dialog is dismissed at the start of onResponse; request failures go
                // to the activity itself, which is passed as the last argument.
                showProgressDialog("请稍等...");
                HttpService.mobileArticleLast(31, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        try {
                            HtmlBean htmlBean = new Gson().fromJson(response, HtmlBean.class);
                            // Only the content field of the parsed bean is used.
                            openRegisterProtocal(htmlBean.getContent());
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse 解析出错");
                            // An unparsable body is treated like a request failure by calling the
                            // activity's own error handler with a null error, so that handler must
                            // accept null.
                            onErrorResponse(null);
                        }
                    }
                }, this);
                break;
            case R.id.more_ll_suggess:
                startWindow(UserSettingsSuggestionActivity.class);
                break;
            case R.id.more_ll_update:
                WtUpdateAgent.update(this, false);
                break;
            case R.id.more_ll_cache:
                // Reads the size back from the label set in initViewData instead of recomputing
                // it, so the prompt shows exactly the figure the user sees.
                final String size = getViewTv(R.id.user_setting_cache).getText().toString();
                HintDialog.show(this, "提示", String.format("缓存大小为%s,确定要处理吗?", size), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog("正在清除...");
                        // Clearing runs off the main thread. View updates then go through
                        // mHandler, because Android views may only be changed on the thread that
                        // owns them.
                        new Thread() {
                            public void run() {
                                ImageLoaderUtils.clearPicCache();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                        // Recomputes the size after clearing so the label shows
                                        // what remains.
                                        getViewTv(R.id.user_setting_cache).setText(ImageLoaderUtils.getPicCacheSize());
                                    }
                                });
                            }
                        }.start();
                    }
                });
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.actionbar_btn_right:
                // Built lazily on the first tap and only re-shown afterwards, so one dialog
                // instance serves the activity; the activity is passed to it as both arguments.
                if (mQrcodeDialog == null) {
                    mQrcodeDialog = QrcodeDialog.show(this, this);
                } else {
                    mQrcodeDialog.show();
                }
                break;
            // Handles the save-image id, which no view registered in initListener carries; it only
            // shows a toast.
            case R.id.dialog_save_image:
                toast("保存并分享");
                break;
        }
    }
}
