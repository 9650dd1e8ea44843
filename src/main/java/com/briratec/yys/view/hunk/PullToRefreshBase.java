/*
 * Declares only the pull-down and pull-up refresh callbacks for a view of type T.
 */
package com.briratec.yys.view.hunk;

import android.view.View;

public class PullToRefreshBase<T extends View> {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
