/*
 * Runs an endless picture carousel on a ChildViewPager. The pager reports Integer.MAX_VALUE pages,
 * and each position shows picture position % mNumbers, whose address comes from the subclass's
 * downloadPicUrl. A CountDownTimer moves the pager one page per tick while isAutoScroll is set.
 * Dragging cancels the timer, and it restarts 4000 ms after the drag ends, as it also does through
 * startTurning. Fragments record their ImageView in the shared mViews map, and the pager tag
 * ensures the start and the page listener are installed once per pager.
 */
package com.wt.framework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wt.framework.empty.WtOnPageChangeListener;
import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.widget.ChildViewPager;
import com.wt.framework.widget.ViewPagerIndicator;
import com.wt.framework.widget.ViewPagerScroller;

import java.util.HashMap;

/**
 * 该类为Viewpager中图片轮播设置
 */
public abstract class BannerAdapter extends FragmentPagerAdapter{

	private String TAG=BannerAdapter.class.getSimpleName();
    /**
     * Count of distinct pictures; it must be above zero, since every position is taken modulo it.
     */
    private int mNumbers;
    /**
     * Gates timer ticks and the delayed restarts; it is false while the user drags, after
     * stopTurning and after a single touch.
     */
    private boolean isAutoScroll = true;
    /**
     * True while a 4000 ms restart is pending, so repeated idle states or startTurning calls queue
     * only one restart.
     */
    private boolean isPostDelayed;
    private Context mContext;
    private long timeSpan=5000;
    /**
     * A duration of Long.MAX_VALUE keeps it ticking indefinitely; its tick interval is the value
     * timeSpan holds when this field is initialized, 5000 ms.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(Long.MAX_VALUE,timeSpan) {
        @Override
        public void onTick(long millisUntilFinished) {
            if(isAutoScroll)
            {
                int currentItem=mViewPager.getCurrentItem()+1;
                // Page indexes run from 0 to Integer.MAX_VALUE - 1, so the next page equals
                // Integer.MAX_VALUE only after the last page; the pager then jumps back to 1000.
                if(currentItem>=Integer.MAX_VALUE)
                {
                    mViewPager.setCurrentItem(1000);
                }
                else
                {
                    mViewPager.setCurrentItem(currentItem);
                }
            }
        }
        @Override
        public void onFinish() {
            mCountDownTimer.start();
        }
    };
    private ChildViewPager mViewPager;
    private ImageView.ScaleType mScaleType;

    public BannerAdapter(FragmentManager fm, final Context context, int numbers,
                         final ChildViewPager viewPager, final ViewPagerIndicator indicator,
                         ImageView.ScaleType scaleType) {
        super(fm);
        this.mNumbers = numbers;
        this.mContext = context;
        this.mViewPager = viewPager;
        this.mScaleType=scaleType;
        indicator.setIndicatorNumber(mNumbers);
        //ViewPager未初始化过时才启动轮播并设置监听
        if(mViewPager.getTag()==null)
        {
        	 mViewPager.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     // Starting at page 1000 leaves room to swipe backwards; with 4 pictures, 1000
                     // % 4 = 0 shows the first picture, while with 3 it shows picture 1.
                     mViewPager.setCurrentItem(1000);
                     // Cancelling before starting makes the tick interval count from this moment.
                     mCountDownTimer.cancel();
                     mCountDownTimer.start();

                     ViewPagerScroller viewPagerScroller = new ViewPagerScroller(mContext);
                     viewPagerScroller.initViewPagerScroll(mViewPager);
                 }
             }, 50);

             // Marks the pager so a later adapter on the same pager skips this block, with no
             // second start runnable and no second page listener.
             viewPager.setTag(true);//防止重新创建
             viewPager.setOnPageChangeListener(new WtOnPageChangeListener()
             {
                @Override
                 public void onPageScrollStateChanged(int state) {
                     switch (state) {
                         // A drag pauses the carousel at once; any other state, idle or settling,
                         // schedules the resume below.
                         case ViewPager.SCROLL_STATE_DRAGGING: {
                             isAutoScroll=false;
                             mCountDownTimer.cancel();
                             break;
                         }
                         default:{
                             if(!isAutoScroll)
                             {
                                 isAutoScroll=true;
                                 if(!isPostDelayed)
                                 {
                                     //防止多次post
                                     isPostDelayed=true;
                                     // After 4000 ms the timer restarts only if no drag or stop
                                     // has cleared isAutoScroll in the meantime.
                                     mViewPager.postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             isPostDelayed=false;
                                             if(isAutoScroll)
                                             {
                                                 mCountDownTimer.cancel();
                                                 mCountDownTimer.start();
                                             }
                                         }
                                     }, 4000);
                                 }
                             }
                             break;
                         }
                     }
                 }
                 @Override
                 public void onPageScrolled(int position, float positionOffset,
                                            int positionOffsetPixels) {
                     // Maps the pager position to a picture so the indicator moves among mNumbers
                     // dots; for example, position 1005 with 4 pictures gives dot 1, offset by the
                     // fraction scrolled.
                     position = position % mNumbers;
                     indicator.setOffX(position, positionOffset);
                 }
             });
        }
    }

    @Override
    public Fragment getItem(final int position) {
    	// A fresh fragment is built on each call; the picture address and scale type go in its
    	// arguments, which survive recreation.
    	final int imageIndex = position%mNumbers;
    	BannerFragment fragment=new BannerFragment();
    	Bundle bundle=new Bundle();
    	bundle.putString("url",downloadPicUrl(imageIndex));
    	bundle.putSerializable("scaleType",mScaleType);
    	fragment.setArguments(bundle);
    	// The map and position are set directly, not through arguments, so the fragment can record
    	// its ImageView under its pager position.
    	fragment.mViews=mViews;
    	fragment.mPosition=position;
    	return fragment;
    }

    /**
     * Public and static, with its picture in the arguments, so that the fragment manager can
     * create it again from saved state. A page created again that way is not in mViews.
     */
    public static class BannerFragment extends Fragment
    {
        private HashMap<Integer,ImageView> mViews;
        private int mPosition;

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				ImageView ivContent = new ImageView(getActivity());
                ivContent.setScaleType((ImageView.ScaleType) getArguments().getSerializable("scaleType"));
                ImageLoaderUtils.loaderDefaultPic(getArguments().getString("url"), ivContent);
                if(mViews!=null)
                {
                    mViews.put(mPosition,ivContent);
                }
                return ivContent;
			}

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The pager keeps views only near the current page, so mViews drops the rest.
            if(mViews!=null)
            {
                mViews.remove(mPosition);
            }
        }
    }

    /**
     * Called with the picture index, 0 to mNumbers - 1, never the raw pager position.
     */
    public abstract String downloadPicUrl(int position);//获取图片地址

    /**
     * Does nothing while auto scroll is on; otherwise it turns it on and restarts the timer after
     * 4000 ms, unless a restart is already pending.
     */
    public void startTurning() {
        if(!isAutoScroll)
        {
            isAutoScroll=true;
            //防止多次post
            if(!isPostDelayed)
            {
                isPostDelayed=true;
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPostDelayed=false;
                        if(isAutoScroll)
                        {
                            mCountDownTimer.cancel();
                            mCountDownTimer.start();
                        }
                    }
                }, 4000);
            }
        }
    }

    /**
     * Takes effect at once; the page listener's next non-dragging scroll state turns auto scroll
     * back on.
     */
    public void stopTurning() {
        isAutoScroll=false;
        mCountDownTimer.cancel();
    }
	@Override
	public int getCount() {
		return IMAGE_SIZE;
	}
	private static final int IMAGE_SIZE=Integer.MAX_VALUE;

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }
    /**
     * Field initializers run before the constructor body, so this map exists by the time getItem
     * hands it to fragments.
     */
    private HashMap<Integer,ImageView> mViews=new HashMap<>();//每一个ViewPager对应的View存放在集合里面方便调用，省的重新创建

    /**
     * 获取当前显示的imageView
     * @return
     */
    public ImageView getSelectedView() {
        // The map is keyed by pager position, not picture index; this returns null when the
        // current page has no view recorded, such as a recreated fragment.
        int currentItem = mViewPager.getCurrentItem();
        return mViews.get(currentItem);
    }

    /**
     * 点击ViewPager响应
     * @param onClickListener
     */
    public void setOnClickListener(final View.OnClickListener onClickListener) {
        mViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                isAutoScroll = false;
                mCountDownTimer.cancel();
                // The listener receives a null View, and auto scroll stays off until a
                // non-dragging scroll state or startTurning turns it back on.
                onClickListener.onClick(null);
            }
        });
    }
}
