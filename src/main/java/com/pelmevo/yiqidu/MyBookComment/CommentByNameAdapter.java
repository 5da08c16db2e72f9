/*
 * Adapts a list of per-book comment groups for a list view. Each row shows the book's cover, name
 * and author, and embeds a nested ListView of that book's comments. getView builds a
 * CommentTextAdapter from the row's comment list and book info. It then sets the nested list to
 * the summed height of all its children, so the nested list can sit inside the outer list at full
 * height. Cover images come through CustomApp.IMAGE_CACHE, keyed by a URL built from the book's
 * page address.
 */
package com.pelmevo.yiqidu.MyBookComment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookCommentList;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据名字显示书籍列表显示
 */
public class CommentByNameAdapter extends ArrayAdapter<BookCommentList.CommentList> {
	/**
	 * Never null: both the constructor and notifyInfo replace a null list with an empty one, so
	 * getCount can always call size() on it.
	 */
	private List<BookCommentList.CommentList> objects = null;
	private ByNameViewHolder holder;
	private BooksResult.Book book;
	private List<BooksCommentResult.BookComment> strList;
	/**
	 * Written by CommentTextAdapter.getView with the measured height of the row view it last
	 * bound.
	 */
	public static int itemHeight;


	/**
	 * getCount and getView read the field set below rather than the list held by ArrayAdapter, so
	 * a null argument gives an empty list here.
	 */
	public CommentByNameAdapter(Context context, int textViewResourceId, List<BookCommentList.CommentList> objects) {
		super(context, textViewResourceId, objects);
		if (objects == null) {
			this.objects = new ArrayList<BookCommentList.CommentList>();
		} else {
			this.objects = objects;
		}
		strList = new ArrayList<BooksCommentResult.BookComment>();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.getContext(), R.layout.my_book_comment_name_item, null);
			holder = new ByNameViewHolder();
			holder.ivBookImage = (ImageView) convertView.findViewById(R.id.iv_comment_name_item_bookimage);
			holder.tvBookName = (TextView) convertView.findViewById(R.id.tv_comment_name_item_bookname);
			holder.tvBookAuthor = (TextView) convertView.findViewById(R.id.tv_comment_name_item_bookauther);
			holder.lvCommentText = (ListView) convertView.findViewById(R.id.listview_comment_name_item_content);
			convertView.setTag(holder);
		} else {
			// holder is exist already
			holder = (ByNameViewHolder) convertView.getTag();
		}

		// 加载图片
		String url = "http://books.example/" + objects.get(position).getBookinfo().getBpage_address();
		holder.ivBookImage.setTag(url);// 解决错位的问题
		// The cache gets both the key and the target view; the tag set just before records which
		// URL this possibly recycled view currently expects.
		CustomApp.IMAGE_CACHE.get(url, holder.ivBookImage);

		holder.tvBookAuthor.setText(objects.get(position).getBookinfo().getAuthor());// 设置作者
		holder.tvBookName.setText(objects.get(position).getBookinfo().getBname());// 设置书名
		book = objects.get(position).getBookinfo();// 得到书的信息
		strList = objects.get(position).getCommentlist();// 评论的信息
		// A new inner adapter is built on every bind, so a recycled row always shows the comments
		// for its current position; book is passed in because CommentTextAdapter copies its fields
		// onto each comment.
		CommentTextAdapter textAdapter = new CommentTextAdapter(getContext(), android.R.layout.simple_list_item_1, strList, book);
		holder.lvCommentText.setAdapter(textAdapter);
		// Must follow setAdapter, because the height is computed from the adapter just attached.
		setListViewHeightBasedOnChildren(holder.lvCommentText);
		
		return convertView;
	}
	
	/**
	 * 根据二级ListView的子项个数设置其高度
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		
		//获得总高度
		int totalHeight = 0;
		// Each child is built as a fresh view and measured with (0, 0), which are UNSPECIFIED
		// specs, so each one reports its natural height.
		for (int i = 0; i < listAdapter.getCount(); i ++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);	//计算子项高度的宽高。宽度约束MeasureSpec 和高度的MeasureSpec
			totalHeight += listItem.getMeasuredHeight();	//统计所有子项的总高度
		}
		
		//listView的实际高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only fall between items. Example: 3 items of 40px with a 2px divider give 120 +
		// 2 * 2 = 124.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() -1));
		//listView.getDividerHeight()获取子项间分隔符占用的高度
		//params.height最终高度为：所有子项的高度和分隔线的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 更新 list
	 * 
	 * @param list
	 */
	public void notifyInfo(List<BookCommentList.CommentList> list) {
		// Only swaps the backing list; this method does not notify observers itself.
		if (list != null) {
			objects = list;
		} else {
			objects = new ArrayList<BookCommentList.CommentList>();
		}
	}

	class ByNameViewHolder {
		private ImageView ivBookImage;
		private TextView tvBookName;
		private TextView tvBookAuthor;
		private ListView lvCommentText;
	}
}
