/*
 * onTouchEvent measures the finger's vertical movement between events. Moving down at the top row
 * grows the header by that movement divided by 1.8. Moving up on the last row adds to a pull-up
 * total. On any other action, such as up or cancel, a header taller than pullHeight locks at that
 * height and calls onRefresh, otherwise it collapses, and a pull-up total above pullHeight calls
 * onLoadMore. The refreshing and loading flags block new triggers until the caller calls
 * stopRefresh or stopLoadMore.
 */
package com.briratec.yys.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.yys.R;

/**
 * A ListView with its own pull-down header, that asks for a refresh, and load-more footer, that
 * asks for the next page when pulled up at the bottom.
 */
public class XListView extends ListView {
	private IXListViewListener listener;
	private View headerContent, footerView, footerContent;
	private TextView headerHint, footerHint;
	private ProgressBar headerProgress, footerProgress;
	/**
	 * How far the header or footer must be pulled before letting go refreshes or loads.
	 */
	private int pullHeight;
	/**
	 * Raw screen Y of the latest down or move event; each move measures from it and then replaces
	 * it.
	 */
	private float lastY = -1;
	/**
	 * Upward travel in pixels during the current gesture at the list's end; it returns to 0 on
	 * every release.
	 */
	private float pullUp = 0;
	private boolean pullRefreshEnable = true, pullLoadEnable = false, refreshing = false, loading = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; for example, density 2.0 gives 120.
		pullHeight = (int) (60 * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header);
		// The header starts collapsed, and from here on only its content's layout height changes.
		setHeaderHeight(0);
		footerView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(footerView);
		// Load-more starts off: the footer view stays in the list, but its content is GONE until
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public View getFooterView() {
		return footerView;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		// Collapses the header that was held at pullHeight while refreshing.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0, so an upward drag can close an open header but never give it a negative
		// height.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header moves only while the top row shows: it grows on a downward move, and once
			// it is open, an upward move shrinks it. For example, a 90 px downward move adds
			// int(90 / 1.8) = 50 px.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || getHeaderHeight() > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
				headerHint.setText(getHeaderHeight() > pullHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				pullUp -= deltaY;
				footerHint.setText(pullUp > pullHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// A release with a header that is open but not past pullHeight collapses it without
			// refreshing.
			if (!refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > pullHeight) {
					refreshing = true;
					setHeaderHeight(pullHeight);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (pullLoadEnable && !loading && pullUp > pullHeight) {
				loading = true;
				footerProgress.setVisibility(View.VISIBLE);
				footerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onLoadMore();
				}
			}
			// Cleared whether or not loading started, so each gesture must travel past pullHeight
			// on its own.
			pullUp = 0;
			break;
		}
		// The event always reaches ListView as well, so normal scrolling and item clicks keep
		// working during a pull.
		return super.onTouchEvent(ev);
	}
}
