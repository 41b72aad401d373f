/*
 * Uploads crash logs in the background. One task on FwbApplication's shared pool lists the
 * CrashHandler log directory. It then queues a separate upload task for each entry, so several
 * files can go to CrashHandler.uploadUrl at once.
 */
package com.it.sxdx.fwb.util;

import com.it.sxdx.fwb.application.CrashHandler;
import com.it.sxdx.fwb.application.FwbApplication;

import java.io.File;

public class LogUtil {

    //发送错误日志
    public static void initsendErrorLog() {
        FwbApplication.threadPoolExecutor.execute(new Runnable() { // 将Runnable装入线程池
            @Override
            public void run() {
                File file = new File(CrashHandler.localFileUrl);

                if (file.exists()) {
                    File[] files = file.listFiles(); // 获取目录下的所有文件和文件夹
                    // listFiles returns null when the path is not a readable directory; an empty
                    // directory likewise uploads nothing.
                    if (files == null || files.length <= 0) {
                        return; // 当文件或者文件夹不存在时，或者传入的File是文件时
                    } else {
                        // Every entry, file or folder, goes to uploadFile unfiltered, and nothing
                        // here deletes it afterwards.
                        for (final File logFile : files) {
                            FwbApplication.threadPoolExecutor.execute(new Runnable() { // 将Runnable装入线程池
                                @Override
                                public void run() {
                                    UploadLogUtil.uploadFile(logFile, CrashHandler.uploadUrl); // 上传文件到服务器
                                }
                            });
                        }
                    }
                }
            }
        });

    }
}
