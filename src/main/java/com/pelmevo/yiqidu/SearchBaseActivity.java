/*
 * Base screen holding an icon, a text field and a label for search, plus a content area. onCreate
 * sets the layout and initView looks up the views. Subclasses then fill the area with
 * setContentXml and hook the icon through setsearch_imgListener.
 */
package com.pelmevo.yiqidu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SearchBaseActivity extends FragmentActivity {
	private ImageView search_img;
	private EditText search_ed;
	private TextView search_tv;
	private RelativeLayout content_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_base);
		initView();
	}
	/**
	 * The helpers below use these fields, so they can only be called after onCreate has run
	 * initView.
	 */
	public void initView(){
		search_img=(ImageView)findViewById(R.id.imageView_search);
		search_ed=(EditText)findViewById(R.id.editText_search);
		search_tv=(TextView)findViewById(R.id.textView_search);
		content_layout=(RelativeLayout)findViewById(R.id.base_content);
	}
	protected void setsearch_imgListener(OnClickListener onClickListener){
		search_img.setOnClickListener(onClickListener);
	}
	protected String getEditextString(){
		// Returns the field text with leading and trailing whitespace removed, so a blank entry
		// yields an empty string.
		return search_ed.getText().toString().trim();
	}
	protected void setTextsearch_tv(String text){
		search_tv.setText(text);
	}
	protected void setTextsearch_tv(int idtext){
		search_tv.setText(idtext);
	}
	protected void setContentXml(int contentXml){
		// The inflated content fills the content area in both directions.
		addViewXML(content_layout, contentXml, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
	protected void setContentXml(View contentView){
		content_layout.addView(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	}
	public void addViewXML(ViewGroup parent, int xmlID, int width,
			int height) {
		// Inflating with a null parent ignores the root layout parameters in the XML, so the width
		// and height passed here decide the size.
		View view = View.inflate(this, xmlID, null);
		parent.addView(view, width, height);
	}

}
