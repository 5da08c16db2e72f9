package com.pelmevo.yiqidu.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * textView 展开/收缩工具类 
 */
public class ExpandUtil {

	private int max = 4;// 最大缩略行
	private int time = 20;// 线程更新间隔时间
	protected Animation animation = null;// 渐变动画
	private int maxLines;
	private boolean hasMeasured = false;// 是否初始化最大行
	private boolean toggleTag = false;
	private TextView textView;// 要设置的textView
	private OnMaxLinesInit linesInit;
	private Thread thread;

	public ExpandUtil(TextView textView, Context context, OnMaxLinesInit linesInit) {
		this.textView = textView;
		this.linesInit = linesInit;
	}

	public ExpandUtil(TextView textView, Context context) {
		this.textView = textView;
	}

	/**
	 * 设置textView 初始为缩略
	 */
	public int expand() {
		ViewTreeObserver vto = textView.getViewTreeObserver();
		// The listener is never removed, so it runs before every draw. hasMeasured makes it measure
		// only once: it records the full line count and then clamps the view to max lines.
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					maxLines = textView.getLineCount();
					textView.setMaxLines(max);
					hasMeasured = true;
					if (linesInit != null)
						linesInit.maxLineInited(maxLines);
				}
				return true;
			}
		});
		// This is read before any pre-draw pass, so it can be 0 while the text has no layout yet.
		return textView.getLineCount();
	}

	/**
	 * 展开或者收缩
	 */
	@SuppressLint("HandlerLeak")
	public void toggle() {
		// Collapsing happens at once. Expanding raises maxLines one step every time ms.
		if (toggleTag) {
			textView.setLines(max);
			toggleTag = false;
		} else {
			// The Handler is bound to the calling thread's looper, so setMaxLines runs there and
			// not on the worker thread.
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					int max = msg.what;
					// A collapse meanwhile wins over the steps still coming.
					if (toggleTag) {
						textView.setMaxLines(max);
						textView.postInvalidate();
					}
				};
			};
			if (thread != null)
				handler.removeCallbacks(thread);
			thread = new Thread() {
				public void run() {
					int count = max;
					// count is incremented before it is sent. With max 4 and maxLines 6, the
					// values sent are 5, 6, 7. If maxLines is below max, nothing is sent.
					while (count++ <= maxLines) {
						Message msg = new Message();
						msg.what = count;
						handler.sendMessage(msg);
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					super.run();
				};
			};
			thread.start();
			toggleTag = true;
		}
	}
	/**
	 * 获取展开状态 true 展开 false 关闭
	 */
	public boolean getExpStatus() {
		return toggleTag;
	}

	/**
	 * A new value applies to the next collapse. It does not change a clamp already applied.
	 */
	public void setMaxLine(int i) {
		max = i;
	}

	public int getMax() {
		return max;
	}

	public interface OnMaxLinesInit {
		/**
		 * 最大行设置时回调
		 */
		void maxLineInited(int afterinit);
	}
	/**
	 * 返回总行数
	 */
	public int getMaxLines(){
		return textView.getLineCount();
	}
}
