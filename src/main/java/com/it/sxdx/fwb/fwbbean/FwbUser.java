/*
 * Plain bean for the logged-in user; jsonToBean maps a fastjson object onto it by property name
 * through the setters.
 */
package com.it.sxdx.fwb.fwbbean;

import com.alibaba.fastjson.JSONObject;

/**
 * 当前登录的用户
 */
public class FwbUser {

    private long id;
    private String mobile;

    public static FwbUser jsonToBean(JSONObject json) {
        return json.toJavaObject(FwbUser.class);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
