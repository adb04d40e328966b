package com.beldetro.single.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one content view (from the layout) between a header and a footer it adds itself. Pulling
 * the content down past the header height starts a refresh, pulling it up at the bottom starts a
 * load-more, each only while the content cannot scroll further that way.
 */
public class PullToRefreshLayout extends FrameLayout {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener mListener;
	/** Content offset: above 0 the header shows, below 0 the footer shows. */
	private float offset;
	private float lastY;
	private final int refreshDist;
	private TextView headerView;
	private TextView footerView;
	private View contentView;
	private ValueAnimator animator;
	private Handler mHandler = new Handler();

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshDist = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = newStateView(context);
		footerView = newStateView(context);
	}

	private TextView newStateView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setTextSize(14);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = getChildAt(0);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int y = (int) offset;
		headerView.layout(0, y - refreshDist, w, y);
		contentView.layout(0, y, w, y + contentView.getMeasuredHeight());
		int bottom = y + contentView.getMeasuredHeight();
		footerView.layout(0, bottom, w, bottom + refreshDist);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				if (animator != null) {
					animator.cancel();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Half the finger distance moves the content, which gives the pull some resistance.
				float dy = (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				boolean pulling = false;
				if (offset > 0 || (offset == 0 && dy > 0 && state != LOADING && !contentView.canScrollVertically(-1))) {
					offset = Math.max(0, offset + dy);
					pulling = true;
					if (state != REFRESHING && state != DONE) {
						changeState(offset >= refreshDist ? RELEASE_TO_REFRESH : INIT);
					}
				} else if (offset < 0 || (offset == 0 && dy < 0 && state != REFRESHING && !contentView.canScrollVertically(1))) {
					offset = Math.min(0, offset + dy);
					pulling = true;
					if (state != LOADING && state != DONE) {
						changeState(-offset >= refreshDist ? RELEASE_TO_LOAD : INIT);
					}
				}
				if (pulling) {
					requestLayout();
					if (offset != 0) {
						// The content must not scroll or take a click while it is pulled.
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				} else if (state == RELEASE_TO_LOAD) {
					changeState(LOADING);
					if (mListener != null) {
						mListener.onLoadMore(this);
					}
				}
				springBack();
				break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Moves the content to where the current state keeps it: under a shown header while
	 * refreshing, over a shown footer while loading, otherwise back in place.
	 */
	private void springBack() {
		float target = state == REFRESHING ? refreshDist : state == LOADING ? -refreshDist : 0;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				requestLayout();
			}
		});
		animator.start();
	}

	private void changeState(int to) {
		state = to;
		switch (to) {
			case INIT:
				headerView.setText("下拉刷新");
				footerView.setText("上拉加载更多");
				break;
			case RELEASE_TO_REFRESH:
				headerView.setText("释放立即刷新");
				break;
			case REFRESHING:
				headerView.setText("正在刷新...");
				break;
			case RELEASE_TO_LOAD:
				footerView.setText("释放立即加载");
				break;
			case LOADING:
				footerView.setText("正在加载...");
				break;
		}
	}

	/**
	 * Starts a refresh without a pull: shows the header and calls onRefresh.
	 */
	public void autoRefresh() {
		changeState(REFRESHING);
		offset = refreshDist;
		requestLayout();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/**
	 * Ends the pending refresh, or a pending load-more when that is what runs.
	 */
	public void refreshFinish(int refreshResult) {
		if (state == REFRESHING) {
			headerView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		} else if (state == LOADING) {
			footerView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		} else {
			return;
		}
		finish();
	}

	/**
	 * Same as refreshFinish; callers also use it to end a refresh that failed.
	 */
	public void loadmoreFinish(int refreshResult) {
		refreshFinish(refreshResult);
	}

	/** Leaves the result text up for a moment, then closes the header or footer. */
	private void finish() {
		state = DONE;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				changeState(INIT);
				springBack();
			}
		}, 500);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
