/*
 * Binds a list of dynamic entries to rows of an avatar image, content text and relative time,
 * reusing row views through a ViewHolder kept in each view's tag. The adapter keeps the caller's
 * list object rather than a copy, so appends through setList and changes made by the caller show
 * the same data. Tapping a row's avatar records that entry's uid in the shared app object and
 * reopens ReadMainActivity.
 */
package com.pelmevo.yiqidu.WeRead;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.DynamicResult;

import java.util.ArrayList;
import java.util.List;

public class ReaderDynamicAdapter extends BaseAdapter {
	private Context mcontext;
	private List<DynamicResult.DynamicInfo> mylist;
	

	/** 构造 */

	public ReaderDynamicAdapter(Context context, List<DynamicResult.DynamicInfo> list) {
		this.mcontext = context;
		this.mylist = list;
	}
	/**设置数据*/
	public void setList(ArrayList<DynamicResult.DynamicInfo> list){
		// Appends in place to the list given to the constructor, so the caller's own list grows as
		// well.
		mylist.addAll(list);
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is only the position, so ids shift when the list contents change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views looked up once; recycled rows take the holder
		// from the tag and skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mcontext,
					R.layout.reader_dynamic_item, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.imageViewHead);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.textView_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.textView_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (mylist.size() != 0) {
			// The path is stored on the image view before the same view is passed to the image
			// cache, so a recycled view carries the path of the row it now shows.
			viewHolder.img.setTag(mylist.get(position).getDmc_path());
			CustomApp.IMAGE_CACHE_PHOTO.get(mylist.get(position).getDmc_path(),viewHolder.img);
			
			viewHolder.tv_name.setText(mylist.get(position).getDmc_content());
			// The time field must be a numeric string: Long.parseLong throws NumberFormatException
			// otherwise. It is formatted to a full date string first, then turned into relative
			// text.
			String date = UtilMethod.secondToString("yyyy-MM-dd HH:mm:ss",
					Long.parseLong(mylist.get(position).getDmc_time()));
			viewHolder.tv_time.setText(UtilMethod.getTimeSubtraction(date));
			// Each rebind replaces the listener, so a recycled view opens the entry now at this
			// position.
			viewHolder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mcontext, ReadMainActivity.class);
					// The uid is written to shared app state before the activity starts, so
					// ReadMainActivity can read it; CLEAR_TOP reuses an instance already in the
					// task and finishes the activities above it.
					CustomApp.app.localUserId=mylist.get(position).getDmc_uid();
					intent.putExtra("Pressed", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mcontext.startActivity(intent);
				}
			});

		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView tv_name;
		TextView tv_time;
	}
}
