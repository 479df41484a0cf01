package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import lorrivo.main.weituo.com.yungouquanqiu.activity.GuideActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.WelcomeActivity;

import static org.junit.Assert.assertEquals;

public class AppStartTest extends ShopTestBase {

    @Test
    public void firstLaunchShowsGuideThenMain() {
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = start(GuideActivity.class, next);
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> main.mViewPager.getAdapter().getCount() == 5);
    }
}
