package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;

import static org.junit.Assert.assertTrue;

/** Helpers of the browse tests: the main screen's pages, pulls and taps as a finger makes them, the draw clock. */
public abstract class BrowseBase extends ShopTestBase {

    /**
     * Built with an explicit intent. setup runs create, start and resume.
     */
    protected static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /**
     * Returns the first fragment of that type the manager holds, or fails the test.
     */
    protected static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls + " not in the pager");
    }

    /** Lets the 100 ms that ends a refresh pass, as between two things a user does. */
    protected static void settle() {
        // 200 ms is twice the 100 ms, so a refresh has surely ended.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Runs what the user does and returns the activity it asked to start (null if none). */
    protected static Intent starts(Runnable action) {
        // Drains activities started earlier, so the return belongs to this action. The empty body
        // is intended.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        action.run();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent clickStarts(View view) {
        return starts(() -> click(view));
    }

    /** A finger drag of 300 px on the view: down at its top (up == false) or up at its end. */
    protected static void pull(PullToRefreshBase<?> view, boolean up) {
        settle();
        View inner = view.getRefreshableView();
        if (inner instanceof AbsListView) {
            AbsListView list = (AbsListView) inner;
            // Moves the list to its end or top, where a pull in that direction is taken.
            list.setSelection(up ? list.getCount() - 1 : 0);
        } else {
            // A million pixels reaches either end, since a scroll view clamps its scroll.
            inner.scrollBy(0, up ? 1000000 : -1000000);
        }
        settle();
        // Below the home banner, which keeps its touches from the pull.
        float from = up ? 800 : 500, to = up ? 500 : 800;
        touch(view, MotionEvent.ACTION_DOWN, from);
        // A midway move (650) gives the pull movement in two steps before it ends.
        touch(view, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    /** A tap with the finger (press and release in one place). */
    protected static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_UP, 10);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10 and the coordinates are relative to the view. Down and up share the
        // same time.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(e);
        // The event goes back to the pool and must not be used after this.
        e.recycle();
    }

    /** Lets the screens' 50 ms timers run on the real clock until the condition holds. */
    protected static void tickUntil(BooleanSupplier condition) {
        // At most 30 s of real time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The looper advance and the real sleep both use 50 ms, so timers on the real clock
            // and posted tasks move together.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static List<String> titles(Adapter adapter) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items must be TabIndexChildBean, or the cast throws.
            l.add(((TabIndexChildBean) adapter.getItem(i)).getTitle());
        }
        return l;
    }

    /** What the server answers to a request of the app, straight (to compare with a screen or to find ids). */
    protected static JsonElement ask(String route) throws Exception {
        // The route goes after "/?", as in the app's requests.
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/?" + route);
        return JsonParser.parseString(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The open period of the product with this title, as the goods list gives it (id, shenyurenshu, ...). */
    protected static JsonObject open(String title) throws Exception {
        // Only the first two pages of ten are searched. A product further on fails the test.
        for (int page = 1; page <= 2; page++) {
            for (JsonElement e : ask("/mobile/mobile/glistajax/0/10/" + page).getAsJsonArray()) {
                // Entries without a title are skipped.
                if (e.getAsJsonObject().has("title") && title.equals(e.getAsJsonObject().get("title").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError(title);
    }

    /** Another shopper (uid) buys all that is left of the product's open period, straight at the server; returns its id. */
    protected static String sellOut(String uid, String title) throws Exception {
        JsonObject period = open(title);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/?/mobile/ajax/paysubmitforApp").openConnection();
        c.setDoOutput(true);
        // The body for id 12 with 5 left would be {"12":{"num":5}}.
        String goods = "{\"" + period.get("id").getAsString() + "\":{\"num\":" + period.get("shenyurenshu").getAsString() + "}}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + uid + "&moneycheckbox=true&goods=" + URLEncoder.encode(goods, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A success answer contains state 0. On failure the answer is the assertion message.
        assertTrue(answer, answer.contains("\"state\":0"));
        return period.get("id").getAsString();
    }
}
