/*
 * Opens a downloaded package in the system installer by sending a VIEW intent for the file's URI
 * with the package-archive MIME type.
 */
package com.taldatec.libupdate.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Util {
	/** 打开安装包 */
	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This flag is required to start an activity from a Context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
