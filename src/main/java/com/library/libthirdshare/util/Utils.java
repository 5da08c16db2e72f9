/*
 * Share-screen helpers: a network check, a single static progress dialog and PNG encoding of
 * bitmaps.
 */
package com.library.libthirdshare.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;

public class Utils {

	/**
	 * The one progress dialog of a weibo post, shown by showDialog and closed by
	 * SendShareReceiver through dismissDialog.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * 检测网络是否可用
	 */
	public static boolean detect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return networkinfo != null && networkinfo.isAvailable();
	}

	public static void showDialog(Context context, String message) {
		// Closing the previous dialog first leaves at most one open, and that one is always
		// reachable through the field.
		dismissDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared even when not showing, so repeated calls do nothing.
			progressDialog = null;
		}
	}

	/**
	 * The bitmap as PNG bytes (微信缩略图), recycled afterwards when needRecycle is true.
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens only after compress has read the pixels. The caller must not use
			// the bitmap after asking for recycling.
			bitmap.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
