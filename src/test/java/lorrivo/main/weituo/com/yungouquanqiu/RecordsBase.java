package lorrivo.main.weituo.com.yungouquanqiu;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wt.framework.utils.SharedPreferencesUtils;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Helpers of the Records tests: requests through HttpService, and reading pages and rows as shown. */
public abstract class RecordsBase extends ShopTestBase {

    /** Like waitFor, but lets the clock run too, for the screens' delayed posts (100 ms reloads). */
    static void await(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll runs 50 ms of delayed posts before checking.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sends a request through the app's HttpService and waits for its answer. */
    static String call(Consumer<Response.Listener<String>> request) {
        // An array holds the answer because the lambda cannot assign a local. Null means not yet
        // answered.
        String[] answer = new String[1];
        request.accept(s -> answer[0] = s);
        await(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Turns any request error into a test failure.
     */
    static final Response.ErrorListener FAIL = e -> fail("request failed: " + e);

    static String uid() {
        // Needs a logged-in user.
        return ((LoginData) SharedPreferencesUtils.getCurrentUserInfo()).getUserInfo().getUid();
    }

    /** The id of the open period of the product found by the word, as the search gives it. */
    static String openPeriod(String word) {
        String list = call(l -> HttpService.searchList(word, 1, l, FAIL));
        // The first search hit is taken.
        return JsonParser.parseString(list).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
    }

    /** The logged-in user buys n shares of the period, paid from the balance as the cart does. */
    static void buy(String periodId, int n) {
        // For example, buy("12", 3) sends {"12":{"num":3}}.
        String goods = String.format("{\"%s\":{\"num\":%d}}", periodId, n);
        // Only {"state":0} counts as success.
        assertEquals("{\"state\":0}", call(l -> HttpService.sendPaySubmit(uid(), goods, true, null, false, null, l, FAIL)));
    }

    /** Shows tab i of the pager and returns its list, once it has rows. */
    static ListView tab(ViewPager pager, int i) {
        // Without smooth scrolling, the page lands at once where page() looks for it.
        pager.setCurrentItem(i, false);
        await(() -> page(pager) != null);
        ListView list = ((PullToRefreshListView) page(pager).findViewById(R.id.par_list)).getRefreshableView();
        await(() -> list.getChildCount() > 0);
        return list;
    }

    /** The pager's child that is on screen. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown child starts at the scroll position. Width 0 means not laid out yet, when
            // lefts and scroll may all be 0.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getWidth() > 0) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the list shows a row with the word and returns it. */
    static View waitRow(ListView list, String word) {
        await(() -> texts(list).contains(word));
        return row(list, word);
    }

    /** The row whose texts contain the word. */
    static View row(ListView list, String word) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(word)) {
                return list.getChildAt(i);
            }
        }
        // The error lists every text shown, to tell what the list held.
        throw new AssertionError(word + " not in " + texts(list));
    }

    /** The texts the view shows, each followed by "|". */
    static String texts(View view) {
        // Hidden views and their children add nothing, so text off screen never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // For example, a row with 标题 and 100 gives "标题|100|".
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
