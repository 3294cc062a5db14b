/*
 * Callbacks for a voice recording session: start, finish, failure, state changes, and preparing to
 * give up, giving up or recovering a recording.
 */
package com.soldaria.video.interfaces;

/**
 * 音频录制操作接口
 */
public interface VoiceRecorderOperateInterface {
    public void recordVoiceBegin();
    public void recordVoiceFinish();
    public void recordVoiceFail();
    public void recoverRecordVoice();
    public void prepareGiveUpRecordVoice();
    public void recordVoiceStateChanged(int from, long duration);
    public void giveUpRecordVoice();
}
