/*
 * Holds the server base address and the user-account endpoint URLs derived from it, as static
 * fields.
 */
package com.it.sxdx.fwb.application;

public class Contants {
    // 服务器地址，可用系统属性 fwb.server 指向别的服务器
    public static String server_url = System.getProperty("fwb.server", "https://server.example");
    /**
     * Each URL is concatenated once when the class loads, so a later assignment to server_url
     * leaves these unchanged.
     */
    public static String user_detail_url = server_url + "/api/user/session";
    public static String phone_login_url = server_url + "/api/user/login";
    public static String get_smscode_url = server_url + "/api/verify/smscode";
    public static String logout_url = server_url + "/api/user/logout";
    public static String register_url = server_url + "/api/user/register";
    public static String forget_url = server_url + "/api/user/forget";
}
