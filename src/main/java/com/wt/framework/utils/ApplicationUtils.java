package com.wt.framework.utils;

import android.app.Application;
import android.content.Context;

/**
 * <br/>
 * <br/>
 * 功能 <br/>
 * 1.应用初始化 <br/>
 * 路径 <br/>
 * 2.应用路径设置 <br/>
 * <br/>
 *
 */
public abstract class ApplicationUtils extends Application {

    /**
     * 应用上下文
     *
     * @return
     */
    public abstract Context getApplicationConext();

    /**
     * 存储卡路径，子类重写
     *
     * @return
     */
    public abstract String wtUpdatePathUrl();

    /**
     * 自动更新网址，子类重写
     *
     * @return
     */
    public abstract String wtUpdateAgentUrl();

    /**
     * Set in onCreate. getInstance returns null before the Application has been created.
     */
    private static ApplicationUtils sInstance;

    public static ApplicationUtils getInstance() {
        return sInstance;
    }

    /**
     * sInstance is assigned before the utilities are initialised, so they can reach getInstance
     * during init.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // 初始化SharedPreferences
        SharedPreferencesUtils.init(getApplicationConext());
        // 初始化图片
        ImageOptionsUtils.init(getApplicationConext());
        // 初始化图片加载
        ImageLoaderUtils.init(getApplicationConext());

        // Each utility receives the subclass's getApplicationConext(), which must not return null
        // here.
        VolleyUtils.init(getApplicationConext());
    }
}
