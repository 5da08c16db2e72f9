/*
 * Holds app-wide state in one Application reached through the static app field. onCreate sets up
 * preferences, storage paths on external storage and two image caches. It then copies the bundled
 * database on first start, seeds cities when the table is empty, builds the web helpers and
 * restores the logged-in user from preferences. Other code uses it for toasts from any thread and
 * a confirm dialog. It also runs a download queue with at most two threads at once and keeps
 * registries of open activities to finish together.
 */
package com.pelmevo.yiqidu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LibUtil.LibMD5.MD5;
import com.pelmevo.yiqidu.DBHelper.DBManager;
import com.pelmevo.yiqidu.Initialization.CityEntity;
import com.pelmevo.yiqidu.Initialization.Initialization;
import com.pelmevo.yiqidu.Login.LoginActivity;
import com.pelmevo.yiqidu.Login.LoginConst;
import com.pelmevo.yiqidu.Login.LoginUtil;
import com.pelmevo.yiqidu.WebInterface.ConnectionUtil;
import com.pelmevo.yiqidu.WebInterface.DownLoadFile;
import com.pelmevo.yiqidu.WebInterface.HttpUtil;
import com.pelmevo.yiqidu.WebInterface.ReadingConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebInterfaceEntity.LoginInfoEntity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.ShoppingCartResult;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局Application：接口、数据库、登录用户、下载队列与图片缓存
 */
public class CustomApp extends Application {
	/**
	 * Set first in onCreate; Debug and ImageCache reach the handler and toasts through it.
	 */
	public static CustomApp app;
	public static ImageCache IMAGE_CACHE;
	public static ImageCache IMAGE_CACHE_PHOTO;
	/** 下载文件时附带的标识 */
	public static String specielid = "";
	/**
	 * Keyed by name: adding under a name already used replaces the earlier activity, which
	 * finishActivity then no longer finishes.
	 */
	private static Map<String, Activity> activitys = new HashMap<String, Activity>();

	public Preferences pr;
	public ReadingInterface readInterface;
	public ConnectionUtil webConnUtil;
	public DBManager db_manager;
	public LoginInfoEntity loginUser;
	public RegisUser regisUser;
	public CrashHandler crashHandler = new CrashHandler();
	public Debug debug = new Debug();

	public String PICTUREPATH;
	public String TRY_DOWN_PATH;
	public String BUY_DOWN_PATH;
	public String IMAGE_DOWN_PATH;

	/** 下载队列：书籍id对应的下载，按加入顺序排队，最多同时下载两本 */
	public Map<String, DownLoadFile> downIng = new HashMap<String, DownLoadFile>();
	/**
	 * Queue order of the book ids, walked in this order by startDownThread, while downIng maps
	 * each id to its DownLoadFile.
	 */
	public List<String> downIngKey = new ArrayList<String>();
	/**
	 * Raised by one for each thread startDownThread starts.
	 */
	public int downingTag = 0;

	public boolean isStart = true;
	public String localUserId = "";
	public String searchStr = "";
	public boolean isBolFresh = false;
	public boolean isPageShelf = false;
	public String currentBid;
	public List<ShoppingCartResult.ShoppingCart> results;

	/**
	 * Main-looper handler; customToast and ImageCache post UI work through it so they can be
	 * called from any thread.
	 */
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		handler = new Handler(Looper.getMainLooper());
		pr = new Preferences(getSharedPreferences("yiqidu", Context.MODE_PRIVATE));
		// Every path ends with '/', so names are appended directly: a cached image becomes root +
		// "cache/" + its MD5 hex.
		String root = Environment.getExternalStorageDirectory().getPath() + "/yiqidu/";
		PICTUREPATH = root + "picture/";
		TRY_DOWN_PATH = root + "try/";
		BUY_DOWN_PATH = root + "buy/";
		IMAGE_DOWN_PATH = root + "image/";
		IMAGE_CACHE = new ImageCache(root + "cache/");
		IMAGE_CACHE_PHOTO = new ImageCache(root + "photo/");

		// Runs before DBManager is created; copyDatabase skips the copy whenever a file of that
		// name already exists.
		copyDatabase("readDB.db");
		db_manager = new DBManager(this);
		// Cities are seeded from Initialization only when the count is 0, so later starts keep
		// what is stored.
		if (db_manager.queryCount() == 0) {
			for (CityEntity city : new Initialization().readAreaList(this)) {
				db_manager.addCity(city);
			}
		}
		webConnUtil = new ConnectionUtil();
		readInterface = new ReadingInterface(this);

		// Rebuilds the user saved at log-in from preferences. regisUser stays null here, so
		// getLoginToken returns "" until code sets it.
		if (pr.getBoolean(LoginConst.IS_LOGIN)) {
			loginUser = new LoginInfoEntity();
			loginUser.setMemcard(pr.getString(LoginConst.MEMCARD));
			loginUser.setUserid(pr.getString(LoginConst.USERID));
			loginUser.setNickname(pr.getString(LoginConst.NICKNAME));
			loginUser.setPhoto(pr.getString(LoginConst.PHOTO));
			loginUser.setMobile(pr.getString(LoginConst.MOBILE));
			// Membertype is 1 only for a stored level of "3"; any other value, including the "" of
			// a missing key, gives 0.
			loginUser.setMembertype("3".equals(pr.getString(LoginConst.USER_LEVEL)) ? 1 : 0);
		}
	}

	/** 随应用发布的基础数据库（字典、国家、城市），首次启动时复制到数据库目录 */
	private void copyDatabase(String name) {
		File db = getDatabasePath(name);
		if (db.exists()) {
			return;
		}
		// Creates the databases folder, which may not exist before any database has been opened.
		db.getParentFile().mkdirs();
		try {
			InputStream in = getAssets().open(name);
			OutputStream out = new FileOutputStream(db);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getLoginMemcard() {
		return loginUser == null || loginUser.getMemcard() == null ? "" : loginUser.getMemcard();
	}

	public String getLoginToken() {
		return regisUser == null || regisUser.getResults() == null ? "" : regisUser.getResults().getToken();
	}

	public String getUserLevel() {
		return loginUser == null ? "" : LoginUtil.getUserLevel(loginUser);
	}

	/** 分享出去的图书页面所在的站点 */
	public String getLoginUrl() {
		return ReadingConnectionParamsUtil.FILE_HTTP_URL;
	}

	/** 推送服务的别名与标签；本程序不带推送服务，只记下日志 */
	public void setAliasAndTags(String alias) {
		Log.d("CustomApp", "alias:" + alias);
	}

	public void customToast(int gravity, int time, int resId) {
		customToast(gravity, time, getString(resId));
	}

	/** 自定义Toast，可在任意线程调用 */
	public void customToast(final int gravity, final int time, final String text) {
		// Posting to the main looper lets worker threads call this; the toast is built and shown
		// on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				View view = View.inflate(CustomApp.this, R.layout.custom_toast_layout, null);
				((TextView) view.findViewById(R.id.toast_tv)).setText(text);
				Toast toast = new Toast(CustomApp.this);
				toast.setView(view);
				toast.setGravity(gravity, 0, 0);
				// Toast has only two lengths: any time above 2000 ms means LENGTH_LONG, so 1000
				// gives LENGTH_SHORT and 3000 gives LENGTH_LONG.
				toast.setDuration(time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public void jumpToLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		// If LoginActivity is already in the task, the screens above it are closed instead of a
		// second copy stacking on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/** 确认对话框，结果回到activity的onPositiveButtonClicked/onNegativeButtonClicked，请求码42 */
	public void showDialog(FragmentActivity activity, FragmentManager fm, String msg, String positive,
			String negative) {
		SimpleDialogFragment.createBuilder(activity, fm).setMessage(msg).setPositiveButtonText(positive)
				.setNegativeButtonText(negative).setRequestCode(42).show();
	}

	/** 开始队列中下一个还没开始的下载（线程未启动的，失败后重试的也算），同时最多两个 */
	public synchronized void startDownThread() {
		// The method is synchronized so two callers cannot both see a free slot and start the same
		// thread; Thread.start rejects a second start.
		int running = 0;
		DownLoadFile next = null;
		for (String key : downIngKey) {
			DownLoadFile downLoadFile = downIng.get(key);
			Thread thread = downLoadFile == null ? null : downLoadFile.getDownThread();
			// A NEW thread was never started, and the first one in queue order becomes next.
			// Finished threads count as neither waiting nor running.
			if (thread != null && thread.getState() == Thread.State.NEW) {
				next = next == null ? downLoadFile : next;
			} else if (thread != null && thread.isAlive()) {
				running++;
			}
		}
		// Queue A, B, C with A and B alive and C new gives running 2, so C waits until a call
		// after A ends. Each call starts at most one thread.
		if (next != null && running < 2) {
			next.setDowning(true);
			downingTag++;
			next.getDownThread().start();
		}
	}

	public static void addActivity(String name, Activity activity) {
		activitys.put(name, activity);
	}

	public static void removeActivity(String name) {
		activitys.remove(name);
	}

	public static void finishActivity() {
		// Finishes every registered activity and empties the map, so a second call does nothing
		// until activities are added again.
		for (Activity activity : activitys.values()) {
			activity.finish();
		}
		activitys.clear();
	}

	/** SharedPreferences读写，未存的值取""、false、0 */
	public static class Preferences {
		private SharedPreferences sp;

		public Preferences(SharedPreferences sp) {
			this.sp = sp;
		}

		public void saveString(String key, String value) {
			sp.edit().putString(key, value).commit();
		}

		public String getString(String key) {
			return sp.getString(key, "");
		}

		public void saveBoolean(String key, boolean value) {
			sp.edit().putBoolean(key, value).commit();
		}

		public boolean getBoolean(String key) {
			return sp.getBoolean(key, false);
		}

		public void saveInt(String key, int value) {
			sp.edit().putInt(key, value).commit();
		}

		public int getInt(String key) {
			return sp.getInt(key, 0);
		}

		public void saveLong(String key, long value) {
			sp.edit().putLong(key, value).commit();
		}

		public long getLong(String key) {
			return sp.getLong(key, 0);
		}
	}

	/** 记下打开的页面，注册或登录成功后一起关闭 */
	public static class CrashHandler {
		/**
		 * Keeps each added activity until onFinishAll finishes them all and empties the list.
		 */
		private List<Activity> activities = new ArrayList<Activity>();

		public void addActivity(Activity activity) {
			activities.add(activity);
		}

		public void onFinishAll() {
			for (Activity activity : activities) {
				activity.finish();
			}
			activities.clear();
		}
	}

	public static class Debug {
		/**
		 * When false, messages go only to the log; true adds a centered toast, short because 1000
		 * ms is under the long threshold.
		 */
		public boolean isDebug = false;

		public void printLogAndToast(String msg) {
			Log.d("yiqidu", msg);
			if (isDebug) {
				app.customToast(android.view.Gravity.CENTER, 1000, msg);
			}
		}
	}

	/** 网络图片缓存：按地址的MD5存成文件，后台下载后显示到ImageView */
	public static class ImageCache {
		private String dir;

		public ImageCache(String dir) {
			this.dir = dir;
		}

		/** 已缓存的本地文件路径，没有则为null */
		public String getImagePath(String url) {
			// The file name is the 32-character hex MD5 of the address, so the same address always
			// maps to the same file.
			File file = new File(dir + MD5.getStringMD5(url));
			return file.exists() ? file.getPath() : null;
		}

		public void get(final String url, final ImageView imageView) {
			if (url == null || imageView == null) {
				return;
			}
			// The tag records the address this view asked for last; a view reused for another
			// address drops the older result at the check below.
			imageView.setTag(url);
			new Thread() {
				@Override
				public void run() {
					String path = dir + MD5.getStringMD5(url);
					// Downloads only on a cache miss; a failed download ends the thread and leaves
					// the view as it is.
					if (getImagePath(url) == null && !new HttpUtil().getFile(null, url, path)) {
						return;
					}
					// Decodes on the worker thread; a file that is not a valid image yields null
					// and nothing is shown.
					final Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {
						app.handler.post(new Runnable() {
							@Override
							public void run() {
								// Checked on the main thread just before setting, so a slow
								// earlier load cannot overwrite a newer image.
								if (url.equals(imageView.getTag())) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			}.start();
		}
	}
}
