/*
 * Feeds a list of search-history strings to search_item rows. The row's TextView itself is stored
 * as the view tag, so a recycled row sets its text without another lookup.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevo.yiqidu.R;

import java.util.List;

/**
 * 搜索历史记录适配器. Keeps the caller's list itself, so clearing that list and calling
 * notifyDataSetChanged empties the rows.
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public SearchAdapter(Context context, List<String> list) {
		this.context = context;
		// Kept by reference and not copied; it must be non-null, since getCount calls size on it.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id does not stay with its entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameTv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_item, null);
			nameTv = (TextView) convertView.findViewById(R.id.textViewSearchItem);
			convertView.setTag(nameTv);
		} else {
			nameTv = (TextView) convertView.getTag();
		}
		nameTv.setText(list.get(position));
		return convertView;
	}

}
