/*
 * Binds MyChatAcivity's message list to rows showing the time, the content, an avatar and a reply
 * button. The activity passes list, type and photo through the constructor or setdata and then
 * notifies the list. For type 2 (outbox) rows show showtv, a resend-style button and the cached
 * photo; for type 1 they show a fixed default avatar. The public statu field, written by the
 * activity, decides whether the row button calls reply on the MyChatInterface or toasts a loading
 * notice.
 */
package com.pelmevo.yiqidu.MyChat;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.MessageResult;

import java.util.ArrayList;

public class MyChatAdapter extends BaseAdapter {

	private ArrayList<MessageResult.MessageInfo> list;
	private LayoutInflater inflater;
	private MyHalder myHalder;
	private int type;
	/**
	 * Written by the activity: 1 once a load is shown and 0 while one runs.
	 */
	public int statu;
	private String photo;
	private MyChatInterface myChatInterface;

	public MyChatAdapter(MyChatAcivity myChatAcivity, MyChatInterface myChatInterface, ArrayList<MessageResult.MessageInfo> list, int type,
			String photo) {
		inflater = LayoutInflater.from(myChatAcivity);
		this.list = list;
		this.type = type;
		this.photo = photo;
		this.myChatInterface = myChatInterface;
	}

	public void setdata(ArrayList<MessageResult.MessageInfo> list, int type, String photo) {
		this.list = list;
		this.type = type;
		this.photo = photo;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed only by position; no item or stable id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates its views once and keeps them in a MyHalder tag; a recycled row
		// reuses them.
		if (convertView == null) {
			myHalder = new MyHalder();
			convertView = inflater.inflate(R.layout.mychat_listview_adapter, null);
			myHalder.hand = (ImageView) convertView.findViewById(R.id.mychat_adapter_hand_image);
			myHalder.timetv = (TextView) convertView.findViewById(R.id.mychat_adapter_time_tv);
			myHalder.contenttv = (TextView) convertView.findViewById(R.id.mychat_adapter_content_tv);
			myHalder.showtv = (TextView) convertView.findViewById(R.id.mychat_adapter_show_tv);
			myHalder.sendbt = (Button) convertView.findViewById(R.id.mychat_adapter_send_bt);
			convertView.setTag(myHalder);
		} else {
			myHalder = (MyHalder) convertView.getTag();
		}
		// Both visibility and background are set in each branch so a recycled row loses the other
		// tab's styling.
		if (type == 1) {
			myHalder.showtv.setVisibility(View.GONE);
			myHalder.sendbt.setBackgroundResource(R.drawable.mychat_send_bt);
		} else {
			myHalder.sendbt.setBackgroundResource(R.drawable.mychat_resend_selector);
			myHalder.showtv.setVisibility(View.VISIBLE);
		}
		if (type == 2) {
			myHalder.hand.setBackgroundResource(R.drawable.defhand);
			myHalder.hand.setImageResource(R.drawable.defhand);
			// The default image stays until the cache fills the view from the photo key.
			CustomApp.IMAGE_CACHE_PHOTO.get(photo, myHalder.hand);
		} else {
			myHalder.hand.setBackgroundResource(R.drawable.defhand);
			myHalder.hand.setImageResource(R.drawable.jkjdefa);
		}
		if (list != null && list.size() > 0) {
			String time = "";
			long seconds = list.get(position).getMsg_time();
			// msg_time is in seconds; zero or negative leaves the time blank.
			if (seconds > 0) {
				time = UtilMethod.secondToString("yyyy-MM-dd HH:mm", seconds);
			}
			myHalder.timetv.setText(time);
			myHalder.contenttv.setText(list.get(position).getMsg_content());
		}
		// The listener reads statu when clicked, not when bound, so rows already on screen follow
		// later changes to it.
		myHalder.sendbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (statu == 1) {
					myChatInterface.reply();
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.is_loading);
				}
			}
		});
		return convertView;
	}

	private class MyHalder {
		public TextView timetv, contenttv, showtv;
		public ImageView hand;
		public Button sendbt;
	}
}
