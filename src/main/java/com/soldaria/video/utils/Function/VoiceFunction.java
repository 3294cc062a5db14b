/*
 * Records microphone audio as raw PCM into a file on a background thread, and reports to a
 * listener on the main thread. StartRecordVoice stops any running recording, resets the shared
 * static state and starts record(). record reads 50 ms chunks while the recording flag is set and
 * stores the latest volume and duration. StopRecordVoice clears the flag, joins the thread and
 * then delivers the final state and finish callbacks, unless record marked a failure. The static
 * fields hold one recording at a time.
 */
package com.soldaria.video.utils.Function;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soldaria.video.interfaces.VoiceRecorderOperateInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音：麦克风 44100Hz 单声道 16 位 PCM 写入文件，回调都在主线程
 */
public class VoiceFunction {
    private static final String TAG = "VoiceFunction";
    private static final int SAMPLE_RATE = 44100;
    // 每秒的字节数（单声道 16 位）
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    /**
     * Loop flag read by the record thread and cleared by StopRecordVoice. It is volatile so the
     * record thread sees the change without locking.
     */
    private static volatile boolean recording;
    /**
     * Set by record on any exception, so that StopRecordVoice skips the finish callbacks;
     * recordVoiceFail has already been posted by then.
     */
    private static volatile boolean recordFailed;
    /**
     * The latest values from the record thread. StopRecordVoice reads them after the join for the
     * final callback.
     */
    private static volatile int recordVolume;
    private static volatile long recordDuration;
    /**
     * Null means there is no recording to stop.
     */
    private static Thread recordThread;
    private static VoiceRecorderOperateInterface recordListener;

    public static void StartRecordVoice(final String pcmPath, final VoiceRecorderOperateInterface listener) {
        // Stopping first lets the previous recording finish and report with its own state before
        // the fields below are reset for the new one.
        StopRecordVoice();
        recording = true;
        recordFailed = false;
        recordVolume = 0;
        recordDuration = 0;
        recordListener = listener;
        recordThread = new Thread() {
            @Override
            public void run() {
                record(pcmPath, listener);
            }
        };
        recordThread.start();
    }

    /**
     * 停止录音，等录音线程写完文件后回调最终的 recordVoiceStateChanged 和 recordVoiceFinish（在主线程调用时，返回前就已回调）
     */
    public static void StopRecordVoice() {
        // The field is copied and cleared before the join, so a second call returns at once.
        Thread thread = recordThread;
        if (thread == null) {
            return;
        }
        // With the flag cleared, the loop exits after its current read of at most 50 ms, and
        // record closes the file before the join returns.
        recording = false;
        recordThread = null;
        try {
            thread.join();
        } catch (InterruptedException e) {
            // If the join is interrupted, the interrupt flag is restored, and the code below still
            // runs with the last stored values.
            Thread.currentThread().interrupt();
        }
        if (recordFailed) {
            return;
        }
        // Captured after the join, so the callbacks report the final volume and duration.
        final VoiceRecorderOperateInterface listener = recordListener;
        final int volume = recordVolume;
        final long duration = recordDuration;
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                listener.recordVoiceStateChanged(volume, duration);
                listener.recordVoiceFinish();
            }
        };
        if (CommonFunction.IsInMainThread()) {
            finish.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finish);
        }
    }

    // VoiceFunction 只录音不放音，没有要停止的播放
    public static void StopVoice() {
    }

    /**
     * Any failure, such as a bad buffer size, a file that cannot be opened or a negative read,
     * goes to the catch. There it sets recordFailed and posts recordVoiceFail. The AudioRecord is
     * released in every case.
     */
    private static void record(String pcmPath, final VoiceRecorderOperateInterface listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        AudioRecord audioRecord = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, BYTES_PER_SECOND / 5));
            File file = new File(pcmPath);
            // getParentFile() is null for a bare file name, so pcmPath must include a directory.
            file.getParentFile().mkdirs();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // recordVoiceBegin is posted only after startRecording has returned.
                audioRecord.startRecording();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.recordVoiceBegin();
                    }
                });
                // 每次读 50 毫秒
                byte[] buffer = new byte[BYTES_PER_SECOND / 20];
                long beginTime = System.nanoTime();
                long total = 0;
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A negative read is an AudioRecord error code and is treated as a failure.
                    if (read < 0) {
                        throw new IOException("AudioRecord.read " + read);
                    }
                    out.write(buffer, 0, read);
                    total += read;
                    int max = 0;
                    // Finds the peak absolute sample of this read. The i + 1 < read check skips an
                    // odd trailing byte.
                    for (int i = 0; i + 1 < read; i += 2) {
                        max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
                    }
                    // Scales the peak to 0–100. Example: a peak of 16384 gives 50. The short
                    // -32768 is widened to int before Math.abs, so it becomes 32768 and gives
                    // exactly 100.
                    final int volume = max * 100 / 32768;
                    // Milliseconds from bytes written: 88200 bytes make 1000 ms.
                    final long duration = total * 1000 / BYTES_PER_SECOND;
                    recordVolume = volume;
                    recordDuration = duration;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.recordVoiceStateChanged(volume, duration);
                        }
                    });
                    // read() 立即返回时（没有真实麦克风）按墙上时钟走，文件长度和录音时长一致
                    long ahead = duration - (System.nanoTime() - beginTime) / 1000000;
                    // Example: after 20 reads the duration is 1000 ms. If only 200 ms have passed,
                    // the thread sleeps 800 ms.
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                }
                // Reached only when the loop ends normally. After a failure, release() in the
                // outer finally still runs.
                audioRecord.stop();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "record failed: " + pcmPath, e);
            // Set before the post, so a StopRecordVoice waiting in join sees it once this thread
            // ends.
            recordFailed = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.recordVoiceFail();
                }
            });
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }
}
