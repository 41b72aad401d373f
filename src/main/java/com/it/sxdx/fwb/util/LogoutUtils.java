/*
 * Ends the session on the server and locally, clearing in-memory and saved credentials.
 */
package com.it.sxdx.fwb.util;

import com.it.sxdx.fwb.application.FwbApplication;

public class LogoutUtils {

    public static void logout() {
        // Must run first: it reads access_token synchronously, before the next line nulls it.
        FwbUrlUtils.logout();
        FwbApplication.access_token = null;
        FwbApplication.current_user_account = null;
        FwbApplication.current_user_passwd = null;
        FwbApplication.current_user = null;
        SystemInfoUtil.clearSystemInfo();
    }
}
