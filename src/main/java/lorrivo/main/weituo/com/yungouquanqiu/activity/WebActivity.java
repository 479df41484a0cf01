/*
 * Opens the URL passed in the starting Intent in a WebView, with the Intent's title, a back button
 * and a home button. initViewData shows a progress dialog, copies the saved login cookie into the
 * WebView cookie store for mall-host URLs and then loads the page. The dialog closes once loading
 * passes halfway. Each link tap inside the page is intercepted: product links open the native
 * detail screen, list links reload here, purchase-detail links are ignored and anything else goes
 * to startWeb.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.IConstantPool;

/**
 * WebView类
 *
 */
public class WebActivity extends ActivityUtils implements IConstantPool,
        View.OnClickListener {

    private WebView mWeb;//WebView控件属性
    private String TAG = WebActivity.class.getSimpleName();

    @Override
    public int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        /* 标题栏样式控件设置 */
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getView(R.id.actionbar_btn_right).setBackgroundResource(R.drawable.home_icon);
        getView(R.id.actionbar_btn_right).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText(getIntent().getStringExtra(
                "BUNDLE_KEY_Title"));
        getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initViewData() {
        String url = getIntent().getStringExtra("BUNDLE_KEY_Url");

        //显示进度条
        showProgressDialog("加载中...");

        // The cookies are written before initWebView loads the URL, so the first request already
        // carries them.
        syncCookie(this, url);
        initWebView(url);
    }

    /**
     * 设置标题栏按钮监听
     */
    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.actionbar_btn_right).setOnClickListener(this);
    }

    //获取相关用户Cookie，为连续登陆做准备
    private void syncCookie(Context context, String url) {
        // 获取 本地保存的用户数据
        LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
        // Only http or https URLs on the mall host get the cookies; for any other URL, or without
        // a saved user, nothing is written.
        if (loginData != null && isMallUrl(url)) {
            LoginData.CookieBean cookie = loginData.getCookie();

            // createInstance has to run before the CookieSyncManager.getInstance call below, and
            // sync then flushes the two cookies to storage.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();

            // Each setCookie call stores one name=value pair for the URL, so the page receives uid
            // and ushell as separate cookies.
            cookieManager.setCookie(url, "uid=" + cookie.getUid());
            cookieManager.setCookie(url, "ushell=" + cookie.getUshell());
            CookieSyncManager.getInstance().sync();
        }
    }

    private static boolean isMallUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "mall.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * 初始化WebView控件
     *
     * @param url
     */
    private void initWebView(String url) {

        Log.e(TAG, "initWebView " + url);

        mWeb = getView(R.id.webview);
        WebSettings webSettings = mWeb.getSettings();

        //设置WebView属性,能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);

        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);

        //加载需要显示的网页
        mWeb.loadUrl(url);

        //设置Web视图
        mWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100, so the dialog is dismissed on the first update
                // above 50, before the page finishes.
                if (newProgress > 50) {
                    dismissProgress();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A page title of up to 8 characters, or a null title, replaces the bar text;
                // longer titles keep the title from the Intent.
                if (title == null || title.length() <= 8) {
                    getViewTv(R.id.actionbar_tv_name).setText(title);
                }
            }
        });

        //设置WebViewClient处理各种View各种交互请求事件
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading " + url);
                // Every branch returns true, so a tapped link never loads directly in this
                // WebView; navigation happens only through the calls below.
                if (url.contains("http://mall.example/?/mobile/mobile/item/")
                        || url.contains("http://mall.example/?/mobile/mobile/dataserver/")) {
                    // Removing both prefixes leaves the trailing id; for example,
                    // .../mobile/item/123 gives "123". If the rest is not a number, nothing opens
                    // and the tap is swallowed.
                    String ids = url.replace(
                            "http://mall.example/?/mobile/mobile/item/", "")
                            .replace("http://mall.example/?/mobile/mobile/dataserver/", "");
                    if (StringUtils.isNumber(ids)) {
                        Intent intent = new Intent(WebActivity.this,
                                ProductDetailActivity.class);
                        intent.putExtra("BUNDLE_KEY_SHOPPING_ID", Long.valueOf(ids));
                        startActivity(intent);
                    }
                    return true;
                } else if (url.contains("http://mall.example/?/mobile/home/singlelist")) {
                    // Re-runs the whole setup on the same WebView, which loads the list page here
                    // and installs fresh clients.
                    initWebView(url);
                } else if (url.contains("buyDetail")) {
                    // 购买详情链接不做处理
                } else {
                    // 其它
                    startWeb("", url);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
            case R.id.actionbar_btn_right:
                startWindow(MainActivity.class);
                break;
            default:
        }
    }

}
