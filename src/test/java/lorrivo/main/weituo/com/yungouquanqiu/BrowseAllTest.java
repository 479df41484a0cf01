/*
 * Drives the main screen's all-goods tab and the search screen against the stub server. Each list
 * shown is compared with the titles the server itself answers to the same route. BrowseAllTest
 * gets the screen, its pager pages, finger pulls and the settle pause from BrowseBase, and settles
 * before each user action so the previous refresh has ended. The home shortcut and the search
 * screen only ask to start an activity; their intents are handed to the running main activity
 * through newIntent, which is how the tab receives a channel or a keyword.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.SearchActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TypeCategoryBean;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.AllFragment;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;

public class BrowseAllTest extends BrowseBase {

    @Test
    public void allTabShowsCategoriesSortsAndPages() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        AllFragment all = page(main, AllFragment.class);
        ListView categories = all.mInflate.findViewById(R.id.lv_hotWordsList);
        PullToRefreshListView list = all.mInflate.findViewById(R.id.lv_content);
        ListView goods = list.getRefreshableView();
        // Eight categories and a first page of ten goods must both be loaded before the names are
        // read; reading earlier would see an empty or partial adapter.
        waitFor(() -> categories.getAdapter().getCount() == 8 && goods.getAdapter().getCount() == 10);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            names.add(((TypeCategoryBean) categories.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("全部商品", "手机数码", "电脑办公", "家用电器", "美食天地", "直购商城", "十元专区", "限购专区"), names);

        // A zone shortcut of the home tab opens this tab on its category.
        settle();
        // clickStarts returns the intent the shortcut asked for instead of launching anything;
        // delivering it to the same controller lets the running main screen switch tab and
        // category, checked below by pager item 1.
        controller.newIntent(clickStarts(page(main, HomeFragment.class).mInflate.findViewById(R.id.home_xiangou)));
        // Goods routes end in three numbers; only the first changes with the channel or category
        // picked (120 here, 101 for list item 1, 0 for all goods), the second follows the order
        // and the last is the page.
        List<String> limited = server("/mobile/mobile/glistajax/120/10/1");
        waitFor(() -> titles(goods.getAdapter()).equals(limited));
        assertEquals(1, main.mViewPager.getCurrentItem());

        // A category from the list, then sorted by price.
        settle();
        Shadows.shadowOf(categories).performItemClick(1);
        List<String> phones = server("/mobile/mobile/glistajax/101/10/1");
        waitFor(() -> titles(goods.getAdapter()).equals(phones));
        settle();
        click(all.mInflate.findViewById(R.id.home_goods_order_value_low2high));
        // The price button keeps the category and changes the middle number from 10 to 50.
        List<String> phonesByPrice = server("/mobile/mobile/glistajax/101/50/1");
        waitFor(() -> titles(goods.getAdapter()).equals(phonesByPrice));

        // All goods page by page; the page past the end answers the "no more" marker: a toast, the list kept.
        settle();
        Shadows.shadowOf(categories).performItemClick(0);
        // Choosing all goods keeps the price order: the route still carries 50, now after a first
        // number of 0.
        List<String> pages = server("/mobile/mobile/glistajax/0/50/1");
        waitFor(() -> titles(goods.getAdapter()).equals(pages));
        // pages now holds page 1 followed by page 2, the order in which a pull up is expected to
        // append them.
        pages.addAll(server("/mobile/mobile/glistajax/0/50/2"));
        pull(list, true);
        waitFor(() -> titles(goods.getAdapter()).equals(pages));
        // This third pull up asks beyond the last page, and the list must stay equal to the two
        // pages rather than being cleared.
        pull(list, true);
        waitForToast("没有数据啦");
        assertEquals(pages, titles(goods.getAdapter()));
    }

    @Test
    public void searchOpensTheAllTabAndKeepsHistory() throws Exception {
        ActivityController<MainActivity> controller = main();
        ListView goods = ((PullToRefreshListView) page(controller.get(), AllFragment.class).mInflate.findViewById(R.id.lv_content)).getRefreshableView();
        waitFor(() -> goods.getAdapter().getCount() == 10);
        // The search screen runs under its own controller beside the main one, so its pause and
        // resume can be driven on their own later.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup();
        SearchActivity screen = search.get();
        click(screen.findViewById(R.id.search_top_go));
        // With the keyword box still empty, the go button answers with this toast.
        assertEquals("输入搜索内容不能为空,请重新输入!", ShadowToast.getTextOfLatestToast());
        Intent found = null;
        // Each search goes into the history, but only the intent of the last keyword is kept in
        // found and delivered to the main screen.
        for (String keyword : new String[]{"坚果", "小米", "鼠标"}) {
            ((TextView) screen.findViewById(R.id.search_top_keywords)).setText(keyword);
            found = clickStarts(screen.findViewById(R.id.search_top_go));
        }
        settle();
        controller.newIntent(found);
        // The keyword is URL-encoded as UTF-8 to ask the server the search route directly and get
        // the titles to compare.
        List<String> mice = server("/mobile/ajax/tag&p=1&search=" + URLEncoder.encode("鼠标", "UTF-8"));
        waitFor(() -> titles(goods.getAdapter()).equals(mice));

        // Back on the search screen: the history, newest first; the delete icon clears it.
        search.pause().resume();
        // The history grid is read after a pause and resume of the search screen, and is expected
        // to list the three keywords.
        GridView history = screen.findViewById(R.id.gv_search);
        assertEquals(Arrays.asList("鼠标", "小米", "坚果"), Arrays.asList(history.getAdapter().getItem(0), history.getAdapter().getItem(1), history.getAdapter().getItem(2)));
        click(screen.findViewById(R.id.seek_delete_icon));
        // The cleared history is checked only after another pause and resume, when the grid must
        // hold zero items.
        search.pause().resume();
        assertEquals(0, history.getAdapter().getCount());

        // A keyword nothing matches empties the list with the "no data" toast, also on a main screen recreated (turned).
        ((TextView) screen.findViewById(R.id.search_top_keywords)).setText("没有这种商品");
        // recreate() replaces the main activity as a rotation would; its new list must load its
        // ten rows first, or an empty result could not be told from a list that never loaded.
        ListView turned = ((PullToRefreshListView) page(controller.recreate().get(), AllFragment.class).mInflate.findViewById(R.id.lv_content)).getRefreshableView();
        waitFor(() -> turned.getAdapter().getCount() == 10);
        settle();
        controller.newIntent(clickStarts(screen.findViewById(R.id.search_top_go)));
        waitForToast("没有数据啦");
        assertEquals(0, turned.getAdapter().getCount());
    }

    /**
     * Collects the title field of every element of the route's JSON array, in the server's order;
     * an answer that is not an array fails the test.
     */
    private static List<String> server(String route) throws Exception {
        List<String> l = new ArrayList<>();
        for (JsonElement e : ask(route).getAsJsonArray()) {
            l.add(e.getAsJsonObject().get("title").getAsString());
        }
        return l;
    }
}
