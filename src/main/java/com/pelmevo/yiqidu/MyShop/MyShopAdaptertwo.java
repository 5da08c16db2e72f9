/*
 * Lists the books of one order, chosen by index in the shared order list, for the nested list
 * inside each order row. Each row shows the title, author, publisher, count, unit price, a line
 * total worked out from price and count, and a cover loaded through the app image cache. The
 * comment button shows for statuses 1 to 3 and is hidden for 4. A click calls writeComment with
 * the book's bid when adapterstatu is 1, and otherwise sends what 3 to MyShopActivity.handler.
 */
package com.pelmevo.yiqidu.MyShop;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;

import java.math.BigDecimal;
import java.util.List;

public class MyShopAdaptertwo extends BaseAdapter {
	
	private MyHalder myHalder;
	private MyShopActivity activity;
	private List<OrdersFormResult.OrdersFrom> list;
	private MyShopInterface myshopinterface;
	private LayoutInflater inflater;
	private int index;//第几个订单
	/**
	 * Copied from the outer adapter's statu. Only 1 lets the comment button call writeComment; otherwise
	 * what 3 goes to MyShopActivity.handler.
	 */
	public int adapterstatu;
	public MyShopAdaptertwo(MyShopActivity activity,List<OrdersFormResult.OrdersFrom> list,MyShopInterface myshopinterface,int index) {
		this.activity=activity;
		this.myshopinterface=myshopinterface;
		this.list=list;
		this.index=index;
		inflater=LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A non-null list must contain index. The count is that one order's book entries, not the
		// number of orders.
		return list!=null ? list.get(index).getOrderform_info().size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Same holder pattern as the outer adapter: views are looked up once per inflated row and
		// reused through the tag.
		if(convertView==null)
		{
			myHalder=new MyHalder();
			convertView=inflater.inflate(R.layout.myshop_two_listview_adapter, null);
			myHalder.imageview=(ImageView) convertView.findViewById(R.id.myshop_cover_image);
			myHalder.textbookname=(TextView) convertView.findViewById(R.id.myshop_bookname_tv);//书名
			myHalder.textauthor=(TextView) convertView.findViewById(R.id.myshop_author_tv);//作者
			myHalder.textauthorfrom=(TextView) convertView.findViewById(R.id.myshop_authorfrom_tv);//出版社
			myHalder.textshopbooknum=(TextView) convertView.findViewById(R.id.myshop_shopbooknum_tv);//购书数量			
			myHalder.textbookprice=(TextView) convertView.findViewById(R.id.myshop_adapter_bookprice_tv);//购书单价
			myHalder.textbookmoney=(TextView) convertView.findViewById(R.id.myshop_bookmoney_tv);//购书总价
			myHalder.writecomments=(Button) convertView.findViewById(R.id.myshop_writecomments_tv);//写评论			
			convertView.setTag(myHalder);
		}else
		{
			myHalder=(MyHalder) convertView.getTag();
		}
		
		if( list!=null && list.size()>0)
		{
			int num=list.get(index).getOrderform_info().get(position).getOr_count();//书的数量
			// The price must parse as a number, or BigDecimal throws.
			String price=list.get(index).getOrderform_info().get(position).getOr_price();//书的单价
			myHalder.textbookname.setText(list.get(index).getOrderform_info().get(position).getBname());//书名
			myHalder.textauthor.setText(list.get(index).getOrderform_info().get(position).getAuthor());//作者名
			myHalder.textauthorfrom.setText(list.get(index).getOrderform_info().get(position).getPublishers());//出版社
			myHalder.textshopbooknum.setText(String.valueOf(num));//购书数量
			myHalder.textbookprice.setText(price);//购书单价

		    // Price times count, multiplied in decimal, is cut, not rounded, to one digit after the
		    // point, e.g. "19.95" × 1 gives "19.9" and "2.3" × 3 gives "6.9".
		    Double bkmoney=new BigDecimal(price).multiply(BigDecimal.valueOf(num)).doubleValue();//购书金额
		    // The double's text is cut just after its first decimal digit. For example, price "12"
		    // and count 2 give 24, printed as "24.0", which is kept whole.
		    String bookmoney=String.valueOf(bkmoney);
		    int pos=bookmoney.indexOf(".");
		    String bookmoneyend=String.valueOf(bkmoney).substring(0, pos+2);
		    myHalder.textbookmoney.setText(bookmoneyend);
			
			// The entry's cover path is appended to a fixed base address before the cache loads it
			// into the image view.
			CustomApp.IMAGE_CACHE.get("http://books.example/"+list.get(index).getOrderform_info().get(position).getBpage_address(), myHalder.imageview);//设置封面
		}
		
		// A new listener on each bind captures position, so a recycled view looks up the book it
		// now shows.
		myHalder.writecomments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//去写评论
				if(adapterstatu==1)
				{
					if( list!=null && list.size()>0)
					{
						String bid=list.get(index).getOrderform_info().get(position).getBid();//bid
						myshopinterface.writeComment(bid);
					}
				}
				else
				{
					Message msg = MyShopActivity.handler.obtainMessage();
					msg.what=3;
					MyShopActivity.handler.sendMessage(msg);
				}				  
				}
			});
		
		// Follows the order's status, not the book's. Any value outside 1 to 4 leaves the button
		// as the recycled view had it.
		if(list.get(index).getOr_status()==1)
		{
			myHalder.writecomments.setVisibility(View.VISIBLE);
		}
		else if(list.get(index).getOr_status()==2)
		{
			myHalder.writecomments.setVisibility(View.VISIBLE);
		}else if(list.get(index).getOr_status()==3)
		{
			myHalder.writecomments.setVisibility(View.VISIBLE);
		}
		else if(list.get(index).getOr_status()==4)
		{
			myHalder.writecomments.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Per-row view references, kept as the row's tag.
	 */
	private class MyHalder {
		public ImageView imageview;
		public TextView textbookname;
		public TextView textauthor;
		public TextView textauthorfrom;
		public TextView textshopbooknum;
		public TextView textbookmoney;
		public TextView textbookprice;
		public Button writecomments;//写评论
		
	}
}
