/*
 * ThreadWithProgressDialog ignores the boolean results of OnTaskDone and OnTaskDismissed; only
 * TaskMain's result is used.
 */
package com.ZalmeTec.LibThreadWithProgressDialog;

/**
 * A job for ThreadWithProgressDialog: TaskMain runs on a worker thread; OnTaskDone runs on the
 * UI thread when TaskMain returned true; OnTaskDismissed runs when the user cancels the dialog.
 */
public interface ThreadWithProgressDialogTask {
	boolean TaskMain();

	boolean OnTaskDone();

	boolean OnTaskDismissed();
}
