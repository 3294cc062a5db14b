/*
 * Callbacks for an audio mixing task: progress updates, success, and failure.
 */
package com.soldaria.video.interfaces;

/**
 * 混音操作接口
 */
public interface ComposeAudioInterface {
    public void updateComposeProgress(int time);
    public void composeSuccess();
    public void composeFail();
}
