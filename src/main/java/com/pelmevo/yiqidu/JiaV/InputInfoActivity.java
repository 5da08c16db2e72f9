/*
 * Shows one editable field for a profile detail and pre-fills it from the INSERT_DATA intent
 * extra. The input type stored under JiaVConst.INPUT_DATA_TYPE in CustomApp.app.pr decides how the
 * field is set up and checked. The top bar's confirm button validates the text for that type and
 * returns it trimmed under INPUT_DATA with RESULT_OK. Invalid text shows a toast and keeps the
 * screen open.
 */
package com.pelmevo.yiqidu.JiaV;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;

public class InputInfoActivity extends BaseActivity{
	private EditText etData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTop();
		setContentXml(R.layout.jiav_input_layout);
		initView();
	}
	
	private void initView(){
		// Keeps the soft keyboard shown on entry so the field can be typed into at once.
		getWindow().setSoftInputMode(   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		etData = (EditText) findViewById(R.id.et_jiav_input_data);
		// Each known type sets its own hint and keyboard class: mobile gets a number pad,
		// telephone a phone pad, the rest plain text; identity, organization property,
		// professional and job types fall to the generic hint.
		if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_ADDRESS)){
			etData.setHint(R.string.input_address);
			etData.setInputType(InputType.TYPE_CLASS_TEXT);
		}else if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_REAL_NAME)){
			etData.setHint(R.string.input_realname);
			etData.setInputType(InputType.TYPE_CLASS_TEXT);
		}else if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_TELEPHONE)){
			etData.setHint(R.string.input_telephone);
			etData.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_MOBILE)){
			etData.setHint(R.string.input_mobile);
			etData.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_COMPANY_NAME)){
			etData.setHint(R.string.input_company_name);
			etData.setInputType(InputType.TYPE_CLASS_TEXT);
		}else if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_DIVISION)){
			etData.setHint(R.string.input_depart_name);
			etData.setInputType(InputType.TYPE_CLASS_TEXT);
		}else if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_DEFINITE)){
			etData.setHint(R.string.input_definite_content);
			etData.setInputType(InputType.TYPE_CLASS_TEXT);
		}else{
			etData
			.setHint(R.string.input_data);
			etData.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// Allows the text to wrap over several lines.
		etData.setSingleLine(false);
		etData.setText(getIntent().getStringExtra(
				JiaVConst.INSERT_DATA));
		// Puts the cursor after the pre-filled text; the INSERT_DATA extra must be present, since
		// its length is read here.
		etData.setSelection(getIntent().getStringExtra(JiaVConst.INSERT_DATA).length());
	}
	
	private void initTop(){
		setTitleText(getResources().getString(R.string.complete_information));
		setLeftTopText(R.string.cancel);
		setRightTopText(R.string.yes);
		setRightTopClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is refused with a prompt.
				if(!UtilMethod.isNull(etData.getText().toString().trim())){
					if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_REAL_NAME)){
						// The name limit counts untrimmed characters, so "Ann  " (5 characters) is
						// refused though only 3 remain after trimming.
						if(etData.getText().toString().length()>4){
							CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.name_num_limit);
							return;
						}
					}else if(CustomApp.app.pr.getString(JiaVConst.INPUT_DATA_TYPE).equals(JiaVConst.INPUT_DATA_MOBILE)){
						// Mobile numbers are checked in trimmed form by Tools.isMobileNO.
						if(!Tools.isMobileNO(etData.getText().toString().trim())){
							CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.phone_type_is_wrong);
							return;
						}
					}else{
						// Every other type, telephone included, is capped at 100 untrimmed
						// characters.
						if(etData.getText().toString().length()>100){
							CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.other_num_limit);
							return;
						}
					}
					Intent i = new Intent();
					// The returned value is trimmed, so the caller never receives surrounding
					// spaces.
					i.putExtra(JiaVConst.INPUT_DATA, etData.getText().toString().trim());
					setResult(RESULT_OK, i);
					finish();
				}else{
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.input_info);
					return;
				}
			}
			
		});
	}
}
