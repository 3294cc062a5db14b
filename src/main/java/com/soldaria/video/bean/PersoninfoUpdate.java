/*
 * Base response with a status code and message; UserInfoVo and UpdatePassWord extend it with a
 * data field.
 */
package com.soldaria.video.bean;

/**
 * 只带状态码和消息的返回
 */
public class PersoninfoUpdate {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
