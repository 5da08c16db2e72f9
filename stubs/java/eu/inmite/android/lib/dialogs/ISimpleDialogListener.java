/* Stand-in for the styled-dialogs library (eu.inmite.android.lib.dialogs): the callback of
 * SimpleDialogFragment, implemented by the activity that shows the dialog. */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
	public void onPositiveButtonClicked(int requestCode);

	public void onNegativeButtonClicked(int requestCode);
}
