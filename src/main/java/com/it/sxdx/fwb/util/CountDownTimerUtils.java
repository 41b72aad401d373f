/*
 * Drives a verification-code button through a countdown. On each tick it disables the button,
 * shows the whole seconds left and turns it gray. When the countdown finishes it re-enables the
 * button, shows a resend prompt and turns it blue.
 */
package com.it.sxdx.fwb.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.it.sxdx.fwb.R;

/**
 * 验证码倒计时类
 */
public class CountDownTimerUtils extends CountDownTimer {

	private Button mButtonView;
	private Context context;

	public CountDownTimerUtils(Context context, Button button,
			long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.mButtonView = button;
		this.context = context;
	}

	/**
	 * 计时过程显示
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		mButtonView.setClickable(false);
		// Integer division drops the fraction, so 59,400 ms left displays "59秒后重新发送".
		mButtonView.setText(millisUntilFinished / 1000 + "秒后重新发送");
		mButtonView.setBackgroundColor(context.getResources().getColor(
				R.color.gray));
	}

	/**
	 * 计时完毕后恢复按钮
	 */
	@Override
	public void onFinish() {
		mButtonView.setText("重新获取验证码");
		mButtonView.setClickable(true);
		mButtonView.setBackgroundColor(context.getResources().getColor(
				R.color.system_blue));
	}
}
