/*
 * Lists the logged-in member's saved delivery addresses and lets the user either pick one or type
 * a new one, then returns the chosen text to the caller with result code Address. The list is read
 * by RefeshData under a progress dialog, and the adapter is built only once that task is done.
 * Which row is selected is kept in each entry's last_use flag, and AddressAdapter works out its
 * selected index from those flags while drawing rows. Deleting a row goes from the trash icon
 * through Delete.change to a confirm dialog and then to onListItemSelected, which removes the row
 * from the database and the list.
 */
package com.pelmevo.yiqidu.Pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.DeliveryAddressInfo;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;

import eu.inmite.android.lib.dialogs.FavoriteCharacterDialogFragment;
import eu.inmite.android.lib.dialogs.IFavoriteCharacterDialogListener;

import java.util.List;

public class AddressActivity extends BaseActivity implements AdapterView.OnItemClickListener, IFavoriteCharacterDialogListener
{
	/**
	 * Used as the result code in every setResult call in this activity.
	 */
	public static final int Address=9998;
	private ListView listView;
	private AddressAdapter adapter;
	private EditText editText;
	private List<DeliveryAddressInfo> addressInfos;
	private ThreadWithProgressDialog myPDT;
	private TextView textView;
	private TextView textViewTwo;
	/**
	 * Set by Delete.change just before the confirm dialog opens, and read when the user confirms.
	 */
	private int index=-1;//待删除地址所在的位置
	private String address="";//记录外界传递进来的地址值
	private boolean isDelete=false;//记录该次操作中明确删除的地址是否为外界传递进来的地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// init must run before initView because it calls setContentXml, which makes the layout
		// views exist for findViewById.
		init();
		initView();
		myPDT.Run(this, new RefeshData(), getString(R.string.is_loading), false);
	}
	
	private void initView()
	{
		listView = (ListView) findViewById(R.id.List_Address);
		editText = (EditText) findViewById(R.id.Edit_Address);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});//限制输入长度为100个字符
		listView.setOnItemClickListener(this);

	}
	
	private void init()
	{
		setTitleText("配送地址");
		setLeftTopBackground( R.drawable.nav_back_btn_selector);
		getLeftTopTv().setTextSize(0);
		setRightTopText( "确定");
		setContentXml(R.layout.address);
		address=getIntent().getStringExtra(Info.ADDRESS);
		setLeftTopClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A result is set only when the address passed in was deleted; otherwise the
				// activity finishes without setting one.
				if (isDelete)
				{
					Intent intent=new Intent();
					intent.putExtra("type", 1);//清空原有的配送地址
					setResult(Address, intent);
				}
				finish();
			}
		});
		setRightTopClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String address=editText.getText().toString();
				address=address.trim();
				Intent intent=new Intent();
				// A selected row takes priority over typed text; the index comes from the
				// adapter's last redraw of the row flagged last_use 1.
				if (adapter.getIndex()>-1)//处理选中地址的情况
				{
					DeliveryAddressInfo point= addressInfos.get(adapter.getIndex());
					// Saving the flag means this row comes back preselected the next time the list
					// is loaded.
					point.setLast_use(1);
					CustomApp.app.db_manager.updateDeliveryAddressInfo(point);
					intent.putExtra(Info.ADDRESS, point.getInv_value());
					setResult(Address,intent);
					finish();
				}
				else
				{
					if (!address.equals(""))
					{
						boolean addressNotExist=true;//默认地址不存在
						// An exact match on the trimmed text; a duplicate is still returned to the
						// caller, but no second copy is inserted.
						for (DeliveryAddressInfo info:addressInfos)//遍历所有的DeliveryAddressInfo确保点击OK按钮后无地址重复
							if (info.getInv_value().equals(address))
								addressNotExist=false;
						if (addressNotExist)//确认插入数据库中的地址列表中无相同地址
						{
							DeliveryAddressInfo point=new DeliveryAddressInfo();
							point.setUid(CustomApp.app.getLoginMemcard());
							point.setInv_value(address);
							CustomApp.app.db_manager.addDeliveryAddressInfo(point);
						}
						intent.putExtra(Info.ADDRESS, address);
						setResult(Address,intent);
						finish();
					}
					else
						CustomApp.app.customToast(Gravity.CENTER, 1000, "地址不能为空");
				}				
			}
		});
		myPDT=new ThreadWithProgressDialog();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Tapping the row that is already selected clears the selection and makes the edit box
		// editable again.
		if (adapter.getIndex()==position)
		{
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			editText.setTextColor(Color.BLACK);
			addressInfos.get(position).setLast_use(0);//把数组里面的对象值重置为0
			adapter.setIndex(-1);
			adapter.notifyDataSetChanged();
		}
		else
		{
			addressInfos.get(position).setLast_use(1);//把数组里面的对象值重置为1
			if (adapter.getIndex()>-1)
				addressInfos.get(adapter.getIndex()).setLast_use(0);
			// The -1 is only temporary: notifyDataSetChanged redraws the rows, and getView sets
			// the index to the row now flagged 1. For example, if row 0 was selected and row 2 is
			// tapped, row 0 is set to 0, row 2 to 1, and after the redraw the index is 2.
			adapter.setIndex(-1);
			adapter.notifyDataSetChanged();
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			editText.setTextColor(0xffa7a7a7);
		}
	}
	
	@Override
	public void onListItemSelected(String value, int number)
	{
		// Number 0 is treated as the confirm choice; any other choice leaves everything as it was.
		if (number==0)
		{
			DeliveryAddressInfo point= addressInfos.get(index);
			// If the deleted row was the selected one, nothing stays selected, so typing is
			// enabled again.
			if (point.getLast_use()==1)
			{
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				editText.setTextColor(Color.BLACK);
			}
			CustomApp.app.db_manager.removeDeliveryAddressInfo(point);
			// Once set, isDelete stays true until the activity finishes, so leaving by back
			// returns type 1.
			if(point.getInv_value().equals(address))//记录在该次操作中曾经删除过外界传递进来的地址
				isDelete=true;
			adapter.setIndex(-1);
			addressInfos.remove(index);
			// This branch is only reached after a row is deleted, so the list was not empty at
			// load and both headers were already looked up in OnTaskDone.
			if (this.addressInfos.size()>0)
			{
				adapter.notifyDataSetChanged();
				Tools.setListViewHeightBasedOnChildren(listView,this);
			}
			else
			{
				adapter.notifyDataSetChanged();
				Tools.setListViewHeightBasedOnChildren(listView,this);
				textView.setVisibility(View.GONE);
				textViewTwo.setVisibility(View.GONE);
			}
		}
	}
	
	class RefeshData implements ThreadWithProgressDialogTask
	{

		@Override
		public boolean TaskMain()
		{
			addressInfos = CustomApp.app.db_manager.queryAllDeliveryAddressInfo(CustomApp.app.getLoginMemcard());
			return true;
		}

		@Override
		public boolean OnTaskDismissed()
		{
			return false;
		}

		@Override
		public boolean OnTaskDone()
		{
			// The two header views are looked up and shown only when at least one address exists.
			if (addressInfos!=null&&addressInfos.size()>0)
			{
				textView = (TextView) findViewById(R.id.TV_Address);
				textViewTwo=(TextView) findViewById(R.id.TV_Address_Two);
				textView.setVisibility(View.VISIBLE);
				textViewTwo.setVisibility(View.VISIBLE);
			}
			// The adapter keeps this same list object, so removals made in onListItemSelected show
			// up in it.
			adapter = new AddressAdapter(AddressActivity.this, addressInfos, delete, editText);
			listView.setAdapter(adapter);
			Tools.setListViewHeightBasedOnChildren(listView,AddressActivity.this);
			return true;
		}
		
	}
	
	/**
	 * The adapter calls this with the row position of the tapped trash icon; the position is
	 * stored in the index field and the confirm dialog is opened.
	 */
	private Delete delete = new Delete()
	{

		@Override
		public void change(int index)
		{
			AddressActivity.this.index=index;//记录待删除地址所在的位置
			FavoriteCharacterDialogFragment.show(AddressActivity.this, "", new String[]{"确认删除","取消"}, false);
		}
	};
	
	interface Delete
	{
		public void change(int index);
	}
	
	/**
	 * 重写back事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Acts on every back event that is not an UP and returns true, so super never sees the
		// back press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP)
		{
			if (isDelete)
			{
				Intent intent=new Intent();
				intent.putExtra("type", 1);//清空原有的配送地址
				setResult(Address, intent);
			}
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	
	/**
	 * 按下时若点击位置不在当前焦点输入框内，则隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Checked only on ACTION_DOWN, so the keyboard is hidden once per touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (Tools.isShouldHideInput(v, ev))
			{
				Tools.hideSoftInput(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	
}
