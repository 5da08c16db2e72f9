/*
 * Dialog for picking a dictionary entry, reusing the country dialog layout and reporting through
 * DictionarySelected. The constructor stores the parent id in the static levelId, inflates the
 * layout and runs initView, which loads entries via changDates before wiring the list. A normal
 * tap dismisses the dialog and reports the tapped entry. Tapping the entry named like the other
 * string keeps that entry and reveals a text field. The OK handler then reports the typed name
 * together with the kept entry.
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
import com.pelmevo.yiqidu.DBEntity.SSO_Dictionary;
import com.pelmevo.yiqidu.JiaV.JiaVConst;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;

import java.util.ArrayList;

/**
 * 选择字典项的弹窗
 * 
 * 
 */
public class DictionaryDialog extends Dialog implements View.OnClickListener {

	private View dialogXML;
	private WindowManager.LayoutParams params;
	private TextView titleTv; // 标题
	private TextView backTv; // 返回按钮
	private ListView counList;
	private DictionaryAdapter adapter;
	private Button btnOK;
	private EditText etOther;
	private LinearLayout liOtherEdit;

	private Context context;
	/**
	 * Static, so each new dialog overwrites the value that changDates reads for every instance.
	 */
	public static String levelId;

	private String titleName;

	private DictionarySelected dicSelected;
	/**
	 * Set only when the other entry is tapped; the OK handler passes it along with the typed name.
	 */
	private SSO_Dictionary sso_dic;

	private ArrayList<SSO_Dictionary> dicList = new ArrayList<SSO_Dictionary>();

	public DictionaryDialog(Context context, DictionarySelected dicSelected, String parent_id) {
		super(context);
		this.context = context;
		this.dicSelected = dicSelected;
		levelId = parent_id;
		dialogXML = View.inflate(context, R.layout.country_dialog_layout, null);

		initView();
	}

	public void initView() {
		titleName = context.getResources().getString(R.string.choose);
		liOtherEdit = (LinearLayout) findView(R.id.li_other_country);
		btnOK = (Button) findView(R.id.btn_other_country_ok);
		btnOK.setOnClickListener(this);
		etOther = (EditText) findView(R.id.et_other);
		liOtherEdit.setVisibility(View.GONE);

		titleTv = (TextView) findView(R.id.country_dialog_title_tv);
		titleTv.setText(titleName);
		backTv = (TextView) findView(R.id.country_dialog_top_back);
		counList = (ListView) findView(R.id.country_dialog_list_lv);

		// Loads before the click listener is set; the listener reads dicList at tap time, so this
		// order does not affect it.
		changDates();
		counList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				titleName = dicList.get(position).getDic_name();
				// The other entry is detected by comparing the name with the localized string, not
				// by id.
				if (!titleName.equals(context.getResources().getString(R.string.other))) {
					// Records under IS_OTHER whether the latest pick was the "other" item.
					CustomApp.app.pr.saveBoolean(JiaVConst.IS_OTHER, false);
					dismiss();
					dicSelected.difinishSelected(titleName, dicList.get(position));
				} else {
					// 选择"其他"时显示手动输入框
					CustomApp.app.pr.saveBoolean(JiaVConst.IS_OTHER, true);
					liOtherEdit.setVisibility(View.VISIBLE);
					etOther.setFocusable(true);
					sso_dic = dicList.get(position);
				}
			}
		});
	}

	private void changDates() {
		// When the stored input type is the identity type, membership entries are listed
		// regardless of levelId; otherwise the children of levelId are listed.
		if (CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_IDENTITY)) {
			dicList = (ArrayList<SSO_Dictionary>) CustomApp.app.db_manager.queryAllMembership();
		} else {
			dicList = (ArrayList<SSO_Dictionary>) CustomApp.app.db_manager.querySSo_DicByPid(String.valueOf(levelId));
		}
		adapter = new DictionaryAdapter(context, dicList);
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
	 * Uses the inflated layout because initView runs before onCreate attaches that layout as
	 * content.
	 */
	public View findView(int id) {
		return dialogXML.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		// Whitespace is trimmed before the isNull check; empty input shows a toast and leaves the
		// dialog open.
		titleName = etOther.getText().toString().trim();
		if (UtilMethod.isNull(titleName)) {
			CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.input_connot_be_null);
		} else {
			dismiss();
			dicSelected.difinishSelected(titleName, sso_dic);
		}
	}
}
