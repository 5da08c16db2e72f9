/*
 * Turns a list of Ve_City rows into list items that show each area's name. A new row inflates
 * address_item and stores its holder as the view's tag, so a recycled row skips the lookup.
 */
package com.pelmevo.yiqidu.CustomView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmevo.yiqidu.DBEntity.Ve_City;
import com.pelmevo.yiqidu.R;

import java.util.List;

/**
 * 地区适配器
 */
public class AdressAdapter extends ArrayAdapter<Ve_City> {

	private ViewHolder holder;

	public AdressAdapter(Context context, List<Ve_City> objects) {
		// Rows never use simple_list_item_1, because getView is overridden and inflates
		// address_item itself.
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.address_item, null);
			holder = new ViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.address_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name_tv.setPadding(20, 5, 20, 5);
		holder.name_tv.setText(getItem(position).getName());

		return convertView;
	}

}
