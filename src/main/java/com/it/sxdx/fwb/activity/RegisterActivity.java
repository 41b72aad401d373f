/*
 * Drives phone-number registration. The code button checks the number, starts a 60-second
 * countdown and posts the number to the SMS-code endpoint, keeping the returned key in smsKey.
 * onClickLogin checks number, password and code, then posts them with smsKey to submitUrl. Network
 * callbacks run off the UI thread and report back through the handler: message 100 shows a toast,
 * and message 200 calls toLogin to sign in with the same number and password. A successful login
 * stores the token and credentials in application fields and persisted settings, then closes the
 * screen.
 */
package com.it.sxdx.fwb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.it.sxdx.fwb.R;
import com.it.sxdx.fwb.application.Contants;
import com.it.sxdx.fwb.application.FwbApplication;
import com.it.sxdx.fwb.util.CountDownTimerUtils;
import com.it.sxdx.fwb.util.FwbUrlUtils;
import com.it.sxdx.fwb.util.LogoutUtils;
import com.it.sxdx.fwb.util.SystemInfoUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegisterActivity  extends BaseActivity{

    private TextInputLayout mMobileTil;
    private TextInputLayout mPasswdTil1;
    private TextInputLayout mYanzhengTil;
    private EditText et_mobile,et_passwd1,et_yanzheng;
    /**
     * Key returned by a successful SMS-code request and sent as codeKey on registration.
     * verifyCode rejects the form while it is null or empty, so the code request must succeed
     * before registration can be submitted.
     */
    private String smsKey;
    private ImageButton imageButton_back;
//    用户协议
    private TextView user_xy;
    private Button button_code;
    /**
     * Protected and non-final, so a subclass can replace the endpoint that onClickLogin posts the
     * registration form to.
     */
    protected String submitUrl = Contants.register_url;

    /**
     * 跳转到注册页面
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    @SuppressLint("ShowToast")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance in the static thisActivity field; each new instance overwrites
        // it.
        thisActivity = this;
        setContentView(R.layout.activity_register);
        mPasswdTil1 = (TextInputLayout) findViewById(R.id.til_passwd1);
        et_passwd1= (EditText) findViewById(R.id.et_passwd1);
        mMobileTil = (TextInputLayout) findViewById(R.id.til_mobile);
        mYanzhengTil = (TextInputLayout) findViewById(R.id.til_yanzheng);
        imageButton_back= (ImageButton) findViewById(R.id.back);
        et_mobile= (EditText) findViewById(R.id.et_mobile);
        et_yanzheng= (EditText) findViewById(R.id.et_yanzheng);
        // The back arrow reopens the login screen before finishing, the same as the hardware back
        // handling in onKeyDown.
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.actionStart(RegisterActivity.this);
                finish();

            }
        });
        user_xy= (TextView) findViewById(R.id.user_xy);
        // setFlags replaces the paint's existing flags with the underline flag rather than adding
        // to them.
        user_xy.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        user_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserXYActivity.actionStart(RegisterActivity.this);

            }
        });
        // 获取验证码的点击事件
        button_code= (Button) findViewById(R.id.yanzhengma);
        //第一个参数是上下文，第二个是按钮。第三个是millisInFuture(表示从开始调用start()到倒计时完成并onFinisha()方法被调用的毫秒数)，
        // 第四个countDownInterval(表示接收onTick(long)回调的间隔时间。)
        final CountDownTimerUtils count = new CountDownTimerUtils(RegisterActivity.this, button_code, 60000, 1000);
        // The timer is created once and shared by every click. count.start is reached only after
        // verifyMobile passes, so an empty or malformed number neither starts the 60000 ms
        // countdown nor sends a request.
        button_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // 验证手机号
                    boolean m = verifyMobile();
                    if(m)
                    {
                        // The countdown starts before the request is sent and keeps running even
                        // if the request later fails.
                        count.start();
                        RequestBody body = new FormBody.Builder()
                                .add("mobile", et_mobile.getText().toString())
                                .add("userType", "3")
                                .build();
                        OkHttpClient client = new OkHttpClient();
                        final Request request = new Request.Builder()
                                .addHeader("sourcetype", "2")
                                .url(Contants.get_smscode_url)
                                .post(body)
                                .build();
                        Call call = client.newCall(request);
                        // The call is asynchronous and both callbacks run on an OkHttp background
                        // thread, so user feedback is routed through the handler.
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Message 100 carries its text in obj, and the handler shows it as
                                // a toast on the main thread.
                                handler.sendMessage(handler.obtainMessage(100, "请检查您的网络"));
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    JSONObject data = JSON.parseObject(response.body().string());
                                    // getIntValue yields 0 when the key is absent, so a reply
                                    // without a code is not treated as success.
                                    Integer code = data.getIntValue("code");
                                    // Only code 100 stores the key. Any other code, or a non-2xx
                                    // response, is ignored without feedback and leaves smsKey at
                                    // its previous value.
                                    if(code.equals(100)){
                                       smsKey = data.getString("data");
                                    }
                                }
                            }
                        });
                    }

            }
        });
    }


    /**
     * 注册
     */
        public void onClickLogin(View view) {
            // 依次验证手机号、密码和验证码，前一项不通过则不再验证后面的
            boolean m=verifyMobile();
            boolean p=m && verifyPasswd();
            boolean v=p && verifyCode();

            if(m && p && v)
            {
                // codeKey pairs the typed code with the key from the earlier SMS request;
                // verifyCode has already required smsKey to be non-empty.
                RequestBody body = new FormBody.Builder()
                        .add("mobile", et_mobile.getText().toString())
                        .add("verifyCode", et_yanzheng.getText().toString())
                        .add("codeKey", smsKey)
                        .add("password", et_passwd1.getText().toString())
                        .build();
                OkHttpClient client = new OkHttpClient();
                final Request request = new Request.Builder()
                        .addHeader("sourcetype", "2")
                        .url(submitUrl)
                        .post(body)
                        .build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendMessage(handler.obtainMessage(100, "请检查您的网络"));
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            JSONObject data = JSON.parseObject(response.body().string());
                            Integer code = data.getIntValue("code");
                            // Code 100 means the account was registered. Message 200 makes the
                            // handler call toLogin on the main thread, signing in with the number
                            // and password just submitted.
                            if(code.equals(100)){
                                Message msg = new Message();
                                msg.what=200;
                                handler.sendMessage(msg);

                            }
                            // Only code 200 shows the server's msg as a toast. Other codes and
                            // non-2xx responses give the user no feedback.
                            if(code.equals(200)){
                                Message msg = new Message();
                                msg.obj=data.getString("msg");
                                msg.what=100;
                                handler.sendMessage(msg);

                            }
                        }
                    }
                });
        }
    }

    /**
     * 验证手机号
     *
     * @return
     */
    public boolean verifyMobile() {
        // Each outcome also sets or clears the error on the number field. The checks are
        // order-dependent: an empty field gets the "enter number" message, and a non-empty one is
        // then matched against the pattern.
        boolean result = false;
        if (et_mobile.getText().toString() == null || et_mobile.getText().toString().equals("")) {
            mMobileTil.setErrorEnabled(true);
            mMobileTil.setError("请输入手机号");
        } else {
            // matches() requires the whole string to fit. Exactly 11 digits beginning with 1 pass;
            // 10 digits, 12 digits, or a leading 2 fail.
            Pattern pattern = Pattern.compile("1\\d{10}");
            Matcher matcher = pattern.matcher(et_mobile.getText().toString());
            if (matcher.matches()) {
                mMobileTil.setErrorEnabled(false);
                result = true;
            } else {
                mMobileTil.setErrorEnabled(true);
                mMobileTil.setError("手机号格式错误");
            }
        }
        return result;
    }
    /**
     * 验证验证码
     *
     * @return
     */
    public boolean verifyCode() {
        // Accepts any non-empty code of at most 8 characters, but only once smsKey has been filled
        // by a code request. A missing key shows the same message as a wrong code.
        boolean result = false;
        if (et_yanzheng.getText().toString() == null || et_yanzheng.getText().toString().equals("")) {
            mYanzhengTil.setErrorEnabled(true);
            mYanzhengTil.setError("请输入验证码");
        } else {
            if(et_yanzheng.getText().toString().length()>8) {
                mYanzhengTil.setErrorEnabled(true);
                mYanzhengTil.setError("验证码错误");
            }
            else{
                if(smsKey== null || smsKey.equals("")){
                    mYanzhengTil.setErrorEnabled(true);
                    mYanzhengTil.setError("验证码错误");
                }
                else{
                    mYanzhengTil.setErrorEnabled(false);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 验证密码
     *
     * @return
     */
    public boolean verifyPasswd() {
        // The length bounds are inclusive: 6 and 30 characters pass, 5 or 31 fail. Character
        // classes are not checked.
        boolean result = false;
        if (et_passwd1.getText().toString() == null || et_passwd1.getText().toString().equals("")) {
            mPasswdTil1.setErrorEnabled(true);
            mPasswdTil1.setError("请设置密码");
        } else if (et_passwd1.getText().toString().length() > 30 || et_passwd1.getText().toString().length() < 6) {
            mPasswdTil1.setErrorEnabled(true);
            mPasswdTil1.setError("密码要求6-30位字符");
        } else {
            mPasswdTil1.setErrorEnabled(false);
            result = true;
        }
        return result;
    }
    /**
     * Back reopens login and finishes this screen; the event is still passed on to the superclass
     * afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginActivity.actionStart(RegisterActivity.this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Static handle set in onCreate and not cleared anywhere in this class.
     */
    public static Activity thisActivity;
    /**
     * 登录
     */
    protected void toLogin() {
        // The number and password are read on the main thread before the request. The background
        // callback therefore stores exactly the values that were sent.
        final String mAccount = et_mobile.getText().toString();
        final String mPwd = et_passwd1.getText().toString();

        RequestBody body = new FormBody.Builder()
                .add("mobile", mAccount)
                .add("password", mPwd).build();
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .addHeader("sourcetype", "2")
                .url(Contants.phone_login_url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(handler.obtainMessage(100, "请检查您的网络"));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSON.parseObject(response.body().string());
                    Integer code = data.getIntValue("code");
                    // Code 100: the token and credentials go both to static fields of
                    // FwbApplication and to persisted settings via SystemInfoUtil. The user
                    // profile is then fetched and this screen closes.
                    if(code.equals(100)){
                        String token = data.getString("data");
                        // 录入登录的用户信息
                        FwbApplication.access_token= token;
                        FwbApplication.current_user_account= mAccount;
                        FwbApplication.current_user_passwd= mPwd;
                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_access_token,token);
                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_user_account,mAccount);
                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_user_passwd,mPwd);
                        // 登陆后取用户信息
                        FwbUrlUtils.getUser(true);
                        finish();

                    }
                    else if(code.equals(202)){
                        // The toast is posted to the main thread because this callback runs in the
                        // background.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, "您的账号被禁用，请联系管理员", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else if(code.equals(203)){

                        // Code 203 calls LogoutUtils.logout without showing any message.
                        LogoutUtils.logout();
                    }
                    else {
                        // Any other code shows the server's msg through handler message 100.
                        Message msg=new Message();
                        msg.what = 100;
                        msg.obj = data.getString("msg");
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }
//    处理handler
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message m) {
        // The handler is built with the activity, so it runs on the main thread, which is why
        // network callbacks route toasts and the follow-up login here. Case 100 expects a String
        // in obj; case 200 needs no payload.
        switch (m.what) {
            case 100:
                Toast.makeText(RegisterActivity.this, (String) m.obj, Toast.LENGTH_SHORT).show();
                break;
            case 200:
                toLogin();
                break;
        }
    }
};
}
