/*
 * Array adapter that shows each SSO_Dictionary entry's dic_name in an address_item row. It reuses
 * recycled rows through a diViewHolder stored as the view's tag, so findViewById runs only when a
 * row is first inflated.
 */
package com.pelmevo.yiqidu.CustomView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmevo.yiqidu.DBEntity.SSO_Dictionary;
import com.pelmevo.yiqidu.R;

import java.util.List;

/**
 * 字典适配器
 * 
 * 
 */
public class DictionaryAdapter extends ArrayAdapter<SSO_Dictionary> {
	/**
	 * Holder of the row bound most recently; it is reassigned on every getView call.
	 */
	private diViewHolder holder;

	public DictionaryAdapter(Context context, List<SSO_Dictionary> objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.address_item, null);
			holder = new diViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.address_item_name);
			convertView.setTag(holder);
		} else {
			holder = (diViewHolder) convertView.getTag();

		}
		// Padding is reapplied on every bind, including recycled rows.
		holder.name_tv.setPadding(20, 5, 20, 5);
		holder.name_tv.setText(getItem(position).getDic_name());

		return convertView;
	}

}
