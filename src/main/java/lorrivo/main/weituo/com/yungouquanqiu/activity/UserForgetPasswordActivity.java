/*
 * Resets a forgotten password in two steps: requesting an SMS code for a phone number, then
 * submitting the number, the code and a new password. A code request first calls checkName to
 * confirm the number is registered, then calls sendMobileSMS, and on success starts a 180-second
 * countdown that keeps the request button disabled. Confirm checks the inputs locally, then calls
 * forgetMember, and closes the screen unless the response code marks the SMS code as wrong.
 */
package lorrivo.main.weituo.com.yungouquanqiu.activity;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.wt.framework.utils.StringUtils;

import org.json.JSONObject;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.utils.ActivityUtils;
import lorrivo.main.weituo.com.yungouquanqiu.utils.HttpService;

public class UserForgetPasswordActivity extends ActivityUtils {

	/**
	 * Runs 180000 ms in ticks of 1000 ms, showing the whole seconds left. For example, 179999 ms
	 * shows 179. The button is disabled on each tick and re-enabled in onFinish.
	 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(180000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			long seconds = millisUntilFinished / 1000;
			getView(R.id.forgetpwd_tv_getCode).setEnabled(false);
			getViewTv(R.id.forgetpwd_tv_getCode).setText(String.format("%ds后重试", seconds));
		}

		@Override
		public void onFinish() {
			getView(R.id.forgetpwd_tv_getCode).setEnabled(true);
			getViewTv(R.id.forgetpwd_tv_getCode).setText("重新发送");
		}
	};

	@Override
	public int getContentView() {
		return R.layout.activity_user_forget_password;
	}

	@Override
	public void initView() {
		getView(R.id.actionbar_btn_left).setBackgroundResource(R.drawable.actionbar_btn_left);
		getView(R.id.actionbar_btn_left).setVisibility(View.VISIBLE);
		getViewTv(R.id.actionbar_tv_name).setText("重置密码");
		getViewTv(R.id.actionbar_tv_name).setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		getView(R.id.actionbar_btn_left).setOnClickListener(this);
		getView(R.id.forgetpwd_tv_getCode).setOnClickListener(this);
		getView(R.id.confirmpwd_btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.actionbar_btn_left:
				windowRightOut();
				break;
			case R.id.forgetpwd_tv_getCode: {
				final String mobile = getViewEt(R.id.forgetpwd_et_tel).getText().toString();
				if (!StringUtils.isMobile(mobile)) {
					toast("输入的手机号码不正确,请重试！");
				} else {
					showProgressDialog("请稍等...");
					HttpService.checkName(mobile, new Response.Listener<String>() {

						@Override
						public void onResponse(String s) {
							dismissProgress();
							try {
								// Tabs are stripped before comparing. Here {"state":0} means the
								// number is not registered, and any other reply goes on to send
								// the SMS.
								if ("{\"state\":0}".equals(s.replace("\t", ""))) {
									toast("用户不存在,请先注册！");
								} else {
									showProgressDialog("发送验证码中...");
									HttpService.sendMobileSMS(mobile, new Response.Listener<String>() {

										@Override
										public void onResponse(String s) {
											String result = s.replace("\t", "");
											dismissProgress();
											try {
												if ("{\"code\":0}".equals(result)) {
													// Cancelling first makes a new successful send
													// restart the countdown from the full 180 seconds.
													mCountDownTimer.cancel();
													mCountDownTimer.start();
													toast("验证码发送成功,请留意短信通知!");
												} else {
													toast("验证码发送失败,请稍后重试！");
												}
											} catch (Exception e) {
												Log.e(TAG, "onResponse 解析出错");
											}

										}
									}, UserForgetPasswordActivity.this);
								}
							} catch (Exception e) {
								Log.e(TAG, "onResponse 解析出错");
							}

						}
					}, this);
				}

			}
			break;
			case R.id.confirmpwd_btn_confirm:
				forgetPassword();
				break;
		}
	}

	/**
	 * Checks run in order: phone format, code present, password present. The first failure shows a
	 * toast and sends nothing.
	 */
	private void forgetPassword() {
		String mobile = getViewEt(R.id.forgetpwd_et_tel).getText().toString();
		if (!StringUtils.isMobile(mobile)) {
			toast("输入的手机号码不正确,请重试！");
		} else {
			String code = getViewEt(R.id.forgetpwd_et_identifyingcode).getText().toString();
			if (StringUtils.isEmpty(code)) {
				toast("请输入验证码");
			} else {
				String pwd = getViewEt(R.id.confirmpwd_et_pwd).getText().toString();
				if(StringUtils.isEmpty(pwd)){
					toast("请输入密码");
				}else{
					HttpService.forgetMember(mobile, pwd,
							code, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissProgress();
							try {
								JSONObject object = new JSONObject(response);
								// This local code is the server's result, not the typed one.
								// Values 1 and 2 mean a wrong code, and any other value is treated
								// as success. A response without a code key throws, and the error
								// is only logged.
								int code = object.getInt("code");
								if (code == 1 || code == 2) {
									toast("验证码错误,请重新输入!");
								} else {
									toast("修改密码成功,请重新登录");
									windowRightOut();
								}
							} catch (Exception e) {
								Log.e(TAG, "onResponse 解析出错");
							}
						}
					}, this);
				}

			}

		}
	}



}
