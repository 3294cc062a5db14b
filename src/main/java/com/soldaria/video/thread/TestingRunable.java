/*
 * Runs on a worker thread and processes one video file through VideoUtils.muxerAudio and then
 * VideoUtils.FeLI. The file path is picked from three constructor inputs in a fixed order of
 * precedence. The result is reported back through the Handler as empty messages: 903 when both
 * steps complete and 905 when any exception is thrown.
 */
package com.soldaria.video.thread;

import android.content.Context;
import android.os.Handler;

import com.soldaria.video.bean.DocBeanVo;
import com.soldaria.video.utils.VideoUtils;
import com.yixia.camera.util.Log;

/**
 * 一个实现了Runnable的测试类
 *
 */
public class TestingRunable implements Runnable {
    private Handler handler;
    private Context context;
    private DocBeanVo dd;
    private String target;
    private String down;

    public TestingRunable(Handler handler, Context context, DocBeanVo dd, String target, String down) {
        super();
        this.handler = handler;
        this.context = context;
        this.dd = dd;
        this.target=target;
        this.down=down;
    }


    /**
     * Extracts the audio track, then runs FeLI, on one path: dd's path if dd is set, otherwise
     * target, otherwise down.
     */
    public void run() {
        boolean failed = false;
        try {
            // dd takes precedence, so target and down are ignored whenever dd is set; down is used
            // only when both dd and target are null.
            if (dd!=null){
                VideoUtils.muxerAudio(dd.getPath());
                VideoUtils.FeLI(dd.getPath());
                Log.d("ada", "11111");
            }
            else if (target==null){
                VideoUtils.muxerAudio(down);//提取音轨
                VideoUtils.FeLI(down);
                Log.d("ada", "222");
            }else {
                VideoUtils.muxerAudio(target);//提取音轨
                VideoUtils.FeLI(target);
                Log.d("ada", "333");
            }

            // This message is reached only if both VideoUtils steps return without throwing.
            handler.sendEmptyMessage(903);//处理成功的信号


        } catch (Exception e) {
            // Exceptions are not rethrown; the failure is reported only through the flag that the
            // finally block checks.
            e.printStackTrace();
            failed = true;
        } finally {
            if (failed) {
                handler.sendEmptyMessage(905);
            }
        }

    }


}
