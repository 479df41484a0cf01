/* Stand-in for the Umeng share SDK's WXCallbackActivity: the screen the WeChat client returns to after a sign-in or share. No WeChat client exists here, so it has no answer to pass on and closes. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
