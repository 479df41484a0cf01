/*
 * Shows the user's commission on two swipeable pages under a tab strip. Page 0 is a
 * pull-to-refresh list of commission entries with the balance labels, and page 1 is a form to
 * withdraw an amount. initBegin must run before initView, because the pager adapter is built from
 * the views it inflates. loadData fetches one page of entries for the stored user and either
 * replaces or appends to mContentData. A parsed withdrawal reply jumps back to page 0 and reloads
 * the first page, which rewrites the balance labels.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wt.framework.adapter.CommonAdapter;
import com.wt.framework.adapter.CommonPagerAdapter;
import com.wt.framework.adapter.ViewHolder;
import com.wt.framework.utils.LoadDataType;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.StringUtils;
import com.wt.framework.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.CommissionDetailBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.CommonBean;
import lorrivo.main.weituo.com.yungouquanqiu.bean.LoginData;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;
import lorrivo.main.weituo.com.yungouquanqiu.utils.RefreshActivityUtils;

public class CommissionActivity extends RefreshActivityUtils {
	private ViewPager mViewPager;
	/**
	 * Pager pages in tab order: index 0 holds the list and index 1 the withdrawal form, matching
	 * the two titles below.
	 */
	private ArrayList<View> mPagerData = new ArrayList<>();
	private SlidingTabLayout mSlidingTabLayout;
	private String[] mTitles = {"佣金来源", "提现佣金"};

	/**
	 * Backing list shared with ContentAdapter; loadData mutates it in place and then asks the base
	 * class to notify the adapter.
	 */
	private List<CommissionDetailBean.ListBean> mContentData = new ArrayList<>();

	@Override
	public int getContentView() {
		return R.layout.activity_commission;
	}

	@Override
	public void initBegin() {
		mPagerData.add(View.inflate(this, R.layout.view_ext_commission_content, null));
		mPagerData.add(View.inflate(this, R.layout.view_ext_commission_withdrawals, null));
		// Hands the page-0 list and an adapter over mContentData to the base refresh helper, so
		// later clear/addAll calls appear after a notify.
		super.initRefresh((PullToRefreshListView) mPagerData.get(0).findViewById(R.id.pull_refresh_list), new ContentAdapter(mContentData));
		// The withdraw button lives in the separately inflated page-1 view, so it is looked up
		// there; its clicks go to this activity's onClick.
		mPagerData.get(1).findViewById(R.id.btn_withdrawals).setOnClickListener(this);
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
		getViewTv(R.id.actionbar_tv_name).setText("我的佣金");
		getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		getView(R.id.actionbar_btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_btn_left:
				windowRightOut();
				break;
			case R.id.btn_withdrawals: {
				EditText etMoney = (EditText) mPagerData.get(1).findViewById(R.id.et_money);
				String money = etMoney.getText().toString();
				// Only an empty field is rejected here; any other text goes into the request as
				// typed.
				if (StringUtils.isEmpty(money)) {
					toast("请输入转账金额,谢谢!");
					return;
				}
				showProgressDialog("请稍等...");
				LoginData userInfo = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
				// With no stored user the method closes the progress dialog shown just above and
				// returns.
				if (userInfo == null || userInfo.getUserInfo() == null) {
					dismissProgress();
					return;
				}
				String uid = userInfo.getUserInfo().getUid();
				// Request errors go to the activity's own onErrorResponse, since the activity is
				// passed as the error listener.
				HttpService.getYongJinChangeMoney(uid, money, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							dismissProgress();
							CommonBean commonBean = new Gson().fromJson(s, CommonBean.class);
							toast(commonBean.getMsg());
							// After any parsed reply, whatever its message, the view returns to
							// the list and page 1 with 10 rows is fetched as a FirstLoad. That
							// load clears the list and shows the progress dialog again.
							mViewPager.setCurrentItem(0);
							loadData(1, 10, LoadDataType.FirstLoad);
						} catch (Exception e) {
							// Resolves to the activity's onErrorResponse, because the anonymous
							// listener declares none, so a bad reply is handled like a request
							// error.
							onErrorResponse(null);
						}
					}
				}, this);
				break;
			}

		}
	}

	@Override
	public void loadData(int pageNo, int pageRows, final LoadDataType loadDataType) {
		// Only the first load shows a blocking dialog; refresh and more-loads rely on the list's
		// own pull indicator.
		if (loadDataType == LoadDataType.FirstLoad)
			showProgressDialog("请稍等...");
		LoginData userInfo = (LoginData) SharedPreferencesUtils.getCurrentUserInfo();
		if (userInfo == null || userInfo.getUserInfo() == null) {
			refreshComplete();
			return;
		}
		String uid = userInfo.getUserInfo().getUid();
		// Network failures reach the ErrorListener below, which ends the refresh and shows a
		// toast.
		HttpService.getCommissionDetail(uid, pageNo, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Replies shorter than five characters are dropped without clearing the list; the
				// refresh still completes.
				if (s.length() < 5) {
					CommissionActivity.this.refreshComplete();
					return;
				}
				try {
					CommissionDetailBean bean = new Gson().fromJson(s, CommissionDetailBean.class);
					// FirstLoad and RefreshLoad replace the list; any other type appends the
					// returned page after the existing rows.
					if (loadDataType == LoadDataType.FirstLoad || loadDataType == LoadDataType.RefreshLoad) {
						mContentData.clear();
					}
					// The balance string is parsed and shown with two decimals, so "12.5" becomes
					// 剩余佣金:12.50. A non-numeric value throws and falls into the catch below.
					CommissionActivity.this.getViewTv(R.id.user_syyj).setText(String.format("剩余佣金:%.2f", Double.valueOf(bean.getHongdongyongjin())));
					CommissionActivity.this.getViewTv(R.id.user_txyj).setText(String.format("提现佣金:%s", bean.getDongjieyongjin()));
					mContentData.addAll(bean.getList());
					CommissionActivity.this.refreshNotifyDataSetChanged();
					CommissionActivity.this.refreshComplete();
				} catch (Exception e) {
					// As in onClick, this calls the activity's handler, not the ErrorListener
					// declared just below.
					onErrorResponse(null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				CommissionActivity.this.refreshComplete();
				toast("网络连接异常,请重试!");
			}
		});
	}

	private class ContentAdapter extends CommonAdapter {

		public ContentAdapter(List data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are read from the shared list by position. The stored time is in seconds and is
			// multiplied by 1000 for Date, so "1500000000" becomes 1500000000000 ms. A non-numeric
			// time throws NumberFormatException.
			CommissionDetailBean.ListBean bean = (CommissionDetailBean.ListBean) this.mData.get(position);
			ViewHolder holder = ViewHolder.get(convertView, CommissionActivity.this, R.layout.view_commission_content_list_item);
			((TextView) holder.getView(R.id.tv_username)).setText(bean.getUsername());
			((TextView) holder.getView(R.id.tv_mobile)).setText(bean.getMobile());
			((TextView) holder.getView(R.id.tv_money)).setText(bean.getMoney());
			((TextView) holder.getView(R.id.tv_timer)).setText(mDateFormat2.format(new Date(Long.valueOf(bean.getTime()) * 1000)));
			return holder.getConvertView();
		}
	}

}
