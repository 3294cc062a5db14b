/*
 * Update-check response holding a list of release entries under data.
 */
package com.soldaria.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 版本更新
 */
public class UpAppVo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable so one entry can be passed as an Intent extra, which is how
     * VersionUpdateActivity receives it.
     */
    public static class DataBean implements Serializable {
        private String version;
        private String content;
        /**
         * Relative path on the update server; VersionUpdateActivity appends it to its base
         * download address and uses its last segment as the saved file name.
         */
        private String url;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
