/* Stand-in for the Umeng push SDK's UmengRegistrar: with no push service the device is never registered, so its token is empty. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
