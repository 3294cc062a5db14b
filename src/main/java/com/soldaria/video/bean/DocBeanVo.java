/*
 * Serializable holder of a local video file's display name and path, so it can travel in Intent
 * extras or Bundles.
 */
package com.soldaria.video.bean;

import java.io.Serializable;

/**
 * 本地视频文件
 */
public class DocBeanVo implements Serializable {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
