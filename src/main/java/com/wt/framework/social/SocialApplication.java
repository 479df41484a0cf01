/*
 * Base Application that sets up Umeng push in onCreate and then runs the three subclass-supplied
 * platform initializers. The push on/off state lives in shared preferences under one key and
 * defaults to enabled when unset. initPush applies the stored state at startup, while enablePush
 * and disablePush save a new state and change the agent only when it differs.
 */
package com.wt.framework.social;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.wt.framework.utils.ApplicationUtils;
import com.wt.framework.utils.SharedPreferencesUtils;

/**
 * @Desc social Application 基类
 */
public abstract class SocialApplication extends ApplicationUtils {
    private String Shared_Preferences_PUSH = "Shared_Preferences_PUSH";

    @Override
    public void onCreate() {
        super.onCreate();
        initPush();
        initWeixin();
        initQQZone();
        initSinaWeibo();
    }

    /**
     * weixin initialization
     */
    public abstract void initWeixin();

    /**
     * qq zone initialization
     */
    public abstract void initQQZone();

    /**
     * sina weibo initialization
     */
    public abstract void initSinaWeibo();

    /**
     * @return 获取umeng token
     */
    public String getDeviceToken() {
        return UmengRegistrar.getRegistrationId(this.getApplicationConext());
    }

    /**
     * push initialization
     */
    public void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        // A missing value counts as true, so push is on for a fresh install.
        boolean isEnable = SharedPreferencesUtils.getBoolean(Shared_Preferences_PUSH, true);
        if (isEnable) {
            pushAgent.enable();
        } else {
            pushAgent.disable();
        }
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * @return push is enable
     */
    public boolean isPushEnable() {
        return SharedPreferencesUtils.getBoolean(Shared_Preferences_PUSH, true);
    }

    /**
     * enable push
     */
    public void enablePush() {
        SharedPreferencesUtils.setBoolean(Shared_Preferences_PUSH, true);//save push state
        PushAgent pushAgent = PushAgent.getInstance(this);
        // The state is saved even when the agent is already enabled; only the agent call is
        // skipped.
        if (!pushAgent.isEnabled()) {
            pushAgent.enable();
        }
    }

    /**
     * disable push
     */
    public void disablePush() {
        SharedPreferencesUtils.setBoolean(Shared_Preferences_PUSH, false);//save push state
        PushAgent pushAgent = PushAgent.getInstance(this);
        if (pushAgent.isEnabled()) {
            pushAgent.disable();
        }
    }


}
