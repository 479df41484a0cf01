/*
 * Serves as an abstract base for the app's fragments. It holds shared date formats and empty
 * resetPagerData and updatePagerData hooks that subclasses override; UserFragment overrides
 * resetPagerData. It opens WebActivity with the same title and URL extras as ActivityUtils. As a
 * Volley error listener it dismisses progress.
 */
package lorrivo.main.weituo.com.yungouquanqiu.utils;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wt.framework.utils.FragmentBaseUtils;

import java.text.SimpleDateFormat;

import lorrivo.main.weituo.com.yungouquanqiu.activity.WebActivity;

/**
 * Fragment utils
 */
public abstract class FragmentUtils extends FragmentBaseUtils implements IConstantPool, Response.ErrorListener {


    /**
     * Date format: yyyy-MM-dd HH:mm:ss.SSS
     */
    public SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Count down Date format: mm:ss:SS
     */
    public SimpleDateFormat mCountDownFormat = new SimpleDateFormat("mm:ss:SS");

    /**
     * An empty default, so only fragments that override it react.
     */
    public void resetPagerData() {

    }

    public void updatePagerData(Intent data) {

    }

    public void startWeb(String title, String url) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("BUNDLE_KEY_Title", title);
        intent.putExtra("BUNDLE_KEY_Url", url);
        startWindow(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // UserFragment calls this through super and then closes its refresh header.
        dismissProgress();
    }
}
