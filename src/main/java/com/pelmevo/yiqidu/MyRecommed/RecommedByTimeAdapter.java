/*
 * Renders each book recommendation as a list row. A row shows a localized "recommended" phrase
 * with the book name in 《》, the formatted recommendation time and the author. Its background is a
 * rounded-corner selector chosen by the row's place in the list. The activity builds the adapter
 * once with the first list, then swaps lists through notifyInfo and calls notifyDataSetChanged.
 * getCount and getView read only that swapped field.
 */
package com.pelmevo.yiqidu.MyRecommed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookRecommendResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 按时间显示推荐书籍的适配器
 */
public class RecommedByTimeAdapter extends ArrayAdapter<BookRecommendResult.BookRecommend> {

	/**
	 * Backing list read by getCount and getView; it is never null, because both the constructor
	 * and notifyInfo substitute an empty list for null.
	 */
	private List<BookRecommendResult.BookRecommend> objects;
	private RecommendViewHolder holder;

	public RecommedByTimeAdapter(Context context, int textViewResourceId,
			List<BookRecommendResult.BookRecommend> objects) {
		super(context, textViewResourceId, objects);
		if(objects==null){
			this.objects=new ArrayList<BookRecommendResult.BookRecommend>();
		}else{
			this.objects = objects;
		}
	}
	//获取list集合的num
	@Override
	public int getCount() {
		return objects.size();
	}
	//显示数据item
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.my_book_comment_time_item, null);
			holder = new RecommendViewHolder();
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_my_book_comment_list_time);
			holder.tvContent=(TextView) convertView
					.findViewById(R.id.tv_my_book_comment_list_content);
			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.tv_my_book_comment_list_range);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}
		// The first-person phrase is used when the local user id equals the login card id; any
		// other viewer gets the third-person phrase.
		if(CustomApp.app.localUserId.equals(CustomApp.app. getLoginMemcard())){
			holder.tvContent.setText(getContext().getResources().getString(R.string.recommend_what)+"《"+objects.get(position).getBname()+"》");
		}else{

			holder.tvContent.setText(getContext().getResources().getString(R.string.he_recommend_what)+"《"+objects.get(position).getBname()+"》");
		}
		// rec_time must be a numeric string, since Long.parseLong throws on anything else,
		// including null.
		holder.tvTime.setText(UtilMethod.secondToString("yyyy.MM.dd HH:mm", Long.parseLong(objects.get(position).getRec_time())));
		holder.tvAuthor.setText(objects.get(position).getAuthor());
		// With 3 items, position 0 gets the top selector, position 2 the bottom one and position 1
		// the center one; a single item gets the stand-alone selector. The center test always
		// holds once the first two tests fail.
		if(objects.size()>1){
			if(position==0){
				convertView.setBackgroundResource(R.drawable.myjoin_list_up_bg_selector);
			}else if(position==objects.size()-1) {
				convertView.setBackgroundResource(R.drawable.myjoin_list_down_bg_selector);
			}else if(position<objects.size()-1  && position > 0){
				convertView.setBackgroundResource(R.drawable.myjoin_list_center_bg_selector);
			}
		}else if(objects.size()==1){
			convertView.setBackgroundResource(R.drawable.myjoin_list_onlyone_bg_selector);
		}
		return convertView;
	}
	/**
	 * Only replaces the reference; callers must still call notifyDataSetChanged to redraw, as the
	 * activity does right after.
	 */
	public void notifyInfo(List<BookRecommendResult.BookRecommend> lists) {
		if(lists != null)
		{
			objects=lists;
		}
		else
		{
			objects=new ArrayList<BookRecommendResult.BookRecommend>();
		}
	}

	class RecommendViewHolder {
		private TextView tvTime;
		private TextView tvAuthor;
		private TextView tvContent;

	}
}
