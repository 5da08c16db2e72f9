/*
 * Downloads a URL to disk in one blocking call. It writes first to the target path plus "tag" and
 * renames that file to the target only after data has arrived without error. Progress is reported
 * by posting Runnables to the given Handler, which pass the running byte count and the expected
 * total to the listener. A downloaded size of -1 signals failure. Each Runnable reads the shared
 * size fields when it runs, not when it was posted, so a callback can see a later count.
 */
package com.pelmevo.yiqidu.WebInterface;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DownLoadFile {
	/**
	 * 下载的文件大小
	 */
	private long downLoadSize = -1;
	/**
	 * 下载的文件总大小
	 */
	private long fileCountSize = -1;
	/**
	 * 是否正在下载
	 */
	private boolean isDowning = false;

	/**
	 * 下载线程
	 */
	private Thread downThread;

	private Handler handler;
	private OnDownProgressListener onDownProgressListener;

	public DownLoadFile(Handler handler,
			OnDownProgressListener onDownProgressListener) {
		this.handler = handler;
		this.onDownProgressListener = onDownProgressListener;
	}

	/**
	 * isDowning and downThread are only held for callers; getFile neither reads nor sets them.
	 */
	public final boolean isDowning() {
		return isDowning;
	}

	public final void setDowning(boolean isDowning) {
		this.isDowning = isDowning;
	}

	public final Thread getDownThread() {
		return downThread;
	}

	public final void setDownThread(Thread downThread) {
		this.downThread = downThread;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public OnDownProgressListener getOnDownProgressListener() {
		return onDownProgressListener;
	}

	public void setOnDownProgressListener(
			OnDownProgressListener onDownProgressListener) {
		this.onDownProgressListener = onDownProgressListener;
	}

	public long getDownLoadSize() {
		return downLoadSize;
	}

	public void setDownLoadSize(long downLoadSize) {
		this.downLoadSize = downLoadSize;
	}

	public long getFileCountSize() {
		return fileCountSize;
	}

	public void setFileCountSize(long fileCountSize) {
		this.fileCountSize = fileCountSize;
	}

	/**
	 * 下载文件到临时文件，成功后重命名为目标路径，并通过Handler回调进度
	 * 
	 * @param headParamsMap
	 * @param strUrl
	 * @param saveFilePath
	 * @param password
	 * @param specielid
	 * @return
	 */
	public boolean getFile(Map<String, String> headParamsMap, String strUrl,
			final String saveFilePath, String password, String specielid) {

		// The temporary name keeps a partial download away from saveFilePath. A failed download
		// deletes it, and a successful one renames it.
		File saveFile = new File(saveFilePath + "tag");
		if (!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}
		if (!saveFile.exists()) {
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		boolean success = false;
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			// 设置超时时间10秒
			conn.setReadTimeout(10 * 1000);
			if (headParamsMap != null && headParamsMap.size() != 0)
				for (Map.Entry<String, String> entry : headParamsMap.entrySet()) {
					conn.addRequestProperty(entry.getKey(), entry.getValue());
				}

			conn.connect();

			// Reads in 20 KB chunks (20480 bytes) and posts one progress callback per chunk.
			byte[] bt = new byte[1024 * 20];

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fos = new FileOutputStream(saveFile);
				// 获取到从网络服务器上读取的数据流
				is = conn.getInputStream();

				int len = -1;
				downLoadSize = 0;
				// 获取到文件的大小
				fileCountSize = conn.getContentLength();
				while ((len = is.read(bt)) != -1) {
					fos.write(bt, 0, len);
					downLoadSize += len;

					if (handler != null)
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (onDownProgressListener != null)
									onDownProgressListener.downProgress(
											downLoadSize, fileCountSize);
							}
						});

					// success turns true on the first chunk. A 200 reply with an empty body
					// therefore leaves it false, so the file is not renamed and false is returned
					// without a failure callback.
					success = true;
				}

				fos.close();
				conn.disconnect();
				if (success) {
					// Example: with no length, after 30720 bytes the total becomes 30720, and one
					// more callback reports 30720 of 30720.
					if(downLoadSize!=fileCountSize){
						// No content length (-1): the size received is the total.
						fileCountSize = downLoadSize;
						
						if (handler != null)
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (onDownProgressListener != null)
										onDownProgressListener.downProgress(
												downLoadSize, fileCountSize);
								}
							});
						
					}
					
					saveFile.renameTo(new File(saveFilePath));
				}

			} else {
				// A non-200 status becomes an exception so it takes the same path as network
				// errors: the temporary file is deleted and -1 is posted.
				throw new IOException("HTTP " + conn.getResponseCode());
			}

		} catch (Exception e) {

			e.printStackTrace();
			saveFile.delete();

			if (handler != null)
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (onDownProgressListener != null)
							onDownProgressListener.downProgress(-1,
									fileCountSize);
					}
				});

		} finally {
			// Closes whatever is still open when an exception skipped the closes above.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		return success;

	}

	/**
	 * Called on the Handler's thread. downloadedSize -1 means the download failed, and totalSize
	 * can be -1 when no length was known.
	 */
	public interface OnDownProgressListener {
		public void downProgress(long downloadedSize, long totalSize);
	}

}
