/*
 * Lets the user type or pick a search term, records new terms in a per-screen history kept in
 * SharedPreferences, and hands the chosen term back through the shared CustomApp.app fields before
 * closing. The "activityTag" extra picks the history file: "search_name_info" for
 * ReaderDynamicActivity, "search_book_info" for ClassificationActivity. History is one
 * comma-terminated string. It is loaded into searchNames, split into arrSearchNames for duplicate
 * checks and filtered into listStr for the list adapter. Submitting or tapping a history row sets
 * searchStr and isBolFresh and then finishes, while Back only blanks searchStr.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.SearchBaseActivity;

import java.util.ArrayList;

public class SearchRecordActivity extends SearchBaseActivity {
	private EditText search_ed;// 搜索CText编辑框
	/**
	 * Raw stored history, each name followed by a comma, e.g. "tom,amy,"; new names are appended
	 * in the same form.
	 */
	private String searchNames = "";//历史记录字符串
	/**
	 * Split copy of searchNames as loaded in onCreate; isRepeat checks against it, and appended
	 * names are not added to it.
	 */
	private String[] arrSearchNames;//历史记录数组
	private ListView listViewRecord;
	private TextView search_tv;
	private TextView btnClean;//清空记录
	private SearchAdapter adaSearchNames;
	/**
	 * Non-empty history entries backing the list adapter; it is cleared in place so the adapter
	 * sees the change.
	 */
	private ArrayList<String> listStr = new ArrayList<String>();
	/**
	 * Selects both the history file and the hint text; only the two tags compared below load a
	 * history.
	 */
	private String activityTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityTag = getIntent().getStringExtra("activityTag");
		setContentXml(R.layout.activity_search_record);
		search_ed = (EditText) findViewById(R.id.editText_search);
		search_tv = (TextView) findViewById(R.id.textView_search);
		btnClean = (TextView) findViewById(R.id.clean_record_btn);
		listViewRecord = (ListView) findViewById(R.id.listViewRecord);
		String myStr = getIntent().getStringExtra("mySearchStr");
		// An empty passed-in term shows a hint suited to the calling screen; otherwise the term is
		// pre-filled.
		if(myStr.equals("")){
			if(activityTag.equals("ReaderDynamicActivity")){
				search_ed.setHint(getResources().getString(R.string.please_write_reader_name));
			}else {
				search_ed.setHint(getResources().getString(R.string.please_write_key));
			}
		}else {
			search_ed.setText(myStr);
			CharSequence text = search_ed.getText();
			// Moves the cursor to the end of the pre-filled term so typing continues after it.
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		
		
		search_ed.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Resets the button label to the search string on every edit.
					search_tv.setText(getResources().getString(R.string.search));
				}
		});

		if(activityTag.equals("ReaderDynamicActivity")){
			//当点击搜索按钮时候调用
			search_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Trims the input and removes spaces inside it, so "a b" is searched and
					// stored as "ab".
					String strName = search_ed.getText().toString().trim().replace(" ", "").replace(" ", "");
					if (strName.equals("")) {
						CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.please_write_reader_name);
					} else {
						// Only terms not already in the loaded history are appended; commit writes
						// synchronously before finish.
						if(isRepeat(strName) == false){
							searchNames += strName+",";
							SharedPreferences sp=getSharedPreferences("search_name_info", Context.MODE_PRIVATE);
							sp.edit().putString("searchNames", searchNames).commit();
						}
						// Hands the term back through the application object; isBolFresh marks
						// that a new search is waiting.
						CustomApp.app.searchStr = strName;
						CustomApp.app.isBolFresh = true;
						finish();
					}
				}
			});
			
			//开始获取历史记录
			SharedPreferences history = getSharedPreferences("search_name_info",
					Context.MODE_PRIVATE);
			searchNames = history.getString("searchNames", "");
			// split drops trailing empty strings, so "tom,amy," gives ["tom","amy"], while an
			// empty history gives a single "" that the loop below skips.
			arrSearchNames = searchNames.split(",");
			if(arrSearchNames.length > 0){
				for(int i=0; i<arrSearchNames.length; i++){
					if(!arrSearchNames[i].equals("")){
						listStr.add(arrSearchNames[i]);
					}
				}
				adaSearchNames = new SearchAdapter(this, listStr);
				listViewRecord.setAdapter(adaSearchNames);
				listViewRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The term is read from the adapter by the tapped row position and used
						// without being added to history again.
						String resultStr = (String) adaSearchNames.getItem(position);
						CustomApp.app.searchStr = resultStr;
						CustomApp.app.isBolFresh = true;
						finish();
					}
				});
			}else{
				btnClean.setVisibility(View.GONE);
			}
			
		}else if(activityTag.equals("ClassificationActivity")){
			//当点击搜索按钮时候调用
			search_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the reader branch, but empty input shows the keyword prompt and
					// history goes to "search_book_info".
					String strName = search_ed.getText().toString().trim().replace(" ", "").replace(" ", "");
					if (strName.equals("")) {
						CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.please_write_key);
					} else {
						if(isRepeat(strName) == false){
							searchNames += strName+",";
							SharedPreferences sp=getSharedPreferences("search_book_info", Context.MODE_PRIVATE);
							sp.edit().putString("searchNames", searchNames).commit();
						}
						CustomApp.app.searchStr = strName;
						CustomApp.app.isBolFresh = true;
						finish();
					}
				}
			});
			
			//开始获取历史记录
			SharedPreferences history = getSharedPreferences("search_book_info", Context.MODE_PRIVATE);
			searchNames = history.getString("searchNames", "");
			arrSearchNames = searchNames.split(",");
			if(arrSearchNames.length > 0){
				for(int i=0; i<arrSearchNames.length; i++){
					if(!arrSearchNames[i].equals("")){
						listStr.add(arrSearchNames[i]);
					}
				}
				adaSearchNames = new SearchAdapter(this, listStr);
				listViewRecord.setAdapter(adaSearchNames);
				listViewRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						String resultStr = (String) adaSearchNames.getItem(position);
						CustomApp.app.searchStr = resultStr;
						CustomApp.app.isBolFresh = true;
						finish();
					}
				});
			}else{
				btnClean.setVisibility(View.GONE);
			}
			
		}
		
		// Clearing writes an empty string to the file that matches the tag, then resets the
		// in-memory copies so the visible list empties at once.
		btnClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activityTag.equals("ReaderDynamicActivity")){
					SharedPreferences sp=getSharedPreferences("search_name_info", Context.MODE_PRIVATE);
					sp.edit().putString("searchNames", "").commit();
				}else if(activityTag.equals("ClassificationActivity")){
					SharedPreferences sp=getSharedPreferences("search_book_info", Context.MODE_PRIVATE);
					sp.edit().putString("searchNames", "").commit();
				}
				
				searchNames = "";
				// 清空后已删除的记录不再算作重复
				arrSearchNames = new String[0];
				listStr.clear();
				adaSearchNames.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Linear scan of arrSearchNames for an exact, case-sensitive match; returns false when the
	 * array is empty.
	 */
	public boolean isRepeat(String str){
		boolean bol = false;
		for(int i=0; i < arrSearchNames.length; i++){
			if(arrSearchNames[i].equals(str)){
				bol = true;
				break;
			}
		}
		
		return bol;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	// Back leaves without a term: searchStr is blanked, isBolFresh is left as it is,
            	// and the event still goes on to the default handling.
            	CustomApp.app.searchStr = "";
            	break;
        }
        
        return super.onKeyDown(keyCode, event);
        
    }
}
