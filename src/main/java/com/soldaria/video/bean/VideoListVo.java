/*
 * Video-list response whose data holds one DataBean per video. Each entry and its nested class
 * object are Serializable, so a whole entry can be put into an Intent or Bundle. Java
 * serialization walks every field, so a field whose type is not Serializable would make writing an
 * entry fail. Cost and use are kept as strings and are not parsed into numbers here.
 */
package com.soldaria.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频列表
 */
public class VideoListVo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private int id;
        private String title;
        private String cover;
        private String video;
        private String cost;
        private String use;
        /**
         * Nested object holding only the class title, read from the video_class key of each entry.
         */
        private VideoClassBean video_class;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getUse() {
            return use;
        }

        public void setUse(String use) {
            this.use = use;
        }

        public VideoClassBean getVideo_class() {
            return video_class;
        }

        public void setVideo_class(VideoClassBean video_class) {
            this.video_class = video_class;
        }

        /**
         * Must stay Serializable: DataBean holds an instance of it, and serializing a DataBean
         * serializes this field too.
         */
        public static class VideoClassBean implements Serializable {
            private String title;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
