/*
 * Shows a splash layout and clears the network and image caches on a background thread. After one
 * second it opens the guide screen on the first launch, or the main screen otherwise, and then
 * finishes itself.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.wt.framework.utils.ImageLoaderUtils;
import com.wt.framework.utils.SharedPreferencesUtils;
import com.wt.framework.utils.VolleyUtils;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;

public class WelcomeActivity extends ActivityUtils {
	@Override
	public int getContentView() {
		return R.layout.activity_welcome;
	}

	@Override
	public void initEnd() {

		// 进入欢迎界面后
		// 图片缓存清除
		new Thread() {
			@Override
			public void run() {
				VolleyUtils.clearCacheDir();
				ImageLoaderUtils.clearPicCache();

				System.gc();
			}
		}.start();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 首次启动进入引导页
				boolean isUser = SharedPreferencesUtils.getBoolean("isUser");
				if (isUser) {
					startActivity(new Intent(WelcomeActivity.this,
							MainActivity.class));
				} else {
					// The flag is set before the guide opens, so every later launch goes straight
					// to MainActivity.
					SharedPreferencesUtils.setBoolean("isUser", true);

					startActivity(new Intent(WelcomeActivity.this,
							GuideActivity.class));
				}
				finish();
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
	}
}
