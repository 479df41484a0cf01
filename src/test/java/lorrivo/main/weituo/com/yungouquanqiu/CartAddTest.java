/*
 * Adds goods to the cart from three places: the Home grid, a category on MainActivity's All tab
 * and a product page opened from that tab. After each add the test waits for the badge tv_cart_num
 * to count up. It then reads the stored row through ActiveUtils.select(), whose list follows the
 * order of the adds, and checks the quantity that the add chose. goodsRow is shared with
 * CartTabTest.
 */
package lorrivo.main.weituo.com.yungouquanqiu;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import lorrivo.main.weituo.com.yungouquanqiu.activity.MainActivity;
import lorrivo.main.weituo.com.yungouquanqiu.activity.ProductDetailActivity;
import lorrivo.main.weituo.com.yungouquanqiu.bean.TabIndexChildBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActiveUtils;

import static org.junit.Assert.assertEquals;

/** Adding to the cart from Home, the All tab and a product page. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CartAddTest extends ShopTestBase {

    @Test
    public void addFromHomeAllAndProductPage() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // ActiveUtils reads the same local cart rows the app writes, so the quantities can be
        // checked directly.
        ActiveUtils cart = new ActiveUtils(main);
        GridView home = main.findViewById(R.id.home_goods_list);
        waitFor(() -> home.getChildCount() > 0);
        click(home.getChildAt(0).findViewById(R.id.home_class_goods_addCart)); // price 1, thousands remaining
        waitFor(() -> "1".equals(text(main, R.id.tv_cart_num)));
        // A price-1 item with thousands remaining starts at 10 shares.
        assertEquals(10, cart.select().get(0).getSum());

        // Page 1 of the pager is the All tab that goodsRow works on.
        main.mViewPager.setCurrentItem(1);
        View tenYuan = goodsRow(main, 6, "119", 0); // 十元专区: price 10
        click(tenYuan.findViewById(R.id.home_class_goods_addCart));
        waitFor(() -> "2".equals(text(main, R.id.tv_cart_num)));
        // Row 1 is the second add. At price 10 it starts at a single share.
        assertEquals(1, cart.select().get(1).getSum());

        View limited = goodsRow(main, 7, "120", 0); // 限购专区: pos "1", opened on its product page
        // The title text, not the add button, opens the product page.
        click(limited.findViewById(R.id.home_class_goods_text1));
        ProductDetailActivity detail = (ProductDetailActivity) startNext();
        // The expected title is taken from the bean held in the row's tag, so the wait matches
        // whatever the fixture names that item.
        String title = ((TabIndexChildBean) limited.findViewById(R.id.home_class_goods_text1).getTag()).getTitle();
        waitFor(() -> text(detail, R.id.goods_detail_title).contains(title));
        click(detail.findViewById(R.id.goods_detail_buy_cart));
        // The detail screen's cart count reads 3 because the two earlier adds are already stored.
        assertEquals("3", text(detail, R.id.goods_detail_buyCart_textValue));
        click(detail.findViewById(R.id.goods_detail_buy_cart));
        // A second add of the limited item is refused, so the badge stays at 3 and the row keeps
        // one share.
        assertEquals("已达限购数量,无法继续购买,谢谢您的支持！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "3".equals(text(main, R.id.tv_cart_num)));
        assertEquals(1, cart.select().get(2).getSum());
    }

    /** Picks a category on the All tab and returns a goods row once that category shows. */
    static View goodsRow(MainActivity main, int category, String cateid, int row) {
        // Category rows load asynchronously, so the wait makes sure the given index exists before
        // it is clicked.
        ListView words = main.findViewById(R.id.lv_hotWordsList);
        waitFor(() -> words.getAdapter().getCount() > category);
        Shadows.shadowOf(words).performItemClick(category);
        ListView goods = ((PullToRefreshListView) main.findViewById(R.id.lv_content)).getRefreshableView();
        // The list can still show the previous category's rows while the new ones load. Matching
        // the cateid in the add button's tag waits for the chosen category itself.
        waitFor(() -> goods.getChildCount() > row && goods.getChildAt(row).findViewById(R.id.home_class_goods_addCart) != null
                && cateid.equals(((TabIndexChildBean) goods.getChildAt(row).findViewById(R.id.home_class_goods_addCart).getTag()).getCateid()));
        return goods.getChildAt(row);
    }
}
