/* Stand-in for the Umeng push SDK's PushAgent: there is no push service here; it keeps only whether push is switched on. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent sInstance;
    private boolean mEnabled;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /** Would count an app start for push statistics; without a push service there is nothing to record. */
    public void onAppStart() {
    }
}
