/*
 * Callbacks fired when voice playback begins, finishes or fails.
 */
package com.soldaria.video.interfaces;

/**
 * 播放音乐操作接口
 */
public interface VoicePlayerInterface {
    public void playVoiceBegin();
    public void playVoiceFinish();
    public void playVoiceFail();
}
