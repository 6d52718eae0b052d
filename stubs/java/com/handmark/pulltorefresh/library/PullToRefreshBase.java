/*
 * Stand-in for the pull-to-refresh library, which no package registry serves: only what this app
 * uses. A vertical LinearLayout around a scrolling view; dragging down while the view is at its
 * top, or up while it is at its bottom, shows an indicator, and letting go far enough calls the
 * listener, as the mode allows. onRefreshComplete hides the indicator again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Dragged distance is halved, as if pulling against a spring. */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeaderIndicator;
    private final TextView mFooterIndicator;
    private final int mTouchSlop;
    private final int mRefreshDistance;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;

    private float mDownY;
    /** 1 while pulling down from the top, -1 while pulling up from the bottom, 0 otherwise. */
    private int mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        mHeaderIndicator = createIndicator(context);
        mFooterIndicator = createIndicator(context);

        mRefreshableView = createRefreshableView(context, attrs);
        addHeaderIndicator(mHeaderIndicator);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The scrolling view that this layout wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the pull-down indicator in place; by default above the wrapped view. */
    protected void addHeaderIndicator(View indicator) {
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends the refresh that a pull started: the indicator goes away and pulling works again. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = 0;
        mHeaderIndicator.setVisibility(GONE);
        mFooterIndicator.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mPulling = 1;
                } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                    mPulling = -1;
                }
                break;
            default:
                break;
        }
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the wrapped view did not take the touch (e.g. it is empty).
                mDownY = event.getY();
                mPulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0) {
                    onInterceptTouchEvent(event);
                }
                if (mPulling != 0) {
                    showPull(pulledDistance(event));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != 0) {
                    boolean far = pulledDistance(event) >= mRefreshDistance;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && far) {
                        startRefresh();
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private int pulledDistance(MotionEvent event) {
        return (int) Math.max(0, (event.getY() - mDownY) * mPulling / FRICTION);
    }

    private void showPull(int distance) {
        boolean far = distance >= mRefreshDistance;
        if (mPulling > 0) {
            mHeaderIndicator.setText(far ? "松开刷新" : "下拉刷新");
            mHeaderIndicator.setHeight(distance);
            mHeaderIndicator.setVisibility(VISIBLE);
        } else {
            mFooterIndicator.setText(far ? "松开加载" : "上拉加载更多");
            mFooterIndicator.setHeight(distance);
            mFooterIndicator.setVisibility(VISIBLE);
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mPulling > 0) {
            mHeaderIndicator.setText("正在刷新...");
            mHeaderIndicator.setHeight(mRefreshDistance);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        } else {
            mFooterIndicator.setText("正在加载...");
            mFooterIndicator.setHeight(mRefreshDistance);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        indicator.setTextColor(0xFF666666);
        indicator.setVisibility(GONE);
        return indicator;
    }
}
