/*
 * Runs a task's TaskMain on a new thread behind a dialog with a message and three blinking dots,
 * then reports back on the main thread. Run only builds a Job. The Job's constructor shows the
 * dialog, starts the dots and starts the worker. The worker posts one callback through the
 * main-looper handler, and that callback closes the dialog and calls OnTaskDone on success.
 * Cancelling sets a flag that turns this later callback into a no-op.
 */
package com.ZalmeTec.LibThreadWithProgressDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ZalmeTec.R;

/**
 * Shows a progress dialog while a task runs on a worker thread.
 */
public class ThreadWithProgressDialog {
	private static final int[] DOTS = { R.id.imgFront, R.id.imgMiddle, R.id.imgLast };
	private Handler handler = new Handler(Looper.getMainLooper());

	public void Run(Context context, ThreadWithProgressDialogTask task, int msgResId) {
		Run(context, task, context.getString(msgResId), true);
	}

	public void Run(Context context, ThreadWithProgressDialogTask task, String msg, boolean cancelable) {
		new Job(context, task, msg, cancelable);
	}

	private class Job implements Runnable, DialogInterface.OnCancelListener {
		private Context context;
		private ThreadWithProgressDialogTask task;
		private Dialog dialog;
		private boolean cancelled = false;
		/**
		 * Highest dot index shown on the next step. It cycles 0, 1, 2, 0, so the row grows from
		 * one to three dots and then restarts.
		 */
		private int dot = 0;
		private Runnable animation = new Runnable() {
			public void run() {
				// 三个点依次亮起
				for (int i = 0; i < DOTS.length; i++) {
					View v = dialog.findViewById(DOTS[i]);
					if (v != null) {
						v.setVisibility(i <= dot ? View.VISIBLE : View.INVISIBLE);
					}
				}
				dot = (dot + 1) % DOTS.length;
				// Repeats every 400 ms until close or onCancel removes it from the handler.
				handler.postDelayed(this, 400);
			}
		};

		Job(Context context, ThreadWithProgressDialogTask task, String msg, boolean cancelable) {
			this.context = context;
			this.task = task;
			// 子Activity(ActivityGroup中)没有自己的窗口, 用父Activity显示对话框
			Context owner = context;
			if (context instanceof Activity && ((Activity) context).getParent() != null) {
				owner = ((Activity) context).getParent();
			}
			dialog = new Dialog(owner, R.style.CustomProgressDialog);
			dialog.setContentView(R.layout.progress_dialog);
			((TextView) dialog.findViewById(R.id.tvMsg)).setText(msg);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(this);
			// A finishing activity gets no dialog, but the task still runs.
			if (!isFinishing()) {
				dialog.show();
				animation.run();
			}
			new Thread(this).start();
		}

		private boolean isFinishing() {
			return context instanceof Activity && ((Activity) context).isFinishing();
		}

		/** worker thread */
		public void run() {
			final boolean done = task.TaskMain();
			handler.post(new Runnable() {
				public void run() {
					// Cancelling already closed the dialog and called OnTaskDismissed, so
					// OnTaskDone is skipped even when TaskMain returned true.
					if (cancelled) {
						return;
					}
					close();
					if (done && !isFinishing()) {
						task.OnTaskDone();
					}
				}
			});
		}

		private void close() {
			handler.removeCallbacks(animation);
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					// the window is already gone
				}
			}
		}

		public void onCancel(DialogInterface d) {
			cancelled = true;
			handler.removeCallbacks(animation);
			task.OnTaskDismissed();
		}
	}
}
