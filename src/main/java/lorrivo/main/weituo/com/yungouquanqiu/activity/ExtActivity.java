/*
 * Runs the invitation screen on two tab pages. The first page shows a QR code for the user's
 * invite link and a share button. The second is a pull-to-refresh list of invited users, whose
 * empty view adds a horizontal row filled from the like-list request. initBegin builds both pages
 * and starts a background thread that renders the QR image, initView wires the pages into the
 * pager, and initEnd fires both list requests. mPager and mLoadDataType carry paging state from
 * the pull callbacks into getYaoQingList, and each invite reply or error ends in refreshComplete.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.media.UMImage;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.CommonPagerAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.social.bean.ShareOptionsBean;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.SlidingTabLayout;
import com.zxing.utils.QRCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.MyApplication;
import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.adapter.RecyclerViewAdapter;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LikeBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.bean.YaoQingBean;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class ExtActivity extends ActivityUtils implements PullToRefreshBase.OnRefreshListener2 {
	private ViewPager mViewPager;
	private ArrayList<View> mPagerData = new ArrayList<>();
	private SlidingTabLayout mSlidingTabLayout;
	private String[] mTitles = {"邀请好友", "积分邀请结果"};
	private RecyclerViewAdapter mRecyclerAdapter;
	private List<LikeBean> mLikeData = new ArrayList<>();
	private PullToRefreshListView mPullToRefreshListView;
	private List<YaoQingBean.ListBean> mContentData = new ArrayList<>();
	private ContentAdapter mContentAdapter;
	/**
	 * Page number of the invite list, starting at 1; pull-down resets it to 1 and pull-up
	 * increments it before requesting.
	 */
	private int mPager = 1;
	/**
	 * Tells the next reply whether to replace the list (FirstLoad, RefreshLoad) or append to it
	 * (MoreLoad). The pull callbacks set it before calling getYaoQingList.
	 */
	private LoadDataType mLoadDataType = LoadDataType.FirstLoad;
	private LoginData mLoginData;
	/**
	 * Bound to the looper of the thread that runs initBegin; refreshComplete posts its delayed
	 * runnable here.
	 */
	private Handler mHandler;

	@Override
	public int getContentView() {
		return R.layout.activity_ext;
	}

	@Override
	public void initBegin() {
		mHandler = new Handler();
		// Cached user for getYaoQingList, read once here.
		mLoginData = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
		mPagerData.add(View.inflate(this, R.layout.view_ext_pager_web, null));
		mPagerData.get(0).findViewById(R.id.btn_invite).setOnClickListener(this);
		// The list shows this view whenever mContentData is empty; it carries its own horizontal
		// RecyclerView fed by mLikeData.
		View emptyView = View.inflate(this, R.layout.view_emptylist_cart, null);
		RecyclerView mRecyclerView = (RecyclerView) emptyView.findViewById(R.id.recyclerview_horizontal);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);  //设置横向显示
		mRecyclerView.setLayoutManager(layoutManager);
		((ImageView) emptyView.findViewById(R.id.no_goods_image)).setImageResource(R.drawable.nodata_invite_log);
		((TextView) emptyView.findViewById(R.id.no_goods_value)).setText("亲，你还没有邀请结果呢");
		((TextView) emptyView.findViewById(R.id.no_goods_but)).setText("立即邀请");
		emptyView.findViewById(R.id.no_goods_but).setOnClickListener(this);
		mRecyclerAdapter = new RecyclerViewAdapter(this, mLikeData);
		mRecyclerView.setAdapter(mRecyclerAdapter);


		View resultPage = View.inflate(this, R.layout.act_user_participate_fragment, null);
		mPullToRefreshListView = (PullToRefreshListView) resultPage.findViewById(R.id.par_list);
		mPullToRefreshListView.setEmptyView(emptyView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mContentAdapter = new ContentAdapter(mContentData);
		mPullToRefreshListView.setAdapter(mContentAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPagerData.add(resultPage);


		// Read before the thread starts, so the worker only uses this final copy of the uid.
		final String uid = ((LoginData) SharedPreferencesUtils.getCurrentUserInfo()).getUserInfo().getUid();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String qrImagePath = QRCodeUtils.createQRImage(ExtActivity.this, String.format("http://shop.example/app/personal/invite1.html?uid=%s", uid), 800, 800,
						BitmapFactory.decodeResource(ExtActivity.this.getResources(), R.drawable.ic_launcher));
				// Only a non-empty path leads to decoding; the decode and the ImageView update are
				// posted to the UI thread because views may only be touched there.
				if (StringUtils.isNotEmpty(qrImagePath)) {
					ExtActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Replaces the field's bitmap, but mShareOptionsBean already holds the
							// UMImage built at construction from the earlier bitmap object, and
							// this assignment does not change what was passed to it.
							mQRCodeBitmap = BitmapFactory.decodeFile(qrImagePath);
							((ImageView) mPagerData.get(0).findViewById(R.id.iv_content)).setImageBitmap(mQRCodeBitmap);
						}
					});


				}
			}
		}).start();

	}

	@Override
	public void initView() {
		this.mViewPager = getView(R.id.viewpager);
		this.mViewPager.setAdapter(new CommonPagerAdapter(mPagerData, mTitles));
		this.mSlidingTabLayout = getView(R.id.sliding_tabs);
		this.mSlidingTabLayout.setCustomTabView(R.layout.view_ext_tab_item, 0);
		this.mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.app_color));
		this.mSlidingTabLayout.setBackgroundColor(Color.WHITE);
		this.mSlidingTabLayout.setViewPager(mViewPager);
	}

	@Override
	public void initViewData() {
		getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
		getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
		getViewTv(R.id.actionbar_tv_name).setText("二维码分享");
		getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		getView(R.id.actionbar_btn_left).setOnClickListener(this);
	}

	@Override
	public void initEnd() {
		super.initEnd();
		// Both requests start together, and each reply is handled on its own in whatever order it
		// arrives.
		getLikeList();
		getYaoQingList();

	}

	private void getLikeList() {
		HttpService.getLikeList(new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				dismissProgress();
				// Items are appended without clearing; initEnd is the only caller.
				try {
					Type type = new TypeToken<List<LikeBean>>() {
					}.getType();
					List<LikeBean> list = new Gson().fromJson(s, type);
					mLikeData.addAll(list);
					mRecyclerAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(TAG, "onResponse 解析出错");
				}

			}
		}, this);
	}

	private void getYaoQingList() {
		if (mLoadDataType == LoadDataType.FirstLoad)
			showProgressDialog("请稍等...");
		showProgressDialog("请稍等...");
		String uid = mLoginData.getUserInfo().getUid();
		HttpService.getYaoQingList(uid, mPager, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Ends the pull animation before parsing, so a bad reply still releases the list.
				refreshComplete();
				try {
					// The load type is read when the reply arrives, not when the request was sent.
					if (mLoadDataType == LoadDataType.FirstLoad || mLoadDataType == LoadDataType.RefreshLoad) {
						mContentData.clear();
					}
					YaoQingBean qingBean = new Gson().fromJson(s, YaoQingBean.class);
					mContentData.addAll(qingBean.getList());
					mContentAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(TAG, "onResponse 解析出错");
					mContentAdapter.notifyDataSetChanged();
					toast("网络连接异常,请重试!");
				}
			}
		}, this);
	}

	private void refreshComplete() {
		dismissProgress();
		// onRefreshComplete runs 100 ms later on mHandler, after the progress dialog has been
		// dismissed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 100L);
	}

	/**
	 * Error listener for both getLikeList and getYaoQingList, which pass this; besides the base
	 * handling it also stops the pull indicator.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		refreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Resetting to page 1 with RefreshLoad makes the reply replace the whole list.
		mPager = 1;
		mLoadDataType = LoadDataType.RefreshLoad;
		getYaoQingList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		mLoadDataType = LoadDataType.MoreLoad;
		// After the first load mPager is 1; a pull-up requests page 2 and appends its rows, and a
		// later pull-down goes back to page 1 and replaces them.
		mPager++;
		getYaoQingList();
	}

	//分享的数据
	private Bitmap mQRCodeBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
			R.drawable.ic_qrcode);
	/**
	 * Field initializers run in text order when the activity object is created, before any
	 * lifecycle callback. So this captures the ic_qrcode bitmap above and the stored user's uid at
	 * that moment, using the same link pattern as the QR code.
	 */
	private ShareOptionsBean mShareOptionsBean = new ShareOptionsBean(MyApplication.getInstance().getResources().getString(R.string.app_name),
			"给你推荐一款好玩的购物平台示例商城，一元购车，一元购手机，一元购满满的惊喜。",
			String.format("http://shop.example/app/personal/invite1.html?uid=%s", ((LoginData) SharedPreferencesUtils.getCurrentUserInfo()).getUserInfo().getUid()),
			new UMImage(this, mQRCodeBitmap));

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_btn_left:
				windowRightOut();
				break;
			case R.id.no_goods_but:
				// The empty-list button switches to the invite page at index 0.
				mViewPager.setCurrentItem(0);
				break;
			case R.id.btn_invite:
				// Shares the options built at construction: the app name, the fixed text, the
				// invite link and the image.
				showShared(mShareOptionsBean);
				break;
		}
	}

	private class ContentAdapter extends CommonAdapter {

		public ContentAdapter(List data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The time string is in seconds and is scaled to milliseconds before formatting, so
			// "1500000000" becomes 1500000000000. The points cell is always the literal 50, not a
			// value from the reply.
			YaoQingBean.ListBean bean = (YaoQingBean.ListBean) this.mData.get(position);
			ViewHolder holder = ViewHolder.get(convertView, ExtActivity.this, R.layout.view_ext_list_item);
			((TextView) holder.getView(R.id.tv_username)).setText(bean.getUsername());
			((TextView) holder.getView(R.id.tv_timer)).setText(mDateFormat2.format(Long.valueOf(Long.valueOf(bean.getTime()) * 1000)));
			((TextView) holder.getView(R.id.tv_jf)).setText("50");
			return holder.getConvertView();
		}
	}
}
