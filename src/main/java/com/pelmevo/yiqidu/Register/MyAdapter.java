/*
 * Turns a list of strings into list rows, each showing one string beside the same fixed image, and
 * reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.pelmevo.yiqidu.Register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.R;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private ArrayList<String> strList;
	/**
	 * The list is kept by reference, so the caller's later changes appear once the adapter is
	 * notified; null becomes an empty list, so getCount returns 0.
	 */
	private void setData(ArrayList<String> list) {
		if (list != null) {
			strList = list;
		} else {
			strList = new ArrayList<String>();
		}
	}
	public MyAdapter(Context context ,ArrayList<String> strList) {
		layoutInflater = LayoutInflater.from(context);
		setData(strList);
	}

	@Override
	public int getCount() {
		return strList.size();
	}

	@Override
	public String getItem(int position) {
		return strList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its two views are looked up only once; recycled rows get the
		// same views back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.equityitem, null);
			holder = new ViewHolder();
			holder.tvEquityText = (TextView) convertView.findViewById(R.id.tv_equityitem_text);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.imageview_equityitem_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvEquityText.setText(getItem(position));
		// The image is set on every bind, recycled rows included.
		holder.ivImage.setBackgroundResource(R.drawable.duigou);
		return convertView;
	}
	class ViewHolder {
		TextView tvEquityText;
		ImageView ivImage;
	}
	
}
