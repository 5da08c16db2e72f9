/*
 * Dialog that lists every country from CustomApp.app.db_manager and reports the choice through
 * CountrySelected. The constructor inflates the layout and runs initView, which hides the
 * manual-entry row, wires the list and the OK button, and fills the list via changDates. Tapping a
 * normal entry dismisses the dialog and reports its name with a copy of its id and name. Tapping
 * the entry whose name matches the other string reveals the manual-entry row instead. The OK
 * handler then reports the typed text with a null entity, so receivers must accept null.
 */
package com.pelmevo.yiqidu.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.Ve_Country;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;

import java.util.ArrayList;

/**
 * 选择国家的弹窗
 * 
 * 
 */
public class CountryDialog extends Dialog implements View.OnClickListener{

	private View dialogXML;
	private WindowManager.LayoutParams params;
	private TextView titleTv; // 标题
	private TextView backTv; // 返回按钮
	private ListView counList;
	private CountryAdapter adapter;
	private Button btnOK;
	private EditText etOtherCountry;
	private LinearLayout liOtherEdit;
	
	private Context context;

	private String titleName = "国家选择";

	private CountrySelected countrySelected;

	private ArrayList<Ve_Country> countryList = new ArrayList<Ve_Country>();

	public CountryDialog(Context context, CountrySelected countrySelected) {
		super(context);
		this.context = context;
		this.countrySelected = countrySelected;
		dialogXML = View.inflate(context, R.layout.country_dialog_layout, null);

		initView();
	}

	public void initView() {
		
		liOtherEdit = (LinearLayout) findView(R.id.li_other_country);
		btnOK = (Button) findView(R.id.btn_other_country_ok);
		btnOK.setOnClickListener(this);
		etOtherCountry = (EditText) findView(R.id.et_other);
		// Hidden until the other entry is tapped, so the OK button can only be reached after that
		// tap.
		liOtherEdit.setVisibility(View.GONE);
		
		titleTv = (TextView) findView(R.id.country_dialog_title_tv);
		titleTv.setText(titleName);
		backTv = (TextView) findView(R.id.country_dialog_top_back);
		counList = (ListView) findView(R.id.country_dialog_list_lv);
		counList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Reused across taps; each normal pick overwrites its id and name before it is passed
			// on.
			Ve_Country ve_Country=new Ve_Country();
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				titleName = countryList.get(position).getName();
				ve_Country.setId(countryList.get(position).getId());
				ve_Country.setName(countryList.get(position).getName());
				// Compares by display name against the localized other string, so matching depends
				// on the stored name equalling that resource text.
				if (!titleName.equals(context.getResources().getString(R.string.other))) {
					dismiss();
					countrySelected.cofinishSelected(titleName, ve_Country);
				}else {
					// 选择"其他"时显示手动输入框
					liOtherEdit.setVisibility(View.VISIBLE);
					etOtherCountry.setFocusable(true);
				}
			}
		});
		changDates();

	}

	private void changDates() {
		countryList = (ArrayList<Ve_Country>) CustomApp.app.db_manager
				.queryAllCountry();

		adapter = new CountryAdapter(context, countryList);
		counList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().getBackground().setAlpha(0);
		params = getWindow().getAttributes();
		getWindow().setContentView(dialogXML);

		getWindow().setAttributes(params);

		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;

		backTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

	}

	/**
	 * Looks in the inflated layout because initView runs from the constructor, before onCreate
	 * sets that layout as content.
	 */
	public View findView(int id) {
		return dialogXML.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		
		// Surrounding whitespace is trimmed before the isNull check, so input made only of spaces
		// becomes the empty string.
		titleName = etOtherCountry.getText().toString().trim();
		if (UtilMethod.isNull(titleName)) {
			CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.input_other_country);
		}else {
			dismiss();
			// Typed text has no database entity, so null is passed.
			countrySelected.cofinishSelected(titleName, null);
		}
	}
}
