/*
 * Signs a user in with a mobile number and password. On creation, a token already held in
 * FwbApplication skips the form: the user is fetched, MainActivity opens and this screen finishes.
 * Otherwise onClickLogin validates both fields and posts them as a form to
 * Contants.phone_login_url on an OkHttp background thread. On success, the token, account and
 * password are stored in FwbApplication and persisted through SystemInfoUtil. Results that need
 * the UI return to the main thread through the handler (what 100) or runOnUiThread.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.it.sxdx.fwb.R;
import com.it.sxdx.fwb.application.Contants;
import com.it.sxdx.fwb.application.FwbApplication;
import com.it.sxdx.fwb.util.FwbUrlUtils;
import com.it.sxdx.fwb.util.LogoutUtils;
import com.it.sxdx.fwb.util.SystemInfoUtil;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginActivity extends BaseActivity {

    private TextInputLayout mMobileTil;
    private TextInputLayout mPasswdTil;
    private ImageButton imageButton_back;
    private EditText et_mobile;//手机号
    private EditText et_passwd;

    /**
     * Assigned before the token check in onCreate, so it points to the newest instance even when
     * that instance forwards straight to MainActivity.
     */
    public static Activity thisActivity;
    private TextView user_xy;

    public static void actionStart(Activity context){
        context.startActivity(new Intent(context, LoginActivity.class) );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        thisActivity=this;
        // With a stored token, getUser(false) starts, MainActivity opens and the return keeps the
        // view lookups below from running on an activity that is already finishing.
        if (FwbApplication.access_token!=null) {
            FwbUrlUtils.getUser(false);
            MainActivity.actionStart(this);
            finish();
            return;
        }
        user_xy= (TextView) findViewById(R.id.user_xy);
        // setFlags replaces the paint's whole flag set with only the underline flag rather than
        // adding to the existing flags.
        user_xy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        user_xy.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View view) {
                UserXYActivity.actionStart(LoginActivity.this);
            }
        });
        mMobileTil = (TextInputLayout) findViewById(R.id.til_mobile);
        mPasswdTil = (TextInputLayout) findViewById(R.id.til_passwd);
        imageButton_back= (ImageButton) findViewById(R.id.back);
        et_mobile=(EditText)findViewById(R.id.et_mobile);
        et_passwd=(EditText)findViewById(R.id.et_passwd);
    }

    /**
     * finish() takes the login screen off the back stack, so pressing back from the register
     * screen does not come back here.
     */
    public void onClickRegister(View view) {
        RegisterActivity.actionStart(this);
        finish();
    }

    public void onClickForget(View view) {
        ForgetActivity.actionStart(this);
        finish();
    }

    public void onClickLogin(View view) {

        // The && short-circuits: when the mobile check fails, verifyPasswd is not called, so only
        // the mobile error shows until that field is corrected.
        if (!(verifyMobile() && verifyPasswd())) return;

        // Declared final so the anonymous callback can capture them and store them after a
        // successful login.
        final String account=et_mobile.getText().toString();
        final String password=et_passwd.getText().toString();
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("mobile",account);
        builder.add("password",password);
        OkHttpClient client=new OkHttpClient();
        final Request request=new Request.Builder().addHeader("sourcetype","2").url(Contants.phone_login_url).post(builder.build()).build();
        Call call=client.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, which is why no branch below
        // touches views directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called only for transport-level IOExceptions; the text goes through the handler
                // so the toast appears on the main thread.
                handler.sendMessage(handler.obtainMessage(100, "请检查您的网络"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful HTTP status matches no branch, so the user gets no message in
                // that case.
                if (response.isSuccessful()){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    // fastjson's getIntValue yields 0 when "code" is absent, so such a body
                    // reaches the final else branch and shows the server's "msg".
                    Integer code=jsonObject.getIntValue("code");
                    if(code.equals(100)){
                        // The chained assignment sets the application-wide token and keeps a local
                        // copy to persist just below.
                        String token=FwbApplication.access_token=jsonObject.getString("data");
                        FwbApplication.current_user_account=account;
                        FwbApplication.current_user_passwd=password;
                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_access_token,token);
                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_user_account,account);
                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_user_passwd,password);
                        // Passes true here, unlike the false used on the stored-token path in
                        // onCreate; no new screen is started, so the activity beneath this one
                        // becomes visible after finish().
                        FwbUrlUtils.getUser(true);
                        finish();
                    }else if(code.equals(202)){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this,"您的账号被禁用，请联系管理员",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else if(code.equals(203)){
                        LogoutUtils.logout();
                    }else {
                        final String msg = jsonObject.getString("msg");
                        Message message = new Message();
                        message.what = 100;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so the toast is shown there; only what 100 is handled.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==100){
                Toast.makeText(LoginActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * matches() needs the whole text to be a 1 followed by exactly ten digits: "13800000000"
     * passes, "1380000000" gets the format error and "" gets the empty-field error. Each path
     * toggles setErrorEnabled so an earlier error clears once the input is valid.
     */
    public boolean verifyMobile() {
        if (et_mobile.getText().toString() != null && !et_mobile.getText().toString().equals("")) {
            if (Pattern.compile("1\\d{10}").matcher(et_mobile.getText().toString()).matches()) {
                mMobileTil.setErrorEnabled(false);
                return true;
            } else {
                mMobileTil.setErrorEnabled(true);
                mMobileTil.setError("手机号格式错误");
                return false;
            }
        }
        mMobileTil.setErrorEnabled(true);
        mMobileTil.setError("请输入手机号");
        return false;
    }

    /**
     * Any non-empty password passes; no length or character rule is applied.
     */
    public boolean verifyPasswd() {
        if (et_passwd.getText().toString() != null && !et_passwd.getText().toString().equals("")) {
            mPasswdTil.setErrorEnabled(false);
            return true;
        }
        mPasswdTil.setErrorEnabled(true);
        mPasswdTil.setError("请输入密码");
        return false;
    }

}
