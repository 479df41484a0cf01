/* Stand-in for the Umeng share SDK's WBShareCallBackActivity: the screen the Weibo client returns to after a share. No Weibo client exists here, so it has no answer to pass on and closes. */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
