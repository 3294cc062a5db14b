// Stand-in for the BubbleSeekBar widget: a plain SeekBar inside a FrameLayout whose progress is a
// float from -1 to 1 (inner SeekBar 0..200, 100 = 0). A container, not a SeekBar subclass, so
// that setProgress(1) from code means 1.0 and not SeekBar's int setProgress. The user drags the
// inner SeekBar (getChildAt(0)); callbacks get int progress = round(float * 100).
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class BubbleSeekBar extends FrameLayout {

    private final SeekBar seekBar;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(200);
        seekBar.setProgress(100);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(getProgress(), getProgressFloat());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // The user lifted the finger.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(getProgress(), getProgressFloat());
                    listener.getProgressOnFinally(getProgress(), getProgressFloat());
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Moves the bar from code (clamped to -1..1): onProgressChanged if it moved, then getProgressOnFinally. */
    public void setProgress(float progress) {
        seekBar.setProgress(Math.round(Math.max(-1f, Math.min(1f, progress)) * 100) + 100);
        if (listener != null) {
            listener.getProgressOnFinally(getProgress(), getProgressFloat());
        }
    }

    private float getProgressFloat() {
        return (seekBar.getProgress() - 100) / 100f;
    }

    private int getProgress() {
        return seekBar.getProgress() - 100;
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    public static class OnProgressChangedListenerAdapter implements OnProgressChangedListener {

        @Override
        public void onProgressChanged(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnActionUp(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(int progress, float progressFloat) {
        }
    }
}
