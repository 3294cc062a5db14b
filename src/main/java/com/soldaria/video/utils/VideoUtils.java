package com.soldaria.video.utils;

import android.os.Environment;
import android.util.Log;

import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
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
        String path = Variable.StorageDirectoryPath + new File(video).getName().replaceFirst("\\.[^.]*$", "") + "_video.mp4";
        try {
            writeTracks(video, "vide", path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return path;
    }

    /**
     * 把 MP3 封装为 MP4（mp3 + ".mp4"），返回路径
     */
    public static String GeShiMP3(String mp3) {
        String path = mp3 + ".mp4";
        try {
            DataSource source = new FileDataSourceImpl(mp3);
            try {
                Movie movie = new Movie();
                movie.addTrack(new MP3TrackImpl(source));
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
            for (Track track : MovieCreator.build(source).getTracks()) {
                if (handler.equals(track.getHandler())) {
                    movie.addTrack(track);
                }
            }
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
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } finally {
            out.close();
        }
    }
}
