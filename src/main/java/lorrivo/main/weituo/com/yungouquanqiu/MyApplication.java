package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.umeng.socialize.PlatformConfig;
import com.wt.framework.pay.PayApplication;
import com.wt.framework.pay.alipay.PayCommonKey;
import com.wt.framework.utils.ApplicationUtils;

/**
 * The app's Application: local database, update URLs, payment and share platform settings.
 * The merchant's and platforms' keys are not part of the code, so their values stay empty.
 */
public class MyApplication extends PayApplication {

    /**
     * The cast holds only while ApplicationUtils holds this class's instance.
     */
    public static MyApplication getInstance() {
        return (MyApplication) ApplicationUtils.getInstance();
    }

    @Override
    public void onCreate() {
        // The base onCreate runs first. The cart database is then opened here, before any activity
        // can use it.
        super.onCreate();
        // 本地数据库（购物车）
        ActiveAndroid.initialize(this);
    }

    @Override
    public Context getApplicationConext() {
        return getApplicationContext();
    }

    @Override
    public String wtUpdatePathUrl() {
        return "http://shop.example/";
    }

    @Override
    public String wtUpdateAgentUrl() {
        return "http://api.example/?/mobile/ajax/update";
    }

    @Override
    public PayCommonKey getAliPayKey() {
        return new PayCommonKey("", "", "");
    }

    @Override
    public String aliPayNotifyUrl() {
        return "";
    }

    @Override
    public void initWeixin() {
        PlatformConfig.setWeixin("", "");
    }

    @Override
    public void initQQZone() {
        PlatformConfig.setQQZone("", "");
    }

    @Override
    public void initSinaWeibo() {
        PlatformConfig.setSinaWeibo("", "");
    }
}
