/*
 * Binds each order in a list to one row of a shop order screen. Each row shows the order time,
 * order number, total, invoice title, express number and payment state, plus a nested list of the
 * order's books built by MyShopAdaptertwo from the same list and the row position. Which areas
 * show depends on the first book entry's or_type and on the order's or_status. Delete, modify and
 * pay clicks read the row's order and call MyShopInterface when statu is 1; with any other statu
 * they send what 3 to MyShopActivity.handler. A delete click stores ofid and ordersFrom in fields,
 * and the static handler passes them to delete when it receives what 1.
 */
package com.pelmevo.yiqidu.MyShop;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;

import java.util.List;

public class MyShopAdapterone extends BaseAdapter{
	
	/**
	 * Holds the views of the row bound last; it is reassigned on every getView call.
	 */
	private MyHalder myHalder;
	private MyShopActivity myShopActivity;
	private List<OrdersFormResult.OrdersFrom> list;
	private MyShopInterface myshopinterface;
	/**
	 * Every click listener checks this: 1 lets the action through, and any other value sends what
	 * 3 instead. Each nested adapter gets a copy when its row binds.
	 */
	public int statu;
	private LayoutInflater inflater;
	/**
	 * Static, and replaced with a new Handler on every getView call, so the handler in place is
	 * the one the last bound row created.
	 */
	public static Handler handler;
	/**
	 * Set by the last delete click while statu is 1. Together with ordersFrom, this is what a what
	 * 1 message passes to delete.
	 */
	private String ofid="";
	private OrdersFormResult.OrdersFrom ordersFrom;
	public MyShopAdapterone(MyShopActivity myShopActivity,List<OrdersFormResult.OrdersFrom> list,MyShopInterface myshopinterface) {
		this.myShopActivity=myShopActivity;
		this.list=list;
		this.myshopinterface=myshopinterface;
		inflater=LayoutInflater.from(myShopActivity);
	}
	
	/**
	 * Only swaps the reference and notifies no observers, so the rows change only when they are
	 * next bound.
	 */
	public void setdata(List<OrdersFormResult.OrdersFrom> list)
	{
		this.list=list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list!=null ? list.size(): 0;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@SuppressLint("HandlerLeak")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		// A new row inflates its views once and keeps them in a holder stored as the view's tag; a
		// recycled row gets its holder back from the tag.
		if(convertView==null)
		{
			myHalder=new MyHalder();
			convertView=inflater.inflate(R.layout.myshop_one_listview_adapter, null);
			myHalder.texttime=(TextView) convertView.findViewById(R.id.myshop_time_tv);//下单时间
			myHalder.textordernum=(TextView) convertView.findViewById(R.id.myshop_ordernum_tv);//快递单号
			myHalder.textddnum=(TextView) convertView.findViewById(R.id.myshop_ddnum_tv);//订单号
			myHalder.textpayed=(TextView) convertView.findViewById(R.id.myshop_payed_tv);//已付款
			myHalder.textnopay=(TextView) convertView.findViewById(R.id.myshop_nopay_tv);//未付款
			myHalder.onelv=(ListView) convertView.findViewById(R.id.myshop_one_listview);
			myHalder.textshopmoney=(TextView) convertView.findViewById(R.id.myshop_shopmoney_tv);//支付金额
			myHalder.textgopay=(TextView) convertView.findViewById(R.id.myshop_gopay);//去付款
			myHalder.textinvoice=(TextView) convertView.findViewById(R.id.myshop_invoice_tv);//发票抬头
			myHalder.modll=(LinearLayout) convertView.findViewById(R.id.myshop_modll);//修改布局
			myHalder.numll=(LinearLayout) convertView.findViewById(R.id.myshop_numll);//快递单号布局
			myHalder.deletell=(LinearLayout) convertView.findViewById(R.id.myshop_deletell);//删除布局
			myHalder.textdeletetv=(TextView) convertView.findViewById(R.id.myshop_delete_tv);//删除订单
			myHalder.textfrom=(TextView) convertView.findViewById(R.id.myshop_from_tv);//订单状态
			myHalder.showll=(LinearLayout) convertView.findViewById(R.id.myshop_adapter_show);
			convertView.setTag(myHalder);
		}else
		{
			myHalder=(MyHalder) convertView.getTag();
		}
		
		 handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
	          if(msg.what==1)
	          {
	        	 myshopinterface.delete(ofid,ordersFrom);//删除
	          }
				super.handleMessage(msg);
			}
		};
		
		// Each bind makes a fresh inner adapter. The position tells it which order's books to
		// show, and statu is copied so its comment button follows the same rule.
		MyShopAdaptertwo adapter=new MyShopAdaptertwo(myShopActivity,list,myshopinterface,position);
		adapter.adapterstatu=statu;
		myHalder.onelv.setAdapter(adapter);
		
		// Runs after setAdapter, so the inner list already has its adapter when its height is set.
		Tools.setListViewHeightBasedOnChildren(myHalder.onelv,myShopActivity);//设置listview高度
		
		if( list!=null && list.size()>0)
		{
			// An order time of 0 or less shows as an empty string rather than a formatted date.
			long dotime=list.get(position).getOr_time();//下单时间转换
			String time = "";
			if (dotime > 0) {
				time = UtilMethod.secondToString("yyyy-MM-dd HH:mm", dotime);
			}
			myHalder.texttime.setText(time);
			
			myHalder.textddnum.setText(list.get(position).getOrderno());//设置订单号
			myHalder.textshopmoney.setText(String.valueOf(list.get(position).getOr_total()));//设置价格
		
			// Reads the first book entry's type, so each order must hold at least one book entry
			// here. Type 1 hides the modify, status, invoice and express number areas; type 2
			// shows the invoice area and sets the rest by status.
			if(list.get(position).getOrderform_info().get(0).getOr_type() == 1)//隐藏修改和订单状态
			{
				myHalder.modll.setVisibility(View.GONE);
				myHalder.textfrom.setVisibility(View.GONE);	
				myHalder.showll.setVisibility(View.GONE);
				myHalder.numll.setVisibility(View.GONE);
			}else if(list.get(position).getOrderform_info().get(0).getOr_type() == 2)//按订单状态显示发票相关内容
			{
				myHalder.showll.setVisibility(View.VISIBLE);
				if(list.get(position).getOr_status()==1)
				{
					myHalder.modll.setVisibility(View.GONE);
					myHalder.textfrom.setVisibility(View.VISIBLE);
					myHalder.textinvoice.setVisibility(View.VISIBLE);
				}
				else if(list.get(position).getOr_status()==2)
				{
					myHalder.modll.setVisibility(View.GONE);
					myHalder.textfrom.setVisibility(View.VISIBLE);
					myHalder.textinvoice.setVisibility(View.VISIBLE);//显示发票
				}else if(list.get(position).getOr_status()==3)//隐藏修改
				{
					myHalder.modll.setVisibility(View.GONE);
					myHalder.textfrom.setVisibility(View.VISIBLE);
					myHalder.textinvoice.setVisibility(View.VISIBLE);
					myHalder.numll.setVisibility(View.VISIBLE);
					// Status 3 ends with the status text hidden, because this call comes after the
					// VISIBLE one above.
					myHalder.textfrom.setVisibility(View.GONE);
				}
				else if(list.get(position).getOr_status()==4)//显示修改和状态
				{
					myHalder.modll.setVisibility(View.VISIBLE);
					myHalder.numll.setVisibility(View.GONE);
					myHalder.textfrom.setVisibility(View.VISIBLE);
				}
				
				// Titles under 11 characters show whole; longer ones show their first 9 characters
				// plus "...". For example, a 12-character title shows as 9 characters and "...".
				// The title must not be null here.
				String title=list.get(position).getInvoice_title();
				if(title.length()<11)
				{
					myHalder.textinvoice.setText(list.get(position).getInvoice_title());
				}else
				{
					String title2=title.substring(0, 9);
					myHalder.textinvoice.setText(title2+"...");				
				}
		
			}
				
			// Runs after the status block, so for type 2 this overrides numll visibility set
			// there. The number shows when it has text.
			if(list.get(position).getOrderform_info().get(0).getOr_type() == 2)
			{
				if(Tools.hasText(list.get(position).getExpress_num()))
				{
					myHalder.numll.setVisibility(View.VISIBLE);
					myHalder.textordernum.setText(list.get(position).getExpress_num());
				}else
				{
					myHalder.numll.setVisibility(View.GONE);					
				}
				
			}else
			{
				// Any type other than 2 clears the invoice text, so a recycled row does not keep
				// an earlier title.
				myHalder.textinvoice.setText("");
			}
			
			
			// Statuses 1 to 3 show the paid label with its own text and hide the unpaid label and
			// pay button; status 4 shows the unpaid label and pay button. Any other value leaves
			// these views as they were, which on a recycled row is the previous order's state.
			if(list.get(position).getOr_status()==1)
			{
				myHalder.textpayed.setText("已支付");
				myHalder.textpayed.setVisibility(View.VISIBLE);
				myHalder.textnopay.setVisibility(View.GONE);
				myHalder.textgopay.setVisibility(View.GONE);
			}
			else if(list.get(position).getOr_status()==2)
			{
				myHalder.textpayed.setText("快递已发");
				myHalder.textpayed.setVisibility(View.VISIBLE);
				myHalder.textnopay.setVisibility(View.GONE);
				myHalder.textgopay.setVisibility(View.GONE);
			}else if(list.get(position).getOr_status()==3)
			{
				myHalder.textpayed.setText("已完成");
				myHalder.textpayed.setVisibility(View.VISIBLE);
				myHalder.textnopay.setVisibility(View.GONE);
				myHalder.textgopay.setVisibility(View.GONE);
			}
			else if(list.get(position).getOr_status()==4)
			{
				myHalder.textpayed.setVisibility(View.GONE);
				myHalder.textnopay.setVisibility(View.VISIBLE);
				myHalder.textgopay.setVisibility(View.VISIBLE);
			}

			// This listener is set only when the list has entries, unlike the modify and pay
			// listeners below.
			myHalder.textdeletetv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					if(statu==1)
					{
						if( list!=null && list.size()>0)
						{
						  // showDialog gets no order, so the clicked row's id and order are kept
						  // in fields for handleMessage; the last clicked row wins.
						  ofid=list.get(position).getOfid();//ofid
						  ordersFrom=list.get(position);
						}
							CustomApp.app.showDialog(myShopActivity, myShopActivity.getSupportFragmentManager(), "确定要删除？", "确定", "取消");		
					}else
					{
						Message msg = MyShopActivity.handler.obtainMessage();
						msg.what=3;
						MyShopActivity.handler.sendMessage(msg);
					}
				}
			});		
		}
		
		// Reads the id, invoice flag and title at click time, from whatever list the adapter holds
		// then. With an empty list it passes an empty id and title and 0.
		myHalder.modll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//去修改
				String	id="";
				int isinvoice=0;
				String title="";
				if( list!=null && list.size()>0)
				{
					id=list.get(position).getOfid();//ofid
					isinvoice=list.get(position).getIsInvoice();//是否需要发票 
					title=list.get(position).getInvoice_title();//发票抬头
				}
				
				if(statu==1)
				{
					myshopinterface.mod(id,isinvoice,title,position);
				}else
				{
					Message msg = MyShopActivity.handler.obtainMessage();
					msg.what=3;
					MyShopActivity.handler.sendMessage(msg);
				}
			}
		});
		
	myHalder.textgopay.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			//去付款
			String orderno="";
			String bname="";
			String ofid = "";
			float or_total = 0;
			int or_type = 0;
			if( list!=null && list.size()>0)
			{
				orderno=list.get(position).getOrderno();
				// One book names the order by its own title. More than one uses the first title in
				// book brackets followed by 等..., so books A and B give 《A》等.... or_type also
				// comes from the first entry.
				if(list.get(position).getOrderform_info().size()==1){
					bname=list.get(position).getOrderform_info().get(0).getBname();
				}else if(list.get(position).getOrderform_info().size()>1){
					bname="《"+list.get(position).getOrderform_info().get(0).getBname()+"》等...";
				}
				or_total=list.get(position).getOr_total();
				or_type=list.get(position).getOrderform_info().get(0).getOr_type();
				ofid=list.get(position).getOfid();
			}
			
			if(statu==1)
			{
				myshopinterface.gopay(orderno,bname,or_total,or_type,position, ofid);
			}else
			{
				Message msg = MyShopActivity.handler.obtainMessage();
				msg.what=3;
				MyShopActivity.handler.sendMessage(msg);
			}
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Caches one row's views so a recycled row skips the findViewById lookups.
	 */
	private class MyHalder {
		public TextView texttime;
		public TextView textordernum;
		public TextView textddnum;
		public TextView textpayed;
		public TextView textnopay;
		public ListView onelv;
		public TextView textshopmoney;
		public TextView textgopay;
		public TextView textinvoice;
		public LinearLayout modll;
		public LinearLayout numll;
		public LinearLayout deletell;
		public TextView textdeletetv;
		public TextView textfrom;
		public LinearLayout showll;
	}
}
