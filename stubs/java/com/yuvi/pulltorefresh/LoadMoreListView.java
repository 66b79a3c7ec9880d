/*
 * Small working replacement for the pull-to-refresh library's LoadMoreListView, which no registry
 * serves: a ListView that calls its OnLoadMoreListener once when it is scrolled to its last row and
 * shows a loading footer until onLoadMoreComplete().
 */
package com.yuvi.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean isLoadingMore = false;
	private boolean scrolling = false;
	private final TextView footer;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		footer = new TextView(context);
		footer.setText("Loading...");
		footer.setPadding(16, 16, 16, 16);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// A list that has not moved counts as scrolled to its end only while the user scrolls it,
		// so a first page that fits the screen does not load the next one by itself.
		if (firstVisibleItem > 0 || scrolling) {
			loadMoreAtEnd(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrolling = scrollState != SCROLL_STATE_IDLE;
		if (scrolling) {
			loadMoreAtEnd(getFirstVisiblePosition(), getChildCount(), getCount());
		}
	}

	private void loadMoreAtEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onLoadMoreListener == null || isLoadingMore || visibleItemCount == 0
				|| firstVisibleItem + visibleItemCount < totalItemCount) {
			return;
		}
		isLoadingMore = true;
		addFooterView(footer, null, false);
		onLoadMoreListener.onLoadMore();
	}

	public void onLoadMoreComplete() {
		if (isLoadingMore) {
			isLoadingMore = false;
			removeFooterView(footer);
		}
	}
}
