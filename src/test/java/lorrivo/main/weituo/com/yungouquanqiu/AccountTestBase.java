package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Activity;
import android.widget.TextView;

/** ShopTestBase with typing into a screen's field. */
public abstract class AccountTestBase extends ShopTestBase {

    /**
     * The view must be a TextView or a subclass of it, or the cast throws.
     */
    protected static void set(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
