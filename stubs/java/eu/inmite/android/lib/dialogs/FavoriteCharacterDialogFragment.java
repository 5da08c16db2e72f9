/* Stand-in for the styled-dialogs library (eu.inmite.android.lib.dialogs): a list dialog whose choice
 * goes to the activity's IFavoriteCharacterDialogListener. */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class FavoriteCharacterDialogFragment extends DialogFragment {
	public static final String TAG = "list_dialog";

	/**
	 * Shows the list; cancelableOnTouchOutside tells whether a tap outside closes it (back always
	 * does).
	 */
	public static void show(FragmentActivity activity, String title, String[] items,
			boolean cancelableOnTouchOutside) {
		FavoriteCharacterDialogFragment dialog = new FavoriteCharacterDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putStringArray("items", items);
		args.putBoolean("outside", cancelableOnTouchOutside);
		dialog.setArguments(args);
		dialog.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] items = getArguments().getStringArray("items");
		String title = getArguments().getString("title");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				((IFavoriteCharacterDialogListener) getActivity()).onListItemSelected(items[which], which);
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(getArguments().getBoolean("outside"));
		return dialog;
	}
}
