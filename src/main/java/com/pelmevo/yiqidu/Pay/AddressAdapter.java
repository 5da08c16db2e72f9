/*
 * Draws each delivery address as a row with a marker icon, the address text and a trash icon. The
 * selected index is not only set from outside: getView sets it to the position of any row whose
 * last_use is 1, and at the same time greys out and locks the shared edit box. A tap on the trash
 * icon passes the row position to the activity's Delete callback. The list object is the one the
 * activity changes, so a notifyDataSetChanged call is all it takes for a change to show.
 */
package com.pelmevo.yiqidu.Pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.DBEntity.DeliveryAddressInfo;
import com.pelmevo.yiqidu.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<DeliveryAddressInfo> addressInfos;
	private AddressActivity.Delete delete;
	/**
	 * Also written by getView while rows are drawn, so a reset to -1 holds only until the next
	 * redraw.
	 */
	private int index=-1;//记录选中地址的位置，-1表示未选中
	private EditText editText;
	
	public AddressAdapter(Context context,List<DeliveryAddressInfo> addressInfos,AddressActivity.Delete delete,EditText editText)
	{
		inflater=LayoutInflater.from(context);
		this.addressInfos=addressInfos;
		this.delete=delete;
		this.editText=editText;
	}
	
	public void setIndex(int index)
	{
		this.index=index;
	}
	
	public int getIndex()
	{
		return index;
	}

	@Override
	public int getCount()
	{
		// A null list shows no rows.
		return addressInfos!=null?addressInfos.size():0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MyHalder myHalder;
		// Reuses the holder kept on a recycled row so the three child views are looked up only
		// once per row view.
		if (convertView==null)
		{
			myHalder=new MyHalder();
			convertView = inflater.inflate(R.layout.addressadapter, null);
			myHalder.imageView = (ImageView) convertView.findViewById(R.id.Img_AddressItem);
			myHalder.textView=(TextView) convertView.findViewById(R.id.TV_AddressItem);
			myHalder.imgTrash=(ImageView) convertView.findViewById(R.id.Img_AddressItemTrash);
			convertView.setTag(myHalder);
		}
		else
		{
			myHalder = (MyHalder) convertView.getTag();
		}
		DeliveryAddressInfo info=addressInfos.get(position);
		myHalder.textView.setText(info.getInv_value());
		if (info.getLast_use() == 1)// 判断对象状态数值，以便于渲染相应的UI元素
		{
			myHalder.imageView.setBackgroundResource(R.drawable.designate_pressed);
			// If more than one drawn row is flagged 1, the one drawn last sets the index.
			index=position;
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			editText.setTextColor(0xffa7a7a7);
		}
		else
		{
			myHalder.imageView.setBackgroundResource(R.drawable.designate);
		}
		// The listener is set again on every bind so that a recycled row reports its current
		// position, not the position it had before.
		myHalder.imgTrash.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				delete.change(position);
			}
		});
		return convertView;
	}
	
	private class MyHalder
	{
		public ImageView imageView;
		public TextView textView;
		public ImageView imgTrash;
	}
	
	

}
