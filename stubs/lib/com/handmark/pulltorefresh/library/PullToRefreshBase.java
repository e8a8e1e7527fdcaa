// Stand-in for the PullToRefresh library, which no registry here serves: only the members that the
// app calls, written from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one refreshable view. In PULL_FROM_END mode, a drag up while that view shows its end, once
 * released, calls the listener's onRefresh; no other pull starts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private final int mTouchSlop;
	private Mode mMode;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the refreshable view shows its end, so that a drag up pulls past it. */
	protected abstract boolean isReadyForPullEnd();

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return followPull(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		followPull(event);
		return true;
	}

	/** Follows one gesture and answers whether it has become a pull up past the end. */
	private boolean followPull(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && mMode == Mode.PULL_FROM_END && mOnRefreshListener != null && !mRefreshing
					&& mDownY - event.getY() > mTouchSlop && isReadyForPullEnd()) {
				mPulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				mRefreshing = true;
				mOnRefreshListener.onRefresh(this);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			break;
		}
		return mPulling;
	}
}
