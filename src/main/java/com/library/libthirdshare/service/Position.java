package com.library.libthirdshare.service;

/**
 * Callback that hands back a notify id through getpostion.
 */
public interface Position {
	public void getpostion(int notifyid);
}
