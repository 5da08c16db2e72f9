/*
 * Exercises the message screen opened from My centre: sending to the editors, the input's length
 * limit, outbox paging and sending without a network. Each test makes a fresh reader with
 * newReader, opens MyChatAcivity through chat(), and uses send() to type and press send with the
 * toasts cleared. Results are checked on screen through rows and drawn, and against the server
 * through readInterface.getMessageOutbox for page 1 with 10 per page.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevo.yiqidu.MyChat.MyChatAcivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J36: messages to the editors, inbox and outbox. */
public class MessageTest extends AppTest {

	/** My centre's messages row, from the home tab of the launcher. */
	MyChatAcivity chat() {
		center(launch()).findViewById(R.id.mycenter_mychat_ll).performClick();
		return next(MyChatAcivity.class);
	}

	static void send(MyChatAcivity chat, String text) {
		// Cleared first so toast() afterwards can only report this send.
		ShadowToast.reset();
		type(chat, R.id.mychat_sendcontent_et, text);
		chat.findViewById(R.id.mychat_nocontent_send_bt).performClick();
	}

	@Test
	public void sendTwoMessagesAndSeeThemInTheOutbox() {
		newReader();
		MyChatAcivity chat = chat();
		// The inbox is the box shown first, and for a new reader it is empty.
		shown(chat, R.id.mychat_listview_nullcontent_ll);
		chat.findViewById(R.id.mychat_top_sendbox_bt).performClick();
		shown(chat, R.id.mychat_nocontent_ll);

		// Text of only spaces counts as empty and is refused.
		send(chat, "  ");
		assertEquals("消息内容不能为空", toast());
		send(chat, "第一条消息");
		assertEquals("发送成功", toast());
		final ListView list = (ListView) chat.findViewById(android.R.id.list);
		rows(chat, 1);
		assertEquals(View.GONE, chat.findViewById(R.id.mychat_nocontent_ll).getVisibility());
		// Row 1's send button brings back the compose area, which is hidden once a message is
		// listed.
		drawn(list, 1).findViewById(R.id.mychat_adapter_send_bt).performClick();
		shown(chat, R.id.mychat_nocontent_ll);
		send(chat, "第二条消息");
		assertEquals("发送成功", toast());
		rows(chat, 2);
		// Row 1 holds the newest message, so the second send appears on top with its marker shown.
		View newest = drawn(list, 1);
		assertEquals("第二条消息", text(newest, R.id.mychat_adapter_content_tv));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.mychat_adapter_show_tv).getVisibility());
		// A successful send empties the input.
		assertEquals("", ((EditText) chat.findViewById(R.id.mychat_sendcontent_et)).getText().toString());
		assertEquals(2, CustomApp.app.readInterface.getMessageOutbox(CustomApp.app.getLoginMemcard(), 1, 10,
				CustomApp.app.getLoginToken()).getResults().size());

		// the inbox holds none of them
		chat.findViewById(R.id.mychat_top_receivebox_bt).performClick();
		shown(chat, R.id.mychat_listview_nullcontent_ll);
	}

	/** Typing past 100 characters is cut back to 100 with a hint. */
	@Test
	public void messageIsCutAtHundredCharacters() {
		newReader();
		MyChatAcivity chat = chat();
		shown(chat, R.id.mychat_listview_nullcontent_ll);
		EditText input = (EditText) chat.findViewById(R.id.mychat_sendcontent_et);
		StringBuilder text = new StringBuilder();
		// Builds 103 digits cycling 0 to 9, three characters past the limit.
		for (int i = 0; i < 103; i++) {
			text.append(i % 10);
		}
		ShadowToast.reset();
		// append goes through the EditText's input handling, so the limit applies as it would to
		// typing.
		input.append(text);
		assertEquals("最大字数为100", toast());
		assertEquals(text.substring(0, 100), input.getText().toString());
	}

	/** From page 2 of the outbox a sent message reloads page 1, with the new message first and none twice. */
	@Test
	public void sendFromSecondPageReloadsFirstPage() {
		newReader();
		// Eleven messages sent through readInterface fill page 1 with ten and leave one for page
		// 2.
		for (int i = 1; i <= 11; i++) {
			CustomApp.app.readInterface.sendMessage(CustomApp.app.getLoginMemcard(), "旧消息" + i, "1",
					CustomApp.app.getLoginToken());
		}
		MyChatAcivity chat = chat();
		shown(chat, R.id.mychat_listview_nullcontent_ll);
		chat.findViewById(R.id.mychat_top_sendbox_bt).performClick();
		ListView list = rows(chat, 10);
		// loadMore fetches page 2; the expected adapter count 1 + 11 is the eleven messages plus
		// one extra row.
		loadMore(list, 1 + 11);
		drawn(list, 1).findViewById(R.id.mychat_adapter_send_bt).performClick();
		send(chat, "新消息");
		assertEquals("发送成功", toast());
		// After the send, page 1 is reloaded rather than appended to: ten messages plus the extra
		// row, 1 + 10, and not 1 + 12 with the old page 2 kept.
		assertEquals(1 + 10, list.getAdapter().getCount());
		assertEquals("新消息", text(drawn(list, 1), R.id.mychat_adapter_content_tv));
	}

	/** Sends without a network: the next tab tap only loads, and the text stays, even after an earlier send went through. */
	@Test
	public void sendWithoutNetworkIsNotRepeatedNorShownAsSent() {
		newReader();
		MyChatAcivity chat = chat();
		shown(chat, R.id.mychat_listview_nullcontent_ll);
		chat.findViewById(R.id.mychat_top_sendbox_bt).performClick();
		shown(chat, R.id.mychat_nocontent_ll);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network makes the app see no connection; the previous NetworkInfo is
		// held so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(chat, "离线消息");
		waitForProgress();
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, tapping the outbox box must only load the list and not send the
		// earlier text again.
		chat.findViewById(R.id.mychat_top_sendbox_bt).performClick();
		waitForProgress();
		// The server's outbox is still empty, so the offline send never went out.
		assertEquals(0, outbox());

		send(chat, "第一条消息");
		assertEquals("发送成功", toast());
		drawn(rows(chat, 1), 1).findViewById(R.id.mychat_adapter_send_bt).performClick();
		shadowOf(cm).setActiveNetworkInfo(null);
		send(chat, "第二条消息");
		waitForProgress();
		// No toast at all: an offline send must not be reported as sent.
		assertEquals(null, ShadowToast.getLatestToast());
		// The unsent text stays in the input.
		assertEquals("第二条消息", ((EditText) chat.findViewById(R.id.mychat_sendcontent_et)).getText().toString());
		// Only the first, online message reached the server.
		assertEquals(1, outbox());
	}

	private static int outbox() {
		return CustomApp.app.readInterface.getMessageOutbox(CustomApp.app.getLoginMemcard(), 1, 10,
				CustomApp.app.getLoginToken()).getResults().size();
	}
}
