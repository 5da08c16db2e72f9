package com.library.libthirdshare.service;

/**
 * Callback that hands back the chosen grid position through onChosen.
 */
public interface Position {
	public void onChosen(int position);
}
