/*
 * Hands text to the device's SMS or email apps through intents; nothing is sent here, and the user
 * completes the send in the chosen app.
 */
package com.library.libthirdshare.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.library.libthirdshare.R;

public class OtherShareBiz {

	/**
	 * @param body
	 *            要分享的文字
	 * @param context
	 *            上下文
	 */
	public static void shareByMessage(final String body,final Context context) {
		// An smsto URI with no number opens the message composer with only the body filled in.
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", body);
		context.startActivity(mIntent);

	}
	
	public static void shareByEmail(final String emailSubject,final String emailBody,final Context context) {
		// 分享邮箱
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		// Wrapping the intent in a chooser lets the user pick the mail app, under a title taken
		// from a string resource.
		context.startActivity(Intent.createChooser(email, context.getResources()
				.getString(R.string.choose_emailsend_sofeware)));
	}
}
