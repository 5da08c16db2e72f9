/* Stand-in for the pull-to-refresh library's PullToRefreshListView (com.handmark.pulltorefresh.library),
 * in the variant this app calls. Row 0 of the list is the refresh header. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new RefreshListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.addHeaderView(headerLayout, null, false);
		return lv;
	}

	@Override
	protected void scrollToHeader() {
		getRefreshableView().setSelection(0);
	}

	/**
	 * Pulling past the top starts a refresh, pulling past the end loads more, and so does
	 * scrolling the last row into sight. The caller's scroll listener is still called.
	 */
	private class RefreshListView extends ListView implements AbsListView.OnScrollListener {
		private AbsListView.OnScrollListener userListener;
		private int lastTotal = -1;
		private int lastEnd = -1;

		public RefreshListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(AbsListView.OnScrollListener l) {
			userListener = l;
		}

		private boolean hasItems() {
			return getCount() > getHeaderViewsCount() + getFooterViewsCount();
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
				int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
				boolean isTouchEvent) {
			if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
				setRefreshing(false);
			} else if (isTouchEvent && deltaY > 0 && hasItems()
					&& getLastVisiblePosition() == getCount() - 1) {
				startLoading();
			}
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userListener != null) {
				userListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			int end = firstVisibleItem + visibleItemCount;
			// Only a move of the visible rows over unchanged data counts; new data does not.
			if (totalItemCount == lastTotal && end != lastEnd && end >= totalItemCount
					&& visibleItemCount > 0 && hasItems()) {
				startLoading();
			}
			lastTotal = totalItemCount;
			lastEnd = end;
			if (userListener != null) {
				userListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
