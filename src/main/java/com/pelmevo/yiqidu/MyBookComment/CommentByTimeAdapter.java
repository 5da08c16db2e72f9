/*
 * Adapts a user's comments for a list in the order given. Each row shows the comment text, a line
 * naming the book and, by comment type, the chapter or page it targets, and its formatted time.
 * The row background is chosen by position, so the list draws as one group of top, middle and
 * bottom pieces, or as a single piece when there is only one row. notifyInfo swaps in new data and
 * redraws the list.
 */
package com.pelmevo.yiqidu.MyBookComment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据时间界面显示
 */
public class CommentByTimeAdapter extends ArrayAdapter<BooksCommentResult.BookComment> {
	private List<BooksCommentResult.BookComment> objects = null;
	private MyBookComViewHolder holder;

	/**
	 * 根据时间
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public CommentByTimeAdapter(Context context, int textViewResourceId, List<BooksCommentResult.BookComment> objects) {
		super(context, textViewResourceId, objects);
		// Stored as given; getCount calls size() on it, so callers must pass a non-null list.
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.getContext(), R.layout.my_book_comment_time_item, null);
			holder = new MyBookComViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_my_book_comment_list_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_my_book_comment_list_content);
			holder.tvRange = (TextView) convertView.findViewById(R.id.tv_my_book_comment_list_range);
			convertView.setTag(holder);
		} else {
			// holder is exist already
			holder = (MyBookComViewHolder) convertView.getTag();
		}
		// Type values other than 1, 2 or 3 leave tvRange untouched, so a recycled row keeps its
		// previous range text.
		holder.tvContent.setText(objects.get(position).getComm_content().trim());
		// 评论类型 1:书评论,2:章评论,3:页评论
		if ("1".equals(objects.get(position).getComm_type())) {
			holder.tvRange.setText("对《" + objects.get(position).getBname() + "》做了评论");
		} else if ("2".equals(objects.get(position).getComm_type())) {

			holder.tvRange.setText("对《" + objects.get(position).getBname() + "》第" + objects.get(position).getComm_chapter_loc() + "章 做了评论");
		} else if("3".equals(objects.get(position).getComm_type())) {
			holder.tvRange.setText("对《" + objects.get(position).getBname() + "》第" + objects.get(position).getComm_pages_loc() + "页 做了评论");
		}
		// comm_time must parse as a long, counted in seconds; a non-numeric string makes
		// Long.parseLong throw NumberFormatException.
		holder.tvTime.setText(UtilMethod.secondToString("yyyy.MM.dd HH:mm", Long.parseLong(objects.get(position).getComm_time())));

		// Example with 3 rows: position 0 gets the up background, position 2 the down one and
		// position 1 the center one. A single row gets the only-one background instead.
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
	 * 更新数据
	 * 
	 * @param list
	 */
	public void notifyInfo(List<BooksCommentResult.BookComment> list) {
		if (list != null) {
			objects = list;
		} else {
			objects = new ArrayList<BooksCommentResult.BookComment>();
		}
		// Here, unlike in the constructor, null becomes an empty list, and the list is redrawn
		// straight away.
		notifyDataSetChanged();
	}

	class MyBookComViewHolder {
		private TextView tvTime;
		private TextView tvContent;
		private TextView tvRange;
	}
}
