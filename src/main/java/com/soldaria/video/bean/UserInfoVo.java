/*
 * Login and registration response whose data holds the user; AccountInfo stores that DataBean as
 * JSON and MyApp.getUser_2 parses it back.
 */
package com.soldaria.video.bean;

import java.io.Serializable;

/**
 * 登录、注册返回的用户信息
 */
public class UserInfoVo extends PersoninfoUpdate {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * fastjson maps these properties to JSON keys by their getter and setter names, so renaming
     * one changes the stored format, and users saved earlier would no longer fill it.
     */
    public static class DataBean implements Serializable {
        private int id;
        private String token;
        private String phone;
        private String level_id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getLevel_id() {
            return level_id;
        }

        public void setLevel_id(String level_id) {
            this.level_id = level_id;
        }
    }
}
