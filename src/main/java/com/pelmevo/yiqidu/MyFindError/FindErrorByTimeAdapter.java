/*
 * Adapter that draws each book error correction as a row showing its trimmed content, a sentence
 * naming the book and err_location, and a formatted time. It keeps its own reference to the list
 * and both counts and reads rows from it. notifyInfo can therefore swap in a new list, which
 * getView uses once notifyDataSetChanged is called.
 */
package com.pelmevo.yiqidu.MyFindError;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult.BookErrorCorrection;

import java.util.ArrayList;
import java.util.List;

public class FindErrorByTimeAdapter extends ArrayAdapter<BookErrorCorrection> {
	private List<BookErrorCorrection> objects;
	/**
	 * Holds the views of the row being bound; each getView call reassigns it, so it does not
	 * belong to any one row.
	 */
	private FindErrorViewHolder holder;

	public FindErrorByTimeAdapter(Context context, int textViewResourceId, List<BookErrorCorrection> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row view is inflated, and its text views cached in its tag, only when no recycled view
		// is passed in.
		if (convertView == null) {
			convertView = View.inflate(this.getContext(), R.layout.my_book_comment_time_item, null);
			holder = new FindErrorViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_my_book_comment_list_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_my_book_comment_list_content);
			holder.tvRange = (TextView) convertView.findViewById(R.id.tv_my_book_comment_list_range);
			convertView.setTag(holder);
		} else {
			holder = (FindErrorViewHolder) convertView.getTag();
		}
		holder.tvContent.setText(objects.get(position).getErr_content().trim());
		holder.tvRange.setText("对《" + objects.get(position).getBname() + "》第" + objects.get(position).getErr_location() + "页 做了纠错");
		// err_time is parsed as a long, so a value that is not a number throws
		// NumberFormatException here.
		holder.tvTime.setText(UtilMethod.secondToString("yyyy.MM.dd HH:mm", Long.parseLong(objects.get(position).getErr_time())));

		// The background depends on the row's place in the list. With 3 rows, row 0 gets the top
		// shape, row 1 the middle and row 2 the bottom; a single row gets its own shape.
		if (objects.size() > 1) {
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.myjoin_list_up_bg_selector);
			} else if (position == objects.size() - 1) {
				convertView.setBackgroundResource(R.drawable.myjoin_list_down_bg_selector);
			} else if (position < objects.size() - 1 && position > 0) {
				convertView.setBackgroundResource(R.drawable.myjoin_list_center_bg_selector);
			}
		} else if (objects.size() == 1) {
			convertView.setBackgroundResource(R.drawable.myjoin_list_onlyone_bg_selector);
		}

		return convertView;
	}

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing.
	 */
	public void notifyInfo(List<BookErrorCorrection> lists) {
		if (lists != null) {
			this.objects = lists;
		} else {
			this.objects = new ArrayList<BookErrorCorrection>();
		}
	}

	class FindErrorViewHolder {
		private TextView tvTime;
		private TextView tvRange;
		private TextView tvContent;
	}

}
