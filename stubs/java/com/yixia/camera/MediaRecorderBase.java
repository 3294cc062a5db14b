// Stand-in for the VCamera SDK's recorder base: only the recorded frame size the editors scale
// the watermark snapshot to (VIDEO_HEIGHT wide, VIDEO_WIDTH high).
package com.yixia.camera;

public class MediaRecorderBase {

    public static final int VIDEO_WIDTH = 480;
    public static final int VIDEO_HEIGHT = 360;
}
