/*
 * Both constructors pass their arguments straight to JCVideoPlayerStandard, so this view behaves
 * exactly as the library's standard player.
 */
package com.soldaria.video.JCVideo;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 编辑页的视频播放器
 */
public class JCVideoPlayer extends JCVideoPlayerStandard {
    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
