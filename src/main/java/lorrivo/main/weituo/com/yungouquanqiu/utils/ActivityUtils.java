/*
 * Serves as an abstract base for the app's activities, built on PayActivity. It provides shared
 * date formats, a helper that opens WebActivity with a title and URL, and a jump to MainActivity's
 * tab index 1 carrying a channel name. It also shows a register-protocol popup that is created
 * once and reused. As a Volley error listener it only dismisses progress, and subclasses can
 * extend that by calling super.
 */
package lorrivo.main.weituo.com.yungouquanqiu.utils;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wt.framework.pay.PayActivity;

import java.text.SimpleDateFormat;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WebActivity;
import lorrivo.main.weituo.com.yungouquanqiu.widget.PopupRegisterProtocal;

/**
 * Activity utils
 */
public abstract class ActivityUtils extends PayActivity implements IConstantPool, Response.ErrorListener, View.OnClickListener {

    // 注册协议
    public PopupRegisterProtocal mPopupRegisterProtocal;
    /**
     * Date format: yyyy-MM-dd HH:mm:ss.SSS
     */
    public SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Same pattern as mDateFormat, but without milliseconds.
     */
    public SimpleDateFormat mDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Count down Date format: mm:ss:SS
     */
    public SimpleDateFormat mCountDownFormat = new SimpleDateFormat("mm:ss:SS");

    public void startWeb(String title, String url) {
        // The extra keys "BUNDLE_KEY_Title" and "BUNDLE_KEY_Url" are the same ones
        // FragmentUtils.startWeb uses for WebActivity.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("BUNDLE_KEY_Title", title);
        intent.putExtra("BUNDLE_KEY_Url", url);
        startWindow(intent);
    }

    /**
     * 跳转到全部商品
     */
    public void skipAllWindow(String channelName) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("BUNDLE_KEY_HOME_TAB_ID", 1);
        intent.putExtra("BROAD_KEY_ALL_Channel_Name", channelName);
        startActivity(intent);
    }

    /**
     * 打开注册协议
     */
    public void openRegisterProtocal(final String html) {
        // The first call builds the popup with the HTML. Later calls reload the HTML into the same
        // instance.
        if (mPopupRegisterProtocal == null) {
            mPopupRegisterProtocal = new PopupRegisterProtocal(this, html);
        } else {
            mPopupRegisterProtocal.loadHtmlData(html);
        }
        // The popup is anchored to the view R.id.main, so the calling activity's layout has to
        // contain that id.
        mPopupRegisterProtocal.showAtLocation((View) getView(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
    }
}
