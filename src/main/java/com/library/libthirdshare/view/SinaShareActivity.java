/*
 * onCreate reads the text, link and image path from the intent, picks the layout and views of one
 * weibo, fills them and registers SendShareReceiver for the send result. Each tap on send runs
 * send, which checks the network and the stored token. A missing token starts the authorize
 * screen, and a RESULT_OK from it runs send again. With a token, send shows the progress dialog of
 * Utils and hands the post to WeiBoBiz.
 */
package com.library.libthirdshare.view;

import static com.library.libthirdshare.util.LibShareConst.ACTION_SEND_WEIBO;
import static com.library.libthirdshare.util.LibShareConst.SHARE_DEFAULT_TEXT;
import static com.library.libthirdshare.util.LibShareConst.SINA_ACCESSTOKEN;
import static com.library.libthirdshare.util.LibShareConst.TENCENT_ACCESSTOKEN;
import static com.library.libthirdshare.util.LibShareConst.TRANSMIT_IMAGE_PATH;
import static com.library.libthirdshare.util.LibShareConst.TRANSMIT_URL;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_SINA;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_TENCENT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.library.libthirdshare.util.Singleton;
import com.library.libthirdshare.util.Tools;
import com.library.libthirdshare.util.Utils;

/**
 * 微博分享编辑界面. Extra "sharetype" 0 posts to sina, 1 to tencent; the text can be edited before
 * sending. Without the weibo's stored token the reader authorizes first (SinaOAuth2Activity or
 * TencentOAuth2Activity), and the post goes out once that succeeds. The result comes back as the
 * ACTION_SEND_WEIBO broadcast, which SendShareReceiver shows (and on success finishes this screen).
 */
public class SinaShareActivity extends Activity {
	/**
	 * Request code of the authorize screens, matched in onActivityResult.
	 */
	private static final int OAUTH = 1;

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
		// Any value but 1, including a missing extra, chooses sina.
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
		// Without an image the preview is hidden and send takes the text-only branch.
		if (Tools.isNull(imagePath)) {
			picIv.setVisibility(View.GONE);
		} else {
			picIv.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}

		// Registered here and unregistered in onDestroy, so it receives broadcasts only while this
		// screen exists.
		receiver = new SendShareReceiver(this);
		// From Android 14 an app-internal receiver must say it is not exported (a flag of Android 13).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
		// Checked before the token, so an offline reader is not sent to authorize.
		if (!Utils.detect(this)) {
			Toast.makeText(this, getString(R.string.network_not_useful), Toast.LENGTH_LONG).show();
			return;
		}
		boolean sina = WEIBO_TYPE_OF_SINA.equals(weiBoType);
		// The "" default makes a never-stored token count as missing.
		if (Tools.isNull(Singleton.getPr(this).getString(sina ? SINA_ACCESSTOKEN : TENCENT_ACCESSTOKEN, ""))) {
			Toast.makeText(this, getString(sina ? R.string.sina_first_oauth : R.string.qq_first_oauth), Toast.LENGTH_LONG).show();
			// send stops here; it runs again from onActivityResult when authorization returns
			// RESULT_OK.
			startActivityForResult(new Intent(this, sina ? SinaOAuth2Activity.class : TencentOAuth2Activity.class), OAUTH);
			return;
		}
		String content = contentEt.getText().toString();
		// The dialog is not cancelable, so it stays until Utils.dismissDialog runs from the
		// receiver or onDestroy.
		Utils.showDialog(this, getString(R.string.is_sharing));
		WeiBoBiz weiBoBiz = new WeiBoBiz(this);
		// Text-only posts append the link straight to the text: "Read" plus link L gives "ReadL"
		// with no space. With an image, the link goes separately, and it is "" when absent.
		if (Tools.isNull(imagePath)) {
			// 纯文字微博: the link goes at the end of the text
			weiBoBiz.sendWeiBo(url == null ? content : content + url, url, weiBoType);
		} else {
			weiBoBiz.sendTextAndImageWeiBo(weiBoType, content, url == null ? "" : url, imagePath);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OAUTH) {
			// RESULT_CANCELED, from a reader who left or from TencentOAuth2Activity's onCancel,
			// shows the cancel message; any other code shows the failure message.
			if (resultCode == RESULT_OK) {
				send();
			} else {
				Toast.makeText(this, getString(resultCode == RESULT_CANCELED ? R.string.qq_login_cancel
						: R.string.qq_login_fail), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the static dialog too, so it cannot stay on screen after the reader leaves
		// mid-send.
		Utils.dismissDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
