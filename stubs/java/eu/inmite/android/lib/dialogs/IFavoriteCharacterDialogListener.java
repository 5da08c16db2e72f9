/* Stand-in for the styled-dialogs library (eu.inmite.android.lib.dialogs): the callback of
 * FavoriteCharacterDialogFragment, implemented by the activity that shows the list. */
package eu.inmite.android.lib.dialogs;

public interface IFavoriteCharacterDialogListener {
	/** value is the chosen item's text, number its index in the items array. */
	public void onListItemSelected(String value, int number);
}
