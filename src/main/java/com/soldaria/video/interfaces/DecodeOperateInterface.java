/*
 * Callbacks for a media decoding task: progress updates, success, and failure.
 */
package com.soldaria.video.interfaces;

/**
 * 媒体解码操作接口
 */
public interface DecodeOperateInterface {
    public void updateDecodeProgress(int time);
    public void decodeSuccess();
    public void decodeFail();
}
