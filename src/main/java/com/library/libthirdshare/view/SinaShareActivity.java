package com.library.libthirdshare.view;

import static com.library.libthirdshare.util.LibShareConst.ACTION_SEND_WEIBO;
import static com.library.libthirdshare.util.LibShareConst.SHARE_DEFAULT_TEXT;
import static com.library.libthirdshare.util.LibShareConst.TRANSMIT_IMAGE_PATH;
import static com.library.libthirdshare.util.LibShareConst.TRANSMIT_URL;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_SINA;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_TENCENT;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.libthirdshare.R;
import com.library.libthirdshare.receiver.SendShareReceiver;
import com.library.libthirdshare.service.WeiBoBiz;
import com.library.libthirdshare.util.Tools;
import com.library.libthirdshare.util.Utils;

/**
 * 微博分享编辑界面. Extra "sharetype" 0 posts to sina, 1 to tencent; the text can be edited before
 * sending. The result comes back as the ACTION_SEND_WEIBO broadcast, which SendShareReceiver
 * shows (and on success finishes this screen).
 */
public class SinaShareActivity extends Activity {

	private EditText contentEt;
	private ImageView picIv;
	private TextView platformTv;
	private View sendBtn;

	private String text;
	private String url;
	private String imagePath;
	private String weiBoType;
	private SendShareReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = getIntent().getStringExtra(SHARE_DEFAULT_TEXT);
		url = getIntent().getStringExtra(TRANSMIT_URL);
		imagePath = getIntent().getStringExtra(TRANSMIT_IMAGE_PATH);
		if (getIntent().getIntExtra("sharetype", 0) == 1) {
			weiBoType = WEIBO_TYPE_OF_TENCENT;
			setContentView(R.layout.activity_tencent_share);
			contentEt = (EditText) findViewById(R.id.et_Share_tencentcontent);
			picIv = (ImageView) findViewById(R.id.iv_tencent_share_pic);
			sendBtn = findViewById(R.id.imBtn_send_tencentshare);
			platformTv = (TextView) findViewById(R.id.tv_Platform_name);
			platformTv.setText(R.string.tencentweibo);
		} else {
			weiBoType = WEIBO_TYPE_OF_SINA;
			setContentView(R.layout.activity_sina_share);
			contentEt = (EditText) findViewById(R.id.et_Share_sinacontent);
			picIv = (ImageView) findViewById(R.id.iv_sina_share_pic);
			sendBtn = findViewById(R.id.imBtn_send_sinashare);
			platformTv = (TextView) findViewById(R.id.tv_Platform_name);
			platformTv.setText(R.string.sinaweibo);
		}
		contentEt.setText(text);
		if (Tools.isNull(imagePath)) {
			picIv.setVisibility(View.GONE);
		} else {
			picIv.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}

		receiver = new SendShareReceiver(this);
		// From Android 14 an app-internal receiver must say it is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, new IntentFilter(ACTION_SEND_WEIBO), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(ACTION_SEND_WEIBO));
		}

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		if (!Utils.detect(this)) {
			Toast.makeText(this, getString(R.string.network_not_useful), Toast.LENGTH_LONG).show();
			return;
		}
		String content = contentEt.getText().toString();
		Utils.showDialog(this, getString(R.string.is_sharing));
		WeiBoBiz weiBoBiz = new WeiBoBiz(this);
		if (Tools.isNull(imagePath)) {
			// 纯文字微博: the link goes at the end of the text
			weiBoBiz.sendWeiBo(url == null ? content : content + url, url, weiBoType);
		} else {
			weiBoBiz.sendTextAndImageWeiBo(weiBoType, content, url == null ? "" : url, imagePath);
		}
	}

	@Override
	protected void onDestroy() {
		Utils.dismissDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
