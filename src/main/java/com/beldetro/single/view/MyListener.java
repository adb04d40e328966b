/*
 * Refresh handler that reports both pull-to-refresh and load-more as succeeded after a fixed
 * delay.
 */
package com.beldetro.single.view;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener{

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler binds to the calling thread's Looper, so this must run on a Looper thread.
		// After 5000 ms it marks the refresh finished.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
