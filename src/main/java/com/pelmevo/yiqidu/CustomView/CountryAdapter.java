/*
 * Shows a list of Ve_Country rows by name, built the same way as the area adapter: address_item
 * rows whose holder is kept as the view tag for reuse.
 */
package com.pelmevo.yiqidu.CustomView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmevo.yiqidu.DBEntity.Ve_Country;
import com.pelmevo.yiqidu.R;

import java.util.List;

/**
 * 国家适配器
 */
public class CountryAdapter extends ArrayAdapter<Ve_Country> {

	private coViewHolder holder;

	public CountryAdapter(Context context, List<Ve_Country> objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.address_item, null);
			holder = new coViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.address_item_name);
			convertView.setTag(holder);
		} else {
			holder = (coViewHolder) convertView.getTag();
		}
		// Padding is applied on every bind, in pixels, so reused rows and new rows look the same.
		holder.name_tv.setPadding(20, 5, 20, 5);
		holder.name_tv.setText(getItem(position).getName());

		return convertView;
	}

}
