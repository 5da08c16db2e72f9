/*
 * Backs the nested comment list inside each CommentByNameAdapter row for one book. Each row shows
 * a one-line summary of a comment, worded as 我 or 他/她 depending on whether the logged-in member
 * card matches localUserId. The summary names the book, chapter or page according to the comment
 * type. While binding, the adapter copies the book's author, name, cover address and publishing
 * details onto the comment, so a tap hands the full comment to MySwitch.swichToDetails.
 */
package com.pelmevo.yiqidu.MyBookComment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.MyJoin.MySwitch;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 书评论对话
 */
public class CommentTextAdapter extends ArrayAdapter<BooksCommentResult.BookComment> {
	private List<BooksCommentResult.BookComment> strList;
	private CommentTextViewHolder textHolder;
	/**
	 * One book is shared by all rows; it must be non-null because getView reads its fields at
	 * every position.
	 */
	private BooksResult.Book book;

	public CommentTextAdapter(Context context, int textViewResourceId, List<BooksCommentResult.BookComment> objects, BooksResult.Book book) {
		super(context, textViewResourceId, objects);
		if (objects != null) {
			strList = objects;
		} else {
			strList = new ArrayList<BooksCommentResult.BookComment>();
		}
		this.book = book;
	}

	@Override
	public int getCount() {
		return strList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int positionItem = position;
		if (convertView == null) {
			textHolder = new CommentTextViewHolder();
			convertView = View.inflate(this.getContext(), R.layout.my_book_comment_name_item_text, null);
			textHolder.tvCommentText = (TextView) convertView.findViewById(R.id.tv_my_book_comment_name_item_text);
			convertView.setTag(textHolder);
		} else {
			textHolder = (CommentTextViewHolder) convertView.getTag();
		}

		// getLoginMemcard() must return non-null here, since equals is called on its result.
		if (CustomApp.app.getLoginMemcard().equals(CustomApp.app.localUserId)) {
			// 评论类型 1:书评论,2:章评论,3:页评论
			if ("1".equals(strList.get(position).getComm_type())) {
				textHolder.tvCommentText.setText("我对本书做了评论");
			} else if ("2".equals(strList.get(position).getComm_type())) {
				textHolder.tvCommentText.setText("我对第" + strList.get(position).getComm_chapter_loc() + "章做了评论");
			} else if ("3".equals(strList.get(position).getComm_type())) {
				textHolder.tvCommentText.setText("我对第" + strList.get(position).getComm_pages_loc() + "页做了评论");
			}
		} else {
			// 评论类型 1:书评论,2:章评论,3:页评论
			if ("1".equals(strList.get(position).getComm_type())) {
				textHolder.tvCommentText.setText("他/她对本书做了评论");
			} else if ("2".equals(strList.get(position).getComm_type())) {
				textHolder.tvCommentText.setText("他/她对第" + strList.get(position).getComm_chapter_loc() + "章做了评论");
			} else if ("3".equals(strList.get(position).getComm_type())) {
				textHolder.tvCommentText.setText("他/她对第" + strList.get(position).getComm_pages_loc() + "页做了评论");
			}
		}

		// Changes the comment objects in the list the caller passed in, so the outer adapter's
		// data gains these book fields each time the row is bound.
		strList.get(position).setAuthor(book.getAuthor());
		strList.get(position).setBname(book.getBname());
		strList.get(position).setBpage_address(book.getBpage_address());
		strList.get(position).setPublished(book.getPublished());
		strList.get(position).setPublishers(book.getPublishers());
		// A freshly inflated view has not been measured yet, so it records 0; a recycled view
		// reports its last measured height.
		CommentByNameAdapter.itemHeight = convertView.getMeasuredHeight();
		// A new listener is set on every bind and replaces the one on a recycled view. It captures
		// positionItem, so a tap opens the comment for this row's current position.
		textHolder.tvCommentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击
				MySwitch.swichToDetails(getContext(), 0, strList.get(positionItem));
			}
		});
		return convertView;
	}

	class CommentTextViewHolder {
		private TextView tvCommentText;
	}
}
