/*
 * Demo screen where a button in activity_main_enter opens the share dialog with fixed sample text,
 * title and link.
 */
package com.library.libthirdshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.library.libthirdshare.enter.BuildShareDialog;

public class MainActivity extends Activity {
	
	private String text = "测试第三方应用text";
	private String url = "http://news.163.com";
	private String title = "文章标题title";
	private Bitmap bitmap;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_enter);
        Button btn = (Button) findViewById(R.id.btn_main_gotoalert);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No image path or OnChooseFinish is passed, and the bare Handler does not
				// override handleMessage, so the result codes the dialog posts are not acted on
				// here.
				new BuildShareDialog(MainActivity.this, MainActivity.this, text, title, url, null, null,
						new Handler()).buildDialog();
			}
		});
    }

}
