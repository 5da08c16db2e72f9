/*
 * Shows a rating dialog with a star bar and submit and cancel buttons, and passes the chosen
 * rating to an OnScoreListener. Title and submit texts are held in fields and only applied in
 * onCreate, which a Dialog runs on its first show, so the setters must be called before then.
 */
package com.pelmevo.yiqidu.WeRead;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelmevo.yiqidu.R;

public class ScoreDialog extends Dialog {
	
	
	private TextView titleTv;
	private RatingBar scoreBar;
	private Button submitBtn;
	private Button cancelBtn;
	private String titleStr = "评分";
	private String submitStr = "确定";
	private WindowManager.LayoutParams params;
	private OnScoreListener scoreListener;
	
	public ScoreDialog(Context context,OnScoreListener scoreListener) {
		super(context);
		this.scoreListener = scoreListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clears the alpha of the window's own background so only the layout's drawing shows.
		getWindow().getDecorView().getBackground().setAlpha(0);
		
		params = getWindow().getAttributes();
		getWindow().setContentView(R.layout.book_score_dialog_layout);
		getWindow().setAttributes(params);
		
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		scoreBar = (RatingBar) findViewById(R.id.score_bar);
		
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A zero rating or a missing listener makes submit do nothing and the dialog stays
				// open.
				if(scoreListener !=null && scoreBar.getRating()!=0){
					// The dialog closes before the callback runs, so the listener sees it already
					// dismissed.
					dismiss();
					scoreListener.onScore(scoreBar.getRating());
				}
			}
		});
		
		titleTv.setText(titleStr);
		submitBtn.setText(submitStr);
		
		cancelBtn =(Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
	@Override
	public void show() {
		super.show();

	}
	
	/**
	 * Has no effect once onCreate has run, because the text is copied to the view only there.
	 */
	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	
	}
	
	public void setSubmitStr(String submitStr) {
		this.submitStr = submitStr;
		
	}
	
	@Override
	public void onBackPressed() {
		// Back works like cancel: the dialog closes and the listener is not called.
		dismiss();
	}

	
}
