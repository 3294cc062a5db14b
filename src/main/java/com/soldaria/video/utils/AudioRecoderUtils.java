/*
 * Only stores one recording-status listener; setting another replaces the previous one.
 */
package com.soldaria.video.utils;

/**
 * 录音工具：保存录音状态的回调
 */
public class AudioRecoderUtils {
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    public interface OnAudioStatusUpdateListener {
        // 录音中：分贝和已录时长（毫秒）
        void onUpdate(double db, long time);

        // 录音结束：文件路径
        void onStop(String filePath);
    }
}
