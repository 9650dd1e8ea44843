/*
 * Declares only the callback for a footer refresh on this view.
 */
package com.briratec.yys.view;

public class PullToRefreshView {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
