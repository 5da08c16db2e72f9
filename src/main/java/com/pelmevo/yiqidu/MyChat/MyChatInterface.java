/*
 * Callback through which the adapter's row button opens the reply panel.
 */
package com.pelmevo.yiqidu.MyChat;

public interface MyChatInterface {

	public void reply();

}
