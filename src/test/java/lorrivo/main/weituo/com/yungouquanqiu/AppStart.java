package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import lorrivo.main.weituo.com.yungouquanqiu.activity.GuideActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WelcomeActivity;

/**
 * The README's start command (mvn test -Dtest=AppStart): the stub server, then MyApplication with
 * WelcomeActivity, following the activities it opens and writing a PNG of each screen.
 * The first launch goes through the guide, the second launch straight to the main screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ShopTestBase {

    @Test
    public void start() throws Exception {
        launch("first");
        launch("second");
    }

    /**
     * Follows screens until no further activity is started. Run and step name the PNGs, for
     * example "first-1-WelcomeActivity", so the two launches don't overwrite each other.
     */
    private void launch(String run) throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        int step = 0;
        while (activity != null) {
            // 1100 ms of looper time lets a screen's timed moves pass before it is captured.
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            if (activity instanceof GuideActivity) {
                GuideActivity guide = (GuideActivity) activity;
                android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_vp);
                // No animation, so the last page with its start button is shown at once.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                ShadowLooper.idleMainLooper();
            }
            GridView goods = activity.findViewById(R.id.home_goods_list);
            if (goods != null) {
                // Waits for the goods so the home capture isn't empty, then gives layout another
                // second.
                waitFor(() -> goods.getAdapter().getCount() > 0);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            System.out.println("screen: " + snap(activity, run + "-" + (++step) + "-" + activity.getClass().getSimpleName()).getAbsolutePath());
            if (activity instanceof GuideActivity) {
                click(activity.findViewById(R.id.guide_startbtn));
            }
            // The loop ends when this gives null.
            activity = startNext();
        }
    }
}
