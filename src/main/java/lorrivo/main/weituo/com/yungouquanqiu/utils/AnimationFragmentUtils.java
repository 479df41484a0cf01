package lorrivo.main.weituo.com.yungouquanqiu.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import lorrivo.main.weituo.com.yungouquanqiu.R;

/**
 * Fragment with the add-to-cart animation (see AnimationActivityUtils) and the five sort tabs
 * of the goods list.
 */
public abstract class AnimationFragmentUtils extends FragmentUtils {

    public Handler mHandler = new Handler();
    private View mAnimTarget;

    // The sort tabs in order: newest, popularity, announce time, price up, price down.
    private static final int[] ORDER_TEXTS = {R.id.tv_goods_order_announce_time, R.id.tv_goods_order_favorate,
            R.id.tv_goods_order_sale_time, R.id.tv_goods_order_value_low2high, R.id.tv_goods_order_value_high2low};
    /**
     * The order is the same as in ORDER_TEXTS, so index i names both a tab's text and its
     * underline.
     */
    private static final int[] ORDER_LINES = {R.id.v_goods_order_announce_time, R.id.v_goods_order_favorate,
            R.id.v_goods_order_sale_time, R.id.v_goods_order_value_low2high, R.id.v_goods_order_value_high2low};

    /**
     * @param target the cart button the pictures fly to
     */
    public void initAnimation(View target) {
        mAnimTarget = target;
    }

    public void doAnim(Drawable drawable, int[] startLocation) {
        // initAnimation must be called first. flyTo needs the target and an activity the fragment
        // is attached to.
        AnimationActivityUtils.flyTo(getActivity(), mAnimTarget, drawable, startLocation);
    }

    /**
     * Marks sort tab index as selected (app colour and underline) and the others as not. The
     * home page has the tab bar twice, in the list and pinned on top, and both are changed.
     */
    public void changeOrdersTab(int index) {
        int selected = getResources().getColor(R.color.app_color);
        int normal = getResources().getColor(R.color.black);
        View top1 = mInflate.findViewById(R.id.home_goods_class_layout_top1);
        // Without top1, the whole of mInflate is searched, so a page with a single tab bar still
        // works. A missing top2 is skipped below.
        View[] bars = {top1 != null ? top1 : mInflate, mInflate.findViewById(R.id.home_goods_class_layout_top2)};
        for (View bar : bars) {
            if (bar == null) {
                continue;
            }
            for (int i = 0; i < ORDER_TEXTS.length; i++) {
                ((TextView) bar.findViewById(ORDER_TEXTS[i])).setTextColor(i == index ? selected : normal);
                bar.findViewById(ORDER_LINES[i]).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
