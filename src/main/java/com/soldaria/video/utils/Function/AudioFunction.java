/*
 * Decodes the AAC track of an MP4 file into mono 16-bit little-endian PCM at 44100 Hz, and mixes
 * two such PCM files into a mono MP3. Each public entry point starts a new thread and runs a
 * private worker (decode or compose) on it. Progress, success and failure go to the listener
 * through post(), which queues every callback on the main looper in order. decode feeds mp4parser
 * samples to jaad through decodeFrame, which reads the decoder's private fields by reflection,
 * then resamples each frame into the requested window. compose reads both PCM files fully into
 * memory before it encodes with LAME.
 */
package com.soldaria.video.utils.Function;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.soldaria.video.interfaces.ComposeAudioInterface;
import com.soldaria.video.interfaces.DecodeOperateInterface;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;
import net.sourceforge.jaad.aac.filterbank.FilterBank;
import net.sourceforge.jaad.aac.syntax.CPE;
import net.sourceforge.jaad.aac.syntax.IBitStream;
import net.sourceforge.jaad.aac.syntax.ICStream;
import net.sourceforge.jaad.aac.syntax.SyntacticElements;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 音频解码与混音：PCM 都是 44100Hz 单声道 16 位小端。在后台线程工作，回调都在主线程
 */
public class AudioFunction {
    private static final String TAG = "AudioFunction";
    /**
     * Both the output rate of decode and the input rate given to LAME. compose's byte offsets
     * assume 2 bytes per sample at this rate.
     */
    private static final int SAMPLE_RATE = 44100;

    /**
     * 把音频文件（一条 AAC 音轨的 MP4）从 startSecond 到 endSecond 解码为 PCM，超出结尾的部分不输出
     */
    public static void DecodeMusicFile(final String audioPath, final String pcmPath, final int startSecond, final int endSecond,
                                       final DecodeOperateInterface decodeOperateInterface) {
        // Any exception from decode, including a file with no audio track, ends in one decodeFail
        // instead of decodeSuccess. Progress callbacks posted earlier run first, because all of
        // them share the main-looper queue.
        new Thread() {
            @Override
            public void run() {
                try {
                    decode(audioPath, pcmPath, startSecond, endSecond, decodeOperateInterface);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            decodeOperateInterface.decodeSuccess();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "decode failed: " + audioPath, e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            decodeOperateInterface.decodeFail();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 混音：out = firstWeight * 配音 + secondWeight * 原音，编码为 MP3（44100Hz 单声道 64kbps）。
     * deleteSource 为 true 时成功后删掉两个 PCM 源文件（调用处都会再次混音，所以都传 false）
     */
    public static void BeginComposeAudio(final String firstPcm, final String secondPcm, final String outMp3, final boolean deleteSource,
                                         final float firstWeight, final float secondWeight, final int offset,
                                         final ComposeAudioInterface composeAudioInterface) {
        new Thread() {
            @Override
            public void run() {
                try {
                    compose(firstPcm, secondPcm, outMp3, firstWeight, secondWeight, offset, composeAudioInterface);
                    // The sources are deleted only after compose returned without an exception.
                    // The results of the deletes are ignored.
                    if (deleteSource) {
                        new File(firstPcm).delete();
                        new File(secondPcm).delete();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            composeAudioInterface.composeSuccess();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "compose failed: " + outMp3, e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            composeAudioInterface.composeFail();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Writes PCM for output sample numbers startSecond*44100 up to endSecond*44100. If endSecond
     * is not greater than startSecond, the loop never runs and an empty file is written.
     */
    private static void decode(String audioPath, String pcmPath, int startSecond, int endSecond,
                               final DecodeOperateInterface decodeOperateInterface) throws Exception {
        DataSource source = new FileDataSourceImpl(audioPath);
        try {
            Track track = null;
            // Keeps the last track whose handler is "soun", so if there are several audio tracks
            // the last one wins.
            for (Track t : MovieCreator.build(source).getTracks()) {
                if ("soun".equals(t.getHandler())) {
                    track = t;
                }
            }
            if (track == null) {
                throw new IOException("no audio track in " + audioPath);
            }
            // The cast and get(0) expect an audio sample entry that holds an esds box. Anything
            // else throws, which reports decodeFail.
            AudioSampleEntry entry = (AudioSampleEntry) track.getSampleDescriptionBox().getSampleEntry();
            ESDescriptorBox esds = entry.getBoxes(ESDescriptorBox.class).get(0);
            // The decoder is configured once from the AudioSpecificConfig bytes in the esds,
            // because MP4 samples carry raw AAC frames without per-frame headers.
            Decoder decoder = new Decoder(esds.getEsDescriptor().getDecoderConfigDescriptor().getAudioSpecificInfo().getConfigBytes());
            SampleBuffer sampleBuffer = new SampleBuffer();
            // Little-endian output, so the bytes from getData() match the layout that mono() and
            // sample() read.
            sampleBuffer.setBigEndian(false);
            File file = new File(pcmPath);
            // getParentFile() is null for a bare file name, so pcmPath must include a directory.
            file.getParentFile().mkdirs();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // 按输出（44100Hz）的采样序号计：first..end；frameStart 是当前帧第一个采样在源里的序号
                long first = startSecond * (long) SAMPLE_RATE;
                // Example: startSecond 2 and endSecond 5 give first 88200 and end 220500. That
                // writes exactly 132300 samples (264600 bytes), unless the source ends earlier.
                long end = endSecond * (long) SAMPLE_RATE;
                long next = first;
                // frameStart counts the per-channel samples of all earlier frames, at the source's
                // own rate.
                long frameStart = 0;
                int lastProgress = -1;
                List<Sample> samples = track.getSamples();
                // Stops when the window is full or the frames run out. Frames before the window
                // are still decoded, because their sample counts are needed to advance frameStart.
                for (int i = 0; i < samples.size() && next < end; i++) {
                    ByteBuffer frame = samples.get(i).asByteBuffer();
                    byte[] bytes = new byte[frame.remaining()];
                    frame.get(bytes);
                    decodeFrame(decoder, bytes, sampleBuffer);
                    byte[] data = sampleBuffer.getData();
                    int channels = sampleBuffer.getChannels();
                    // Samples per channel in this frame: the byte count, divided by 2 bytes per
                    // 16-bit value, divided by the channel count.
                    int count = data.length / 2 / channels;
                    // ratio maps an output sample number to a source sample number. For a 48000 Hz
                    // source it is about 1.0884, so output sample 44100 reads source position
                    // 48000.
                    double ratio = sampleBuffer.getSampleRate() / (double) SAMPLE_RATE;
                    // 混成单声道，采样率不同时线性插值重采样
                    for (; next < end; next++) {
                        // Position inside the current frame. Past the frame's last sample the loop
                        // breaks and keeps next for the following frame, so no output sample is
                        // skipped or repeated across frames. The position never goes negative,
                        // because frameStart only moves past frames the position has already
                        // passed.
                        double position = next * ratio - frameStart;
                        int index = (int) position;
                        if (index >= count) {
                            break;
                        }
                        double value = mono(data, index, channels);
                        // The last sample of a frame is not interpolated toward the next frame's
                        // first sample, since only the current frame's data is available.
                        if (index + 1 < count) {
                            value += (mono(data, index + 1, channels) - value) * (position - index);
                        }
                        // Averaging and interpolating 16-bit values stays within 16 bits. The low
                        // byte is written before the high byte, and OutputStream.write keeps only
                        // the low 8 bits of each int.
                        int pcm = (int) Math.round(value);
                        out.write(pcm);
                        out.write(pcm >> 8);
                    }
                    frameStart += count;
                    // Takes the larger of window coverage and frames decoded, so progress still
                    // reaches 100 when the source ends before endSecond. Example: 50 of 200 frames
                    // done with the window 10% filled reports 25.
                    final int progress = (int) Math.max((next - first) * 100 / (end - first), (i + 1) * 100L / samples.size());
                    // Both terms only grow, so posting only on a change sends at most 101 progress
                    // callbacks.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                decodeOperateInterface.updateDecodeProgress(progress);
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            source.close();
        }
    }

    /**
     * Both inputs are held in memory in full. The output covers the longer of the original and the
     * shifted voice. Where one side has no sample, sample() returns 0 and the other side is mixed
     * alone.
     */
    private static void compose(String firstPcm, String secondPcm, String outMp3, float firstWeight, float secondWeight, int offset,
                                final ComposeAudioInterface composeAudioInterface) throws IOException {
        byte[] voice = Files.readAllBytes(new File(firstPcm).toPath());
        byte[] original = Files.readAllBytes(new File(secondPcm).toPath());
        // offset 是配音相对原音的字节偏移：配音第 p 字节的采样与原音第 p + offset 字节的采样相混（-88200 即去掉配音开头 1 秒）
        int length = Math.max(original.length, voice.length + offset) & ~1;
        // Input is 44100 Hz, 16-bit, mono, signed, little-endian. Output is 64 kbps mono.
        LameEncoder encoder = new LameEncoder(new AudioFormat(SAMPLE_RATE, 16, 1, true, false), 64,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        // Both buffers take their sizes from the encoder, so each encodeBuffer call gets at most
        // one PCM buffer and has room for its MP3 output.
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        File file = new File(outMp3);
        file.getParentFile().mkdirs();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            for (int position = 0; position < length; position += pcm.length) {
                int count = Math.min(pcm.length, length - position);
                for (int i = 0; i < count; i += 2) {
                    // The voice sample for output byte p is read at p - offset, so a negative
                    // offset reads later voice bytes and drops the voice's start. The weights are
                    // applied before rounding.
                    int mixed = Math.round(firstWeight * sample(voice, position + i - offset) + secondWeight * sample(original, position + i));
                    // Clamping stops wrap-around when loud inputs and weights summing above 1
                    // overflow 16 bits. Example: 1.0*30000 + 1.0*10000 = 40000 is clamped to
                    // 32767.
                    mixed = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                    pcm[i] = (byte) mixed;
                    pcm[i + 1] = (byte) (mixed >> 8);
                }
                // Writes only as many MP3 bytes as encodeBuffer reports for this chunk.
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, count, mp3));
                // Posted once per chunk, even when the percentage has not changed.
                final int progress = (int) ((position + count) * 100L / length);
                post(new Runnable() {
                    @Override
                    public void run() {
                        composeAudioInterface.updateComposeProgress(progress);
                    }
                });
            }
            // encodeFinish flushes the frames still held by the encoder. Without it the end of the
            // audio would be missing from the file.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            out.close();
            encoder.close();
        }
    }

    /**
     * 与 Decoder.decodeFrame 相同的步骤，只是在滤波前把频谱里的 NaN 置 0。jaad 的噪声替代（PNS）用静态的
     * randomState 乘一个偶数常数生成噪声，十几次后恒为 0，噪声带能量为 0 除出 NaN，这个声道此后整段静音
     * （ffmpeg 自带的 AAC 编码器默认就用 PNS）
     */
    private static void decodeFrame(Decoder decoder, byte[] frame, SampleBuffer sampleBuffer) throws Exception {
        // Gets the decoder's private parser state and bit stream by reflection. If either field
        // name does not match, a NoSuchFieldException is thrown and the decode reports decodeFail.
        SyntacticElements syntacticElements = (SyntacticElements) field(decoder, "syntacticElements");
        IBitStream in = (IBitStream) field(decoder, "_in");
        // The frame bytes replace the stream's data, and startNewFrame resets the per-frame state
        // before decode parses them.
        in.setData(frame);
        syntacticElements.startNewFrame();
        syntacticElements.decode(in);
        // The elements array can hold null slots. A CPE carries two channel streams, and every
        // other non-null element is cleaned through its ics field.
        for (Object element : (Object[]) field(syntacticElements, "elements")) {
            if (element instanceof CPE) {
                clearNaN(((CPE) element).getLeftChannel());
                clearNaN(((CPE) element).getRightChannel());
            } else if (element != null) {
                clearNaN((ICStream) field(element, "ics"));
            }
        }
        // Filtering runs only after every channel's spectrum has been cleaned, so no NaN reaches
        // the output samples.
        syntacticElements.process((FilterBank) field(decoder, "filterBank"));
        syntacticElements.sendToOutput(sampleBuffer);
    }

    /**
     * Zeroes NaN and infinite values in place, in the array that getInvQuantData returns.
     */
    private static void clearNaN(ICStream ics) throws Exception {
        float[] data = ics.getInvQuantData();
        for (int i = 0; i < data.length; i++) {
            if (Float.isNaN(data[i]) || Float.isInfinite(data[i])) {
                data[i] = 0;
            }
        }
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, so a field inherited from
        // a superclass is not found.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    // 交错的 16 位小端 PCM 中第 index 个采样各声道的平均值
    private static double mono(byte[] data, int index, int channels) {
        // An int sum holds 16-bit values from up to 65536 channels without overflowing.
        int sum = 0;
        for (int c = 0; c < channels; c++) {
            sum += sample(data, (index * channels + c) * 2);
        }
        return sum / (double) channels;
    }

    // 字节位置 position 上的 16 位小端采样，超出范围为 0
    private static int sample(byte[] pcm, int position) {
        // The high byte is shifted with its sign and the result is cast to short. Example: bytes
        // 0x00 and 0x80 give -32768. Both bytes must be in range, so an odd trailing byte reads as
        // 0.
        return position >= 0 && position + 1 < pcm.length ? (short) ((pcm[position] & 0xff) | (pcm[position + 1] << 8)) : 0;
    }

    private static void post(Runnable runnable) {
        // Each call makes a new Handler, but all of them post to the same main-looper queue, so
        // callbacks run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
