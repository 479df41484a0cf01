/*
 * Shows a feedback form whose submit button checks that the text is non-empty. It then shows a
 * progress dialog for 500 ms, toasts success and closes the screen.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.os.Handler;
import android.view.View;

import com.wt.framework.utils.StringUtils;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;

public class UserSettingsSuggestionActivity extends ActivityUtils {

    @Override
    public int getContentView() {
        return R.layout.activity_user_settings_suggestion;
    }

    @Override
    public void initView() {
        getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
        getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
        getViewTv(R.id.actionbar_tv_name).setText("意见反馈");
        getView(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        getView(R.id.actionbar_btn_left).setOnClickListener(this);
        getView(R.id.user_suggess_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_suggess_button:
                String content = getViewEt(R.id.user_suggess_edit).getText().toString();
                // An empty field only toasts a prompt and leaves the screen open.
                if (StringUtils.isEmpty(content)) {
                    toast("请填写意见");
                } else {
                    showProgressDialog("请稍等...");
                    // This Handler is created on the thread that delivers the click, so the
                    // delayed runnable can touch views and close the screen from there.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissProgress();
                            toast("意见反馈成功");
                            windowRightOut();
                        }
                    }, 500);
                }
                break;
            case R.id.actionbar_btn_left:
                windowRightOut();
                break;
        }
    }
}
