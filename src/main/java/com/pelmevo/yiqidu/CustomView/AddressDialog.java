/*
 * Dialog that walks the user down a region hierarchy loaded from CustomApp.app.db_manager, one
 * level per list tap. The constructor inflates the layout and calls initView, which wires the list
 * and loads the top level through changDates. Each tap records the picked entry, appends its name
 * to a comma-joined path and reloads the list with that entry's children. When a level has no
 * children, the dialog dismisses and hands the path and the last picked entry to the
 * AddressSelected callback. The back control only cancels the dialog, so no callback fires.
 */
package com.pelmevo.yiqidu.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.Ve_City;
import com.pelmevo.yiqidu.R;

import java.util.ArrayList;

/**
 * 选择省份的弹窗
 * 
 * 
 */
public class AddressDialog extends Dialog {

	private View dialogXML;
	private WindowManager.LayoutParams params;
	private TextView titleTv; // 标题
	private LinearLayout backLilay; // 返回按钮
	private ListView addressList;
	private AdressAdapter adapter;

	private Context context;
	/**
	 * 0 means the top level; any other value makes changDates query the children of levelId.
	 */
	private int provinceLevel = 0; // 选择地区的级别
	private int levelId; // 上一级的ID
	private ArrayList<Integer> levelids = new ArrayList<Integer>(); // 保存各个等级的ID
	private String titleName = "省份选择";
	/**
	 * Comma-joined names of every pick so far; for example, picking A, then B, then C gives
	 * "A,B,C".
	 */
	private String showTxt="";

	private AddressSelected addressSelected;

	private ArrayList<Ve_City> provinceList = new ArrayList<Ve_City>();

	public AddressDialog(Context context, AddressSelected addressSelected) {
		super(context);
		this.context = context;
		this.addressSelected = addressSelected;
		dialogXML = View.inflate(context, R.layout.address_dialog_layout, null);

		initView();
	}

	public void initView() {
		titleTv = (TextView) findView(R.id.dialog_title_tv);
		titleTv.setText(titleName);
		backLilay = (LinearLayout) findView(R.id.dialog_top_back);
		addressList = (ListView) findView(R.id.dialog_list_lv);
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// One instance is shared across taps and overwritten each time, so the callback
			// receives the last picked entry.
			Ve_City ve_City=new Ve_City();
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				titleName = provinceList.get(position).getName();
				ve_City.setId(provinceList.get(position).getId());
				levelId = provinceList.get(position).getId();
				levelids.add(levelId);
				ve_City.setName(provinceList.get(position).getName());
				if (provinceLevel == 0) {
					showTxt = titleName;
				} else {
					showTxt += "," + titleName;
				}
				titleTv.setText(titleName);
				// Must rise before changDates so that the next load queries the children of
				// levelId instead of the top level.
				provinceLevel++;
				changDates();
				// 没有下一级时结束选择
				if (provinceList == null) {
					dismiss();
					addressSelected.onfinishSelected(showTxt,ve_City);
				} else {
					if (provinceList.size() == 0) {
						dismiss();
						addressSelected.onfinishSelected(showTxt,ve_City);
					}
				}
			}
		});
		changDates();

	}

	private void changDates() {
		switch (provinceLevel) {
		case 0:

			provinceList = (ArrayList<Ve_City>) CustomApp.app.db_manager.queryAllCity();

			break;
		default:
			provinceList = (ArrayList<Ve_City>) CustomApp.app.db_manager.queryCityByParentid(levelId);
			break;

		}

		adapter = new AdressAdapter(context, provinceList);
		addressList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().getBackground().setAlpha(0);
		params = getWindow().getAttributes();
		getWindow().setContentView(dialogXML);

		getWindow().setAttributes(params);

		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;

		backLilay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

	}

	/**
	 * Searches the inflated layout directly, since initView runs in the constructor before
	 * onCreate sets that layout as content.
	 */
	public View findView(int id) {
		return dialogXML.findViewById(id);
	}
}
