/*
 * Response that adds a single string data value to the code and message.
 */
package com.soldaria.video.bean;

/**
 * 修改密码、积分等带一个数据值的返回
 */
public class UpdatePassWord extends PersoninfoUpdate {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
