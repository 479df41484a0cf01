/*
 * Adds nothing to its parent, so every behaviour comes from the inherited callback activity.
 */
package com.wt.framework.social.Sina;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {


}
