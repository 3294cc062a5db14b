/*
 * Class-list response; HomeFragment adds one tab per DataBean, labelled with its title.
 */
package com.soldaria.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频分类（type_id 为 1 时是地址）
 */
public class VideoClassVo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable, and HomeFragment hands each entry to OtherFragment_'s builder so the class
     * page knows its class.
     */
    public static class DataBean implements Serializable {
        private String id;
        private int type_id;
        private String title;

        /**
         * The id is kept as a string even though the response is otherwise parsed into typed
         * fields such as the int type_id.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
