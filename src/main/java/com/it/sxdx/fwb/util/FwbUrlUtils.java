/*
 * Holds three asynchronous OkHttp form POSTs, each sent with header sourcetype 2, that keep the
 * static session fields in FwbApplication in step with the server. reLogin posts the stored mobile
 * and password; on code 100 it saves the new token in memory and in the properties file, notifies
 * an optional handler, and then reloads the user. getUser fetches the profile with the current
 * token and answers code 201 by calling reLogin. The token is renewed that way, and a successful
 * renewal calls getUser again. logout only posts the token to the server and ignores the reply.
 * All callbacks run on OkHttp worker threads, not the UI thread.
 */
package com.it.sxdx.fwb.util;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.it.sxdx.fwb.application.Contants;
import com.it.sxdx.fwb.application.FwbApplication;
import com.it.sxdx.fwb.fwbbean.FwbUser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FwbUrlUtils {

    /*
    *   重新登录
    * */
    public static void reLogin(final Handler loginhandler) {
        // Without both stored credentials nothing is sent, and the handler never receives a
        // message.
        if (FwbApplication.current_user_passwd == null || FwbApplication.current_user_account == null) {
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("mobile", FwbApplication.current_user_account);
        builder.add("password", FwbApplication.current_user_passwd);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("sourcetype", "2")
                .url(Contants.phone_login_url)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            // Network failures are dropped: there is no retry and no handler message, so a caller
            // waiting on the handler hears nothing.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // getIntValue yields 0 when "code" is absent, which matches neither branch
                    // below, so the reply is ignored.
                    JSONObject result = JSON.parseObject(response.body().string());
                    Integer code = result.getIntValue("code");
                    if (code.equals(100)) {
                        String token = result.getString("data");
                        FwbApplication.access_token = token;

                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_access_token, token);
                        // what 100 tells the caller the re-login succeeded; MutualUtil passes its
                        // own handler here, and getUser passes null.
                        if(loginhandler != null){
                            Message message = new Message();
                            message.what = 100;
                            loginhandler.sendMessage(message);
                        }
                        // Forced reload (true) so the cached profile matches the fresh token; a
                        // 201 from it calls reLogin(null) in turn.
                        FwbUrlUtils.getUser(true);
                    } else if (code.equals(203)) {
                        // Code 203 runs the full local logout, which clears the stored account and
                        // password, so later reLogin calls return at once.
                        LogoutUtils.logout();
                    }
                }
            }
        });
    }

    /*
    *   退出
    * */
    public static void logout() {
        // No token means no server session to end.
        if (FwbApplication.access_token == null) {
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("access_token", FwbApplication.access_token);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("sourcetype", "2")
                .url(Contants.logout_url)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    /*
    *   获取个人信息
    * */
    public static void getUser(boolean isReload) {
        // With isReload false, a cached current_user is kept and no request is sent; true always
        // refetches.
        if (isReload || FwbApplication.current_user == null) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", FwbApplication.access_token);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().addHeader("sourcetype", "2")
                    .url(Contants.user_detail_url)
                    .post(builder.build())
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) return;
                    JSONObject result = JSON.parseObject(response.body().string());
                    Integer code = result.getIntValue("code");
                    if (code.equals(100)) {
                        JSONObject user = result.getJSONObject("data");
                        // Missing data, or data that FwbUser cannot turn into a bean, leaves the
                        // previous user in place.
                        if (user == null) return;
                        FwbUser fwbUser = FwbUser.jsonToBean(user);
                        if (fwbUser != null) {
                            FwbApplication.current_user = fwbUser;
                            // The raw JSON is saved so the profile can be rebuilt from the
                            // properties file later.
                            SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_user, user.toJSONString());
                        }
                    } else if (code.equals(201)) {
                        // 201 is treated as an expired token; no handler is passed, so nobody is
                        // notified, but a successful re-login calls getUser(true) again.
                        reLogin(null);
                    }
                }
            });
        }
    }


}
