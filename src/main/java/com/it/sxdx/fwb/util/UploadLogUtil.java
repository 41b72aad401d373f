/*
 * Sends one file as the multipart form field named file, with a sourcetype header of 2, through a
 * blocking OkHttp call.
 */
package com.it.sxdx.fwb.util;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadLogUtil {

    /**
     * 上传日志文件，服务器收下后删除本地文件
     */
    public static void uploadFile(File file, String url) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                .build();
        Request request = new Request.Builder().addHeader("sourcetype", "2").url(url).post(body).build();
        // execute blocks, so on Android this must run off the main thread. On an IOException or a
        // non-2xx answer the file is left in place.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                file.delete();
            }
        } catch (IOException e) {
            Logger.e(e, "日志上传失败");
        }
    }
}
