/* Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), in the variant this
 * app calls: the listener fetches on a worker thread (onRefresh/onLoad) and draws on the UI thread
 * (onRefreshView/onLoadView). */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * No touch handling: pulling the view never starts a refresh here, only setRefreshing does, while
 * the library starts one when the header is pulled far enough.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * onRefresh and onLoad run on a worker thread; what they return is handed to onRefreshView
	 * and onLoadView, which run on the UI thread.
	 */
	public interface OnRefreshListener {
		public boolean onRefresh();

		public void onRefreshView(boolean message);

		public boolean onLoad();

		public void onLoadView(boolean message);
	}

	private static final String REFRESHING_LABEL = "正在刷新...";

	private T refreshableView;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private boolean loading = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The header row: a container that collapses when its label is gone. */
	protected LinearLayout headerLayout;
	private TextView headerText;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		headerLayout = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		headerText.setPadding(0, pad, 0, pad);
		headerText.setVisibility(View.GONE);
		headerLayout.addView(headerText, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the wrapped view; it may place headerLayout inside it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Starts a refresh unless one is running; doScroll also scrolls back to the header.
	 */
	public void setRefreshing(boolean doScroll) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		headerText.setText(REFRESHING_LABEL);
		headerText.setVisibility(View.VISIBLE);
		if (doScroll) {
			scrollToHeader();
		}
		new Thread() {
			@Override
			public void run() {
				final boolean result = onRefreshListener.onRefresh();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Refreshing ends by itself once onRefresh returns, whereas in the library
						// the caller ends it with onRefreshComplete.
						refreshing = false;
						headerText.setVisibility(View.GONE);
						onRefreshListener.onRefreshView(result);
					}
				});
			}
		}.start();
	}

	/** Load more: runs onLoad/onLoadView unless a refresh or a load is running. */
	protected void startLoading() {
		if (refreshing || loading) {
			return;
		}
		loading = true;
		new Thread() {
			@Override
			public void run() {
				final boolean result = onRefreshListener.onLoad();
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						onRefreshListener.onLoadView(result);
					}
				});
			}
		}.start();
	}

	/**
	 * Empty here, so setRefreshing(true) scrolls nothing unless a subclass overrides it; the
	 * library scrolls the header into view.
	 */
	protected void scrollToHeader() {
	}
}
