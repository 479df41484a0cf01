/*
 * Menu screen in which the back button closes the screen, one row opens ShareActivity and another
 * opens RechargeActivity, all routed through one onClick switch.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.view.View;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;

/**
 * 类描述：发现
 */
public class DiscoverActivity extends ActivityUtils {

	@Override
	public int getContentView() {
		return R.layout.activity_discover;
	}

	@Override
	public void initView() {
		getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
		getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
		getViewTv(R.id.actionbar_tv_name).setText("发现");
		getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		getView(R.id.actionbar_btn_left).setOnClickListener(this);
		getView(R.id.ll_discover).setOnClickListener(this);
		getView(R.id.ll_recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each view registered in initListener needs a case here; an id without a case does
		// nothing.
		switch (v.getId()){
			case R.id.ll_discover:
				startWindow(ShareActivity.class);
				break;
			case R.id.ll_recharge:
				startWindow(RechargeActivity.class);
				break;
			case R.id.actionbar_btn_left:
				windowRightOut();
				break;
		}
	}
}
