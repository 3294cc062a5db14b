// Stand-in for the Android-PullToRefresh library: a vertical LinearLayout holding one list view.
// A vertical drag of more than PULL_DP (density-scaled) that is released calls
// onPullDownToRefresh when dragged down with the list at its top, onPullUpToRefresh when dragged
// up with the list at its end, as the mode allows. A list with no laid-out rows (empty, or not
// measured yet) counts as both at its top and at its end. No refresh header is drawn. A refresh
// runs from that call until onRefreshComplete(); while it runs, a pull starts no other.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static final int PULL_DP = 60;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private float mDownY;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends a refresh. No header is shown while one runs, so there is nothing to hide. */
    public void onRefreshComplete() {
        mRefreshing = false;
    }

    // Takes the gesture from the list once it is a pull the mode and the list position allow.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            return Math.abs(dy) > mTouchSlop && canPull(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > PULL_DP * getResources().getDisplayMetrics().density && canPull(dy)
                        && mOnRefreshListener != null && !mRefreshing) {
                    mRefreshing = true;
                    if (dy > 0) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    } else {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPull(float dy) {
        if (dy > 0) {
            return (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isAtStart();
        }
        return dy < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isAtEnd();
    }

    private boolean isAtStart() {
        if (!(mRefreshableView instanceof AbsListView)) {
            return true;
        }
        AbsListView list = (AbsListView) mRefreshableView;
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    private boolean isAtEnd() {
        if (!(mRefreshableView instanceof AbsListView)) {
            return true;
        }
        AbsListView list = (AbsListView) mRefreshableView;
        int count = list.getChildCount();
        return count == 0
                || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
