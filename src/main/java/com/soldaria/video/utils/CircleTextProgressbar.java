/*
 * TextView that draws a grey ring with a coloured arc over it and steps the arc through 101 values
 * on the main thread. start schedules mProgressRunnable; each run sets mProgress from the step and
 * the progress type, redraws, reports to the listener, then schedules the next step. Each step's
 * time is measured from mStartTime rather than from the previous step, so a late step does not
 * push later ones back.
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字外面带进度圆环的 TextView：start() 后在 timeMillis 内把进度走完 0..100
 */
public class CircleTextProgressbar extends TextView {

    public enum ProgressType {
        // 0 到 100
        COUNT,
        // 100 到 0
        COUNT_BACK
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    /**
     * Bound to the main looper, so steps, redraws and listener calls run on the UI thread
     * whichever thread calls start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mProgressColor = Color.BLUE;
    private int mProgressLineWidth = 8;
    private ProgressType mProgressType = ProgressType.COUNT;
    private long mTimeMillis = 3000;
    private int mProgress;
    private int mStep;
    private long mStartTime;
    /**
     * Passed back unchanged in each onProgress call so one listener can tell several bars apart.
     */
    private int mListenerWhat;
    private OnCountdownProgressListener mCountdownProgressListener;

    public CircleTextProgressbar(Context context) {
        super(context);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
        invalidate();
    }

    public void setProgressType(ProgressType progressType) {
        mProgressType = progressType;
    }

    public void setTimeMillis(long timeMillis) {
        mTimeMillis = timeMillis;
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener countdownProgressListener) {
        mListenerWhat = what;
        mCountdownProgressListener = countdownProgressListener;
    }

    /**
     * 在主线程上每 timeMillis/100 走一步，每步回调一次 onProgress，最后一步是 100（COUNT_BACK 为 0）
     */
    public void start() {
        // Removes any pending run first so a restart does not leave two chains stepping the same
        // fields.
        mHandler.removeCallbacks(mProgressRunnable);
        mStep = 0;
        mStartTime = SystemClock.uptimeMillis();
        mHandler.post(mProgressRunnable);
    }

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // COUNT shows the step and COUNT_BACK shows 100 minus it; step 30 gives 30 or 70.
            mProgress = mProgressType == ProgressType.COUNT ? mStep : 100 - mStep;
            invalidate();
            if (mCountdownProgressListener != null) {
                mCountdownProgressListener.onProgress(mListenerWhat, mProgress);
            }
            if (mStep < 100) {
                mStep++;
                // Step n is due at mStartTime + mTimeMillis*n/100, computed in long; with 3000 ms,
                // step 1 is due at 30 ms and step 100 at 3000 ms, after which the chain stops.
                mHandler.postAtTime(this, mStartTime + mTimeMillis * mStep / 100);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the arc rectangle by half the stroke width so the line is not clipped at the
        // view's edges.
        float half = mProgressLineWidth / 2f;
        mArcRect.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mProgressLineWidth);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mArcRect, 0, 360, false, mPaint);
        mPaint.setColor(mProgressColor);
        // The sweep starts at the top (-90 degrees) and runs clockwise; progress 25 gives a
        // 90-degree arc.
        canvas.drawArc(mArcRect, -90, 360 * mProgress / 100f, false, mPaint);
        super.onDraw(canvas);
    }
}
