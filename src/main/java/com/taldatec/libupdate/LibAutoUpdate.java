/*
 * Offers an app update. checkUpByVersionName compares the installed version name of packageName
 * with the new one, and if they differ it shows a dialog with the notes. Confirming swaps the text
 * and buttons for a progress view and runs download on a new thread. That thread streams the
 * package into the app's files directory and posts progress to the UI thread. At the end, the UI
 * thread either opens the installer and calls the listener, or toasts the failure and brings the
 * buttons back. Every other method uses the dialog that checkUpByVersionName creates, so that
 * method must run first.
 */
package com.taldatec.libupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.libupdate.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 版本升级: 弹出升级对话框, 确认后下载新的apk(对话框中显示进度), 下载完成后打开安装.
 */
public class LibAutoUpdate {
	private Activity activity;
	private String apkUrl;
	private String content;
	private String version;
	private String packageName;
	private boolean toastLatest;
	/**
	 * Set on each check and read again when the download ends. A forced dialog never becomes
	 * cancelable and stays open after a successful download.
	 */
	private boolean forced;
	/**
	 * May be null. It is called only after a successful download, once the installer has been
	 * asked to open.
	 */
	private OnStartInstallListener listener;
	/**
	 * Created by checkUpByVersionName. showButtons, setProgress and download all use it without a
	 * null check, so none of them may run before a dialog exists.
	 */
	private Dialog dialog;

	public interface OnStartInstallListener {
		void onStartInstall(File result);
	}

	/**
	 * @param versionCode 新版本号, 只用于按版本号检查(按版本名检查时不用)
	 * @param content 升级说明
	 * @param version 新版本名
	 * @param packageName 要比较的已安装包名, 也是安装包文件名
	 * @param toastLatest 已是最新版本时是否提示
	 */
	public LibAutoUpdate(Activity activity, String apkUrl, int versionCode, String content,
			String version, String packageName, boolean toastLatest) {
		this.activity = activity;
		this.apkUrl = apkUrl;
		this.content = content;
		this.version = version;
		this.packageName = packageName;
		this.toastLatest = toastLatest;
	}

	/**
	 * 已安装的版本名与新版本名不同时弹出升级对话框. forced: 强制升级, 不能取消.
	 */
	public void checkUpByVersionName(String title, boolean forced, OnStartInstallListener listener) {
		this.forced = forced;
		this.listener = listener;
		// Stays null when packageName is not installed, so any non-null new version then counts as
		// newer; for example, version "2.0" against null shows the dialog.
		String current = null;
		try {
			current = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// This is an exact text comparison, so "1.2" and "1.2.0" count as different and offer an
		// update. A null new version counts as up to date.
		if (version == null || version.equals(current)) {
			if (toastLatest) {
				Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back closes the dialog only when the update is not forced; taps outside never close it.
		dialog.setCancelable(!forced);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.dialog_title_tv)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_showTxt_tv)).setText(content);
		showButtons(true);
		TextView ok = (TextView) dialog.findViewById(R.id.dialog_button_left);
		ok.setText(R.string.dialog_left_botton);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The buttons are hidden before the thread starts, so a second tap cannot start a
				// second download. The dialog also stops answering Back until the result restores
				// it.
				showButtons(false);
				dialog.setCancelable(false);
				// The connection is opened off the UI thread, because Android refuses network
				// access on the main thread.
				new Thread(download).start();
			}
		});
		TextView cancel = (TextView) dialog.findViewById(R.id.dialog_button_right);
		cancel.setText(R.string.dialog_right_botton);
		// A forced update hides the cancel button and its separator line, so confirm is the only
		// way on.
		cancel.setVisibility(forced ? View.GONE : View.VISIBLE);
		dialog.findViewById(R.id.im_iline).setVisibility(forced ? View.GONE : View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** true: 显示说明和按钮; false: 显示下载进度 */
	private void showButtons(boolean show) {
		int text = show ? View.VISIBLE : View.GONE;
		int progress = show ? View.GONE : View.VISIBLE;
		dialog.findViewById(R.id.dialog_showTxt_tv).setVisibility(text);
		dialog.findViewById(R.id.dialog_bottom_line_imv).setVisibility(text);
		dialog.findViewById(R.id.dialog_bottom_lly).setVisibility(text);
		dialog.findViewById(R.id.dialog_content_rly).setVisibility(progress);
		setProgress(0, 0);
	}

	/**
	 * The percent uses long arithmetic before the int cast: 5242880 of 10485760 bytes gives
	 * 524288000 / 10485760 = 50, and an unknown or zero total shows 0%. Sizes are divided by
	 * 1048576, so 5242880 bytes reads as 5.00M.
	 */
	private void setProgress(long done, long total) {
		int percent = total > 0 ? (int) (done * 100 / total) : 0;
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.dialog_progress_bar);
		bar.setMax(100);
		bar.setProgress(percent);
		((TextView) dialog.findViewById(R.id.dialog_content_planTv)).setText(percent + "%");
		((TextView) dialog.findViewById(R.id.file_size_tv)).setText(
				String.format("%.2fM/%.2fM", done / 1048576f, total / 1048576f));
	}

	private Runnable download = new Runnable() {
		public void run() {
			// The external app directory is null when shared storage is unavailable, and the
			// internal files directory is used instead.
			File dir = activity.getExternalFilesDir(null);
			if (dir == null) {
				dir = activity.getFilesDir();
			}
			// The file name is fixed, so each download overwrites the previous package for this
			// packageName.
			final File file = new File(dir, packageName + ".apk");
			boolean ok = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				if (conn instanceof HttpsURLConnection) {
					trustAll((HttpsURLConnection) conn);
				}
				// Allows 15 s to connect and 30 s for each read. A timeout throws and ends on the
				// failure path.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// Any status other than 200 becomes an IOException and reaches the same failure
				// toast as a network error.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// The length is -1 when the server sends none. The bar then stays at 0% while
				// bytes are still counted.
				final long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long done = 0;
				int len;
				int lastPercent = -1;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Posts only when the whole-number percent changes. For example, a 10 MB file
					// read in 8192-byte chunks takes 1280 reads but at most 101 UI posts.
					if (percent != lastPercent) {
						lastPercent = percent;
						final long d = done;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								setProgress(d, total);
							}
						});
					}
				}
				out.close();
				in.close();
				conn.disconnect();
				// Set only after the whole body is written and the connection closed, so any
				// earlier exception leaves it false.
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			final boolean success = ok;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (success) {
						// A forced update keeps the dialog up on the progress view while the
						// installer opens.
						if (!forced) {
							dialog.dismiss();
						}
						Util.openFile(file, activity);
						if (listener != null) {
							listener.onStartInstall(file);
						}
					} else {
						Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
						// Restores the notes and buttons so confirm can retry; this also resets
						// the progress shown.
						showButtons(true);
						dialog.setCancelable(!forced);
					}
				}
			});
		}
	};

	/** 测试服务器用自签名证书: 信任所有证书和主机名 */
	private static void trustAll(HttpsURLConnection conn) throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, new SecureRandom());
		conn.setSSLSocketFactory(context.getSocketFactory());
		conn.setHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}
}
