package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevo.yiqidu.MyChat.MyChatAcivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J36: messages to the editors, inbox and outbox. */
public class MessageTest extends AppTest {

	/** My centre's messages row, from the home tab of the launcher. */
	MyChatAcivity chat() {
		center(launch()).findViewById(R.id.mycenter_mychat_ll).performClick();
		return next(MyChatAcivity.class);
	}

	static void send(MyChatAcivity chat, String text) {
		ShadowToast.reset();
		type(chat, R.id.mychat_sendcontent_et, text);
		chat.findViewById(R.id.mychat_nocontent_send_bt).performClick();
	}

	@Test
	public void sendTwoMessagesAndSeeThemInTheOutbox() {
		newReader();
		MyChatAcivity chat = chat();
		shown(chat, R.id.mychat_listview_nullcontent_ll);
		chat.findViewById(R.id.mychat_top_sendbox_bt).performClick();
		shown(chat, R.id.mychat_nocontent_ll);

		send(chat, "  ");
		assertEquals("消息内容不能为空", toast());
		send(chat, "第一条消息");
		assertEquals("发送成功", toast());
		final ListView list = (ListView) chat.findViewById(android.R.id.list);
		rows(chat, 1);
		assertEquals(View.GONE, chat.findViewById(R.id.mychat_nocontent_ll).getVisibility());
		drawn(list, 1).findViewById(R.id.mychat_adapter_send_bt).performClick();
		shown(chat, R.id.mychat_nocontent_ll);
		send(chat, "第二条消息");
		assertEquals("发送成功", toast());
		rows(chat, 2);
		View newest = drawn(list, 1);
		assertEquals("第二条消息", text(newest, R.id.mychat_adapter_content_tv));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.mychat_adapter_show_tv).getVisibility());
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
		for (int i = 0; i < 103; i++) {
			text.append(i % 10);
		}
		ShadowToast.reset();
		input.append(text);
		assertEquals("最大字数为100", toast());
		assertEquals(text.substring(0, 100), input.getText().toString());
	}
}
