/*
 * Builds a swipeable guide from the drawables in mGuideRes and leaves it for the home screen.
 * initView inflates every page up front into mPages, and the anonymous PagerAdapter hands those
 * same View objects to the ViewPager. initListener reads mViewPager, so it needs initView to have
 * run first.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;

/**
 * 引导页: shown on the first launch; the start button on the last page opens the home screen.
 */
public class GuideActivity extends ActivityUtils {

    /**
     * One guide page per entry, in this order; the page for the last entry is where the start
     * button appears.
     */
    private int[] mGuideRes = {R.drawable.guide1, R.drawable.guide2};
    /**
     * Filled once in initView and never rebuilt, so each page keeps its state while it is scrolled
     * away.
     */
    private List<View> mPages = new ArrayList<>();
    private ViewPager mViewPager;

    @Override
    public int getContentView() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        for (int res : mGuideRes) {
            View page = View.inflate(this, R.layout.fragment_guide_item, null);
            ((ImageView) page.findViewById(R.id.iv_guide)).setImageResource(res);
            mPages.add(page);
        }
        mViewPager = getView(R.id.guide_vp);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page View itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the prebuilt view; destroyItem removes that same instance, so it has no
                // parent when it is added again.
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void initListener() {
        getView(R.id.guide_startbtn).setOnClickListener(this);
        // onPageSelected fires only on a page change, so until the first swipe the button keeps
        // the visibility set by the layout.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The start button shows only on the last page.
                getView(R.id.guide_startbtn).setVisibility(position == mPages.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_startbtn:
                // finish() takes the guide off the back stack, so Back from the home screen does
                // not come here.
                startWindow(MainActivity.class);
                finish();
                break;
        }
    }
}
