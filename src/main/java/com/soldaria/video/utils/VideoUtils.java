/*
 * Uses mp4parser to copy one kind of track from an MP4 into a new file, and to wrap an MP3 stream
 * in an MP4 container. muxerAudio and FeLI (also reached through VideoPath) both call writeTracks,
 * which keeps the tracks with a given handler and hands them to write. GeShiMP3 builds a one-track
 * movie from an MP3 and uses the same write. Every DataSource opened here is closed in a finally
 * block, and write creates missing parent directories.
 */
package com.soldaria.video.utils;

import android.os.Environment;
import android.util.Log;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.soldaria.video.constants.Variable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频的音轨和画面分离、MP3 封装为 MP4（mp4parser）
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";

    /**
     * 提取视频的音轨到 <外部存储>/output_audio.mp3（MP4 容器），失败只记日志
     */
    public static void muxerAudio(String video) {
        try {
            // The output path is fixed, so each call overwrites the file from the previous call.
            writeTracks(video, "soun", Environment.getExternalStorageDirectory().getPath() + "/output_audio.mp3");
        } catch (Exception e) {
            Log.e(TAG, "muxerAudio failed: " + video, e);
        }
    }

    public static String VideoPath(String video) {
        return FeLI(video);
    }

    /**
     * 只保留视频的画面轨，写到 Variable.StorageDirectoryPath 下，返回路径；读不了时抛出 RuntimeException
     */
    public static String FeLI(String video) {
        // The regex strips only the last extension: "a.b.mp4" becomes "a.b_video.mp4".
        // StorageDirectoryPath is joined without a separator, so it must end with one.
        String path = Variable.StorageDirectoryPath + new File(video).getName().replaceFirst("\\.[^.]*$", "") + "_video.mp4";
        try {
            writeTracks(video, "vide", path);
        } catch (IOException e) {
            // Only IOException is wrapped. Runtime exceptions from parsing pass through unchanged.
            throw new RuntimeException(e);
        }
        return path;
    }

    /**
     * 把 MP3 封装为 MP4（mp3 + ".mp4"），返回路径
     */
    public static String GeShiMP3(String mp3) {
        // Appends rather than replaces the extension: "x.mp3" becomes "x.mp3.mp4".
        String path = mp3 + ".mp4";
        try {
            DataSource source = new FileDataSourceImpl(mp3);
            try {
                MP3TrackImpl track = new MP3TrackImpl(source);
                // MP3TrackImpl 存入 esds 的数据没有 rewind，不倒回去写出的 esds 是空的（读回来就不是 MP3 了）
                ((AudioSampleEntry) track.getSampleDescriptionBox().getSampleEntry()).getBoxes(ESDescriptorBox.class).get(0).getData().rewind();
                Movie movie = new Movie();
                movie.addTrack(track);
                write(movie, path);
            } finally {
                source.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return path;
    }

    // 把 src 中 handler（"soun" 音轨 / "vide" 画面轨）的轨道写成 dst
    private static void writeTracks(String src, String handler, String dst) throws IOException {
        DataSource source = new FileDataSourceImpl(src);
        try {
            Movie movie = new Movie();
            // Every matching track is kept, so a source with two audio tracks gives an output with
            // both.
            for (Track track : MovieCreator.build(source).getTracks()) {
                if (handler.equals(track.getHandler())) {
                    // 去掉编辑列表：和别的时间刻度的轨道合成时，mp4parser 按各轨刻度的最大公约数写编辑时长，画面会变成 0 秒
                    track.getEdits().clear();
                    movie.addTrack(track);
                }
            }
            // An empty movie is rejected before write is called, so no output file is created for
            // it.
            if (movie.getTracks().isEmpty()) {
                throw new IOException("no " + handler + " track in " + src);
            }
            write(movie, dst);
        } finally {
            source.close();
        }
    }

    private static void write(Movie movie, String path) throws IOException {
        File file = new File(path);
        // getParentFile() is null for a bare file name, so the path must include a directory.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The container is written through the file's channel. The stream is closed in the
            // finally block even if building fails.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } finally {
            out.close();
        }
    }
}
