/*
 * Hosts five bottom tabs as fragments in a ViewPager and keeps the tab bar, cart badge and login
 * gate in step with the pager. initBegin sets the static instance, the handler and ActiveUtils,
 * and initView builds the pager. initEnd registers a broadcast receiver through which other
 * screens switch tabs, clear the cart or refresh the badge. Every page change, whether from a tab
 * button, a broadcast or onNewIntent, runs one OnPageChangeListener. That listener recolors the
 * tabs, resets the chosen fragment, and returns to home when the cart or user tab is opened with
 * no stored user.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wt.framework.empty.WtOnPageChangeListener;
import com.wt.framework.update.WtUpdateAgent;
import com.wt.framework.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.AllFragment;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.AnnounceFragment;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.CartFragment;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.HomeFragment;
import lorrivo.main.weituo.com.yungouquanqiu.fragment.UserFragment;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActiveUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.FragmentUtils;

public class MainActivity extends ActivityUtils {


    /**
     * Set in initBegin and cleared in onDestroy, so getInstance returns the last created
     * MainActivity while it lives, or null before any exists and after it is destroyed.
     */
    private static MainActivity sInstance;

    public static MainActivity getInstance() {
        return sInstance;
    }

    /**
     * Time of the previous back press in milliseconds; it starts at 0, so the first press only
     * ever warns.
     */
    public long lastBackTimer;
    public ViewPager mViewPager;

    /**
     * Cart badge, set by the broadcast receiver with the count capped at "99+".
     */
    private TextView mTvCart;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * Posts the delayed return to the home page from the login gate.
     */
    private Handler mHandler;
    /**
     * Tab icons and labels in tab order; the size of the icon list, five, sets the page count and
     * the offscreen limit.
     */
    private List<ImageView> mImageViews = new ArrayList<>();
    private List<TextView> mTextViews = new ArrayList<>();
    private ActiveUtils mUtils;
    /**
     * Two drawables per tab in tab order: index i*2 is the normal icon and i*2+1 the selected one.
     * For example, the announce tab at position 2 uses entries 4 and 5.
     */
    private int[] mDrawableRes = new int[]{R.drawable.main_home, R.drawable.main_home_select, R.drawable.main_all, R.drawable.main_all_select,
            R.drawable.main_announce, R.drawable.main_announce_select, R.drawable.main_cart, R.drawable.main_cart_select,
            R.drawable.main_lorrivo, R.drawable.main_lorrivo_select,};
    /**
     * Fragments by pager position, filled in instantiateItem. A position is absent until its page
     * has been instantiated, so onPageSelected and the receiver check for null.
     */
    private HashMap<Integer, FragmentUtils> mFragmentMap = new HashMap<>();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives -1 and falls back to the home page. Only tab 1 also passes the
        // intent to its fragment through updatePagerData.
        int tabID = intent.getIntExtra("BUNDLE_KEY_HOME_TAB_ID", -1);
        if (tabID == -1) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(tabID);
            if (tabID == 1) {
                mFragmentMap.get(tabID).updatePagerData(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Two back presses within 1000 ms end the process; a single press only warns. handled
                // stays false for back, so the key is never passed to super.
                long sinceLastBack = System.currentTimeMillis() - lastBackTimer;
                lastBackTimer = System.currentTimeMillis();
                if (sinceLastBack < 1000) {
                    System.exit(0);
                    System.gc();
                } else {
                    toast("再按一次退出应用");
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void initBegin() {
        sInstance = this;
        mHandler = new Handler();
        // mUtils backs the cart broadcast actions: select() gives the items counted on the badge
        // and delete() clears them.
        mUtils = new ActiveUtils(this);
    }

    @Override
    public void initView() {
        mTvCart = getView(R.id.tv_cart_num);
        mViewPager = getView(R.id.main_page);
        mImageViews.add(getViewIv(R.id.iv_main_btn1));
        mImageViews.add(getViewIv(R.id.iv_main_btn2));
        mImageViews.add(getViewIv(R.id.iv_main_btn3));
        mImageViews.add(getViewIv(R.id.iv_main_btn4));
        mImageViews.add(getViewIv(R.id.iv_main_btn5));

        mTextViews.add(getViewTv(R.id.tv_main_btn1));
        mTextViews.add(getViewTv(R.id.tv_main_btn2));
        mTextViews.add(getViewTv(R.id.tv_main_btn3));
        mTextViews.add(getViewTv(R.id.tv_main_btn4));
        mTextViews.add(getViewTv(R.id.tv_main_btn5));
        // Runs after all five icon views are in the list, because the page count and offscreen
        // limit come from mImageViews.size().
        initPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points to this activity, so destroying an older instance
        // does not wipe a newer one's reference.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    public void initListener() {
        // Buttons 1 to 5 select pages 0 to 4 in onClick.
        getView(R.id.ll_main_btn1).setOnClickListener(this);
        getView(R.id.ll_main_btn2).setOnClickListener(this);
        getView(R.id.ll_main_btn3).setOnClickListener(this);
        getView(R.id.ll_main_btn4).setOnClickListener(this);
        getView(R.id.ll_main_btn5).setOnClickListener(this);
    }

    @Override
    public void initEnd() {
        // initBroad registers the receiver before the cart broadcast is sent, so the badge is
        // filled on start.
        initBroad();
        sendBroad("BUNDLE_KEY_HOME_UPDATE_CART");
        WtUpdateAgent.update(this, true);
    }

    @Override
    public void onClick(View v) {
        // A change of page runs onPageSelected, where icons, colors and the login gate are
        // handled.
        switch (v.getId()) {
            case R.id.ll_main_btn1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.ll_main_btn2:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.ll_main_btn3:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.ll_main_btn4:
                mViewPager.setCurrentItem(3);
                break;
            case R.id.ll_main_btn5:
                mViewPager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    public void initPager() {
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps all five pages alive, so each position is instantiated once and mFragmentMap keeps
        // the instances.
        mViewPager.setOffscreenPageLimit(mImageViews.size() - 1);
        mViewPager.setOnPageChangeListener(new WtOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 3 shows mDrawableRes[7] on the cart tab in
                // app_color. Every other tab i shows mDrawableRes[i*2] in the default color.
                for (int i = 0; i < mImageViews.size(); i++) {
                    if (i == position) {
                        mImageViews.get(i).setImageResource(mDrawableRes[i * 2 + 1]);
                        mTextViews.get(i).setTextColor(getResources().getColor(R.color.app_color));
                    } else {
                        mImageViews.get(i).setImageResource(mDrawableRes[i * 2]);
                        mTextViews.get(i).setTextColor(getResources().getColor(R.color.app_main_selected_tab_default_item_color));
                    }
                }
                // Null until the page has been instantiated; otherwise the fragment's data is
                // reset on each selection.
                FragmentUtils fragmentUtils = mFragmentMap.get(position);
                if (fragmentUtils != null) {
                    fragmentUtils.resetPagerData();
                }
                // 购物车和个人中心需要登录
                if (position == 3 || position == 4) {
                    // With no stored user, the login screen opens and the pager returns to home
                    // 100 ms later through mHandler, not inside this callback. The selection of
                    // tab 3 or 4 stands until then.
                    LoginData loginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
                    if (loginData == null) {
                        toast("请先登录");
                        startWindow(LoginActivity.class);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mViewPager.setCurrentItem(0);
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    private void initBroad() {
        // Actions are matched by string. A BUNDLE_KEY_HOME_TAB_INDEX broadcast without the tab
        // extra selects page 0.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                String action = data.getAction();
                switch (action) {
                    case "BUNDLE_KEY_HOME_TAB_INDEX":
                        int tabID = data.getIntExtra("BUNDLE_KEY_HOME_TAB_ID", 0);
                        mViewPager.setCurrentItem(tabID);
                        break;
                    case "BROAD_KEY_HOME_TAB_GOODS_CLEAR":
                        mUtils.delete();
                        break;
                    case "BUNDLE_KEY_HOME_UPDATE_CART":
                        // The badge shows the count from mUtils.select() as text: 120 items give
                        // "99+", 42 give "42", 0 gives "0".
                        int size = mUtils.select().size();
                        if (size > 99) {
                            mTvCart.setText("99+");
                        } else {
                            mTvCart.setText(String.valueOf(size));
                        }
                        // If the cart page is on screen, its fragment is reset so it shows the new
                        // contents.
                        if (mViewPager.getCurrentItem() == 3) {
                            FragmentUtils fragmentUtils = mFragmentMap.get(3);
                            if (fragmentUtils != null) {
                                fragmentUtils.resetPagerData();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The receiver is registered for these three actions, matching its switch cases.
        List<String> channels = new ArrayList<>();
        channels.add("BUNDLE_KEY_HOME_TAB_INDEX");
        channels.add("BROAD_KEY_HOME_TAB_GOODS_CLEAR");
        channels.add("BUNDLE_KEY_HOME_UPDATE_CART");
        regBroad(channels);
    }

    /**
     * Maps positions 0 to 4 to the home, all goods, announce, cart and user fragments, in the same
     * order as the buttons and the mDrawableRes pairs.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 4 would return null; getCount keeps the pager within that
            // range.
            FragmentUtils fragment = null;
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new AllFragment();
                    break;
                case 2:
                    fragment = new AnnounceFragment();
                    break;
                case 3:
                    fragment = new CartFragment();
                    break;
                case 4:
                    fragment = new UserFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Stores each page so tab switches and broadcasts can reach it, whether getItem made it
            // or the FragmentManager recreated it from saved state.
            FragmentUtils fragment = (FragmentUtils) super.instantiateItem(container, position);
            mFragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count comes from the icon list, so a new tab needs an icon view, a drawable
            // pair and a getItem case.
            return mImageViews.size();
        }
    }
}
