/*
 * Shared base for the Robolectric tests below. Each test class starts one in-process stub server
 * and sends the app's HTTP traffic to it through the JVM proxy properties. The static helpers
 * drive screens the way a user would. Server answers reach the UI on the main looper, so every
 * action that calls the server is followed by waitFor, which idles that looper until a condition
 * holds. Screens the app starts on its own are taken from the queue of started intents and built
 * with startNext.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.wt.framework.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import lorrivo.main.weituo.com.yungouquanqiu.activity.LoginActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** Starts the stub server in-process and points the app's hosts at it through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /**
     * Static so the class-level hooks and the subclasses share one server; tests also use it to
     * change the server's answers mid-test.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The proxy port is read back from getPort() after start rather than taken from this
        // argument.
        server = StubServer.start(0);
        // These properties are JVM-wide, so they have to be set before the app makes its first
        // request in the class.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 15000 ms after the call. The condition is checked before the deadline
        // assert, so a condition that turns true on the last pass still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task already posted to the main looper before the condition is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 20 ms pause gives background threads time to post their answers before the
                // next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped because waitFor declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the most recent toast counts; if it already shows this text from an earlier action,
        // the wait returns at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through LoginActivity as a user would and waits until it has stored the user. */
    protected static LoginActivity login(String mobile, String password) {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        ((TextView) activity.findViewById(R.id.login_et_usename)).setText(mobile);
        ((TextView) activity.findViewById(R.id.login_et_pwd)).setText(password);
        click(activity.findViewById(R.id.login_btn));
        // Login counts as done when a stored user appears, not when the login screen finishes.
        waitFor(() -> SharedPreferencesUtils.getCurrentUserInfo() != null);
        return activity;
    }

    /** Builds the activity that the app last asked to start, as the system would, or null. */
    protected static Activity startNext() throws ClassNotFoundException {
        // Takes the intent off the queue, so a second call returns the next one, or null.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Needs an explicit intent: the component's class is loaded by name and must be an
        // Activity subclass.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Draws the activity's window to target/screens/NAME.png and returns the file. */
    protected static File snap(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which must be above zero for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the output folder; an existing file of the
        // same name is overwritten.
        File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static void click(View view) {
        // performClick returns true only when a click listener ran, so this fails on a view with
        // no listener.
        assertTrue(view.performClick());
    }
}
