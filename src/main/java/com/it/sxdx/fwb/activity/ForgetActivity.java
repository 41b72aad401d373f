/*
 * Reuses the registration screen for a password reset. The inherited form posts to the reset
 * endpoint, the submit button is relabelled, and on success toLogin toasts and opens LoginActivity
 * instead of logging in.
 */
package com.it.sxdx.fwb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.it.sxdx.fwb.R;
import com.it.sxdx.fwb.application.Contants;

/**
 * 忘记密码：与注册相同的手机号、验证码和新密码，提交到重置密码的接口
 */
public class ForgetActivity extends RegisterActivity {

    public static void actionStart(Activity activity) {
        activity.startActivity(new Intent(activity, ForgetActivity.class));
    }

    public ForgetActivity() {
        // Set in the constructor, so the endpoint is already in place when the inherited onCreate
        // and submit code run.
        submitUrl = Contants.forget_url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Button) findViewById(R.id.submit)).setText("重置密码");
    }

    /**
     * 重置成功，回到登录页
     */
    @Override
    protected void toLogin() {
        Toast.makeText(this, "密码已重置，请登录", Toast.LENGTH_SHORT).show();
        LoginActivity.actionStart(this);
        finish();
    }
}
