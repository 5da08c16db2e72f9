/* Stand-in for the styled-dialogs library (eu.inmite.android.lib.dialogs): a message dialog with a
 * positive and a negative button, answering the activity's ISimpleDialogListener with the request
 * code. */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {
	public static final String TAG = "simple_dialog";

	/** Starts a dialog shown through fragmentManager; the activity must implement ISimpleDialogListener. */
	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int requestCode = args.getInt("request_code");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(args.getString("message"));
		// Clicks always go to the activity, which must implement ISimpleDialogListener or the cast
		// throws, unlike the styled-dialogs library, which tries the target fragment first and
		// calls no listener when none is found.
		if (args.getString("positive") != null) {
			builder.setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					((ISimpleDialogListener) getActivity()).onPositiveButtonClicked(requestCode);
				}
			});
		}
		if (args.getString("negative") != null) {
			builder.setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					((ISimpleDialogListener) getActivity()).onNegativeButtonClicked(requestCode);
				}
			});
		}
		return builder.create();
	}

	public static class SimpleDialogBuilder {
		private FragmentManager fragmentManager;
		private Bundle args = new Bundle();

		SimpleDialogBuilder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setMessage(String message) {
			args.putString("message", message);
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(String text) {
			args.putString("positive", text);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(String text) {
			args.putString("negative", text);
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			args.putInt("request_code", requestCode);
			return this;
		}

		public DialogFragment show() {
			SimpleDialogFragment dialog = new SimpleDialogFragment();
			dialog.setArguments(args);
			dialog.show(fragmentManager, TAG);
			return dialog;
		}
	}
}
