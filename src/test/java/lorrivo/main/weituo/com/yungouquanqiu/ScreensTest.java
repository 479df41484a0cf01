/*
 * Opens every activity that the package manager lists for the app through Robolectric, then steps
 * the main screen's pager through five tabs. Each activity gets the same intent, which carries
 * shopping id 1001 both as a long and as a string.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Every activity of the manifest opens with its resources (with a stored user), and so do the five tabs. */
public class ScreensTest extends ShopTestBase {

    /**
     * Class.forName fails the test for a listed name with no class, and asSubclass fails it for
     * one that is not an Activity. Each activity is driven through setup.
     */
    @Test
    public void everyScreenAndTabOpens() throws Exception {
        login("13800000001", "123456");
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent().putExtra("BUNDLE_KEY_SHOPPING_ID", 1001L).putExtra("BUNDLE_KEY_SD_SHOP_ID", "1001");
            assertNotNull(info.name, Robolectric.buildActivity(cls, intent).setup().get());
        }
        MainActivity main = start(MainActivity.class, new Intent());
        for (int tab = 0; tab < 5; tab++) {
            main.mViewPager.setCurrentItem(tab);
            assertEquals(tab, main.mViewPager.getCurrentItem());
            // The fragment list is indexed by tab number, so this expects one fragment per tab,
            // held in tab order.
            assertNotNull(main.getSupportFragmentManager().getFragments().get(tab).getView());
        }
    }
}
