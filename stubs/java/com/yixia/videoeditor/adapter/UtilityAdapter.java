// Stand-in for the VCamera SDK's native FFmpeg bridge: runs the system "ffmpeg" binary instead.
package com.yixia.videoeditor.adapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UtilityAdapter {

    /**
     * Runs an ffmpeg command line (words split on spaces, a leading "ffmpeg" dropped, "-y" added so
     * an existing output is overwritten, "-nostdin") and waits for it. Returns ffmpeg's exit code (0 = success),
     * or -1 when ffmpeg cannot be started or the wait is interrupted. Blocks: call it off the main thread.
     */
    public static int FFmpegRun(String settings, String command) {
        List<String> args = new ArrayList<String>(Arrays.asList(command.trim().split(" +")));
        if (!args.isEmpty() && args.get(0).equals("ffmpeg")) {
            args.remove(0);
        }
        args.add(0, "ffmpeg");
        args.add(1, "-y");
        args.add(2, "-nostdin");
        ProcessBuilder pb = new ProcessBuilder(args);
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "ffmpeg.log"));
        try {
            return pb.start().waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
