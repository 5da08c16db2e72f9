/*
 * Hosts the category fragment and the search result fragment in one content area, and switches
 * between them from the search controls. The search box cannot be edited in place: tapping it
 * opens SearchRecordActivity, and the key comes back through CustomApp.app.searchStr. When
 * CustomApp.app.isBolFresh is set, onResume reads that key to decide which fragment to show. The
 * search button's label doubles as its mode, search or cancel.
 */
package com.pelmevo.yiqidu.Classification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.FrameGroup.SearchRecordActivity;
import com.pelmevo.yiqidu.R;

public class ClassificationActivity extends FragmentActivity {

	private TextView search_ed, search_tv;
	private ClassificationFragment ck;
	private FragmentManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_class);
		search_ed = (TextView) findViewById(R.id.editText_search_book_class);
		search_tv = (TextView) findViewById(R.id.textView_search_book_class);
		manager = getSupportFragmentManager();
		init();

	}

	/**
	 * 初始化控件
	 */
	public void init() {

		search_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The label is the toggle state. With the search label, a non-empty box swaps in
				// the result fragment and the label becomes cancel. Any other label restores the
				// category fragment and clears the box, the label and the shared key.
				if (search_tv.getText().equals(
						getResources().getString(R.string.search))) {
					if(search_ed.getText().toString().equals("")){
						CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.please_write_key);
					}else{
						ClassSearchFragment csk = new ClassSearchFragment();
						manager.beginTransaction()
						.replace(R.id.layout_book_class_content, csk, "csk").commit();
						search_tv.setText(R.string.cancel);
					}
				} else {
					ck = new ClassificationFragment();
					manager.beginTransaction()
							.replace(R.id.layout_book_class_content, ck)
							.commit();
					search_ed.setText("");
					search_tv.setText(R.string.search);
					CustomApp.app.searchStr = "";
				}

			}
		});
		// Not focusable, so a tap runs the click listener below instead of opening the keyboard.
		search_ed.setFocusable(false);
		search_ed.setHint(getResources().getString(R.string.please_write_key));
		search_ed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ClassificationActivity.this,
						SearchRecordActivity.class);
				intent.putExtra("activityTag", "ClassificationActivity");
				intent.putExtra("mySearchStr", search_ed.getText().toString());
				startActivity(intent);
			}
		});

		ck = new ClassificationFragment();
		manager.beginTransaction()
				.replace(R.id.layout_book_class_content, ck, "csk")
				.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The swap happens only when the flag is set; onPause clears it, so a plain return keeps
		// the fragment already shown.
		if (CustomApp.app.isBolFresh) {
			if (!CustomApp.app.searchStr.equals("")) {
				search_ed.setText(CustomApp.app.searchStr);
				ClassSearchFragment csk = new ClassSearchFragment();
				manager.beginTransaction()
						.replace(R.id.layout_book_class_content, csk, "csk")
						.commit();

			} else {

				ck = new ClassificationFragment();
				manager.beginTransaction()
						.replace(R.id.layout_book_class_content, ck, "csk")
						.commit();

			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		CustomApp.app.isBolFresh = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a later instance of this activity starts without a search key.
		CustomApp.app.searchStr = "";
	}

}
