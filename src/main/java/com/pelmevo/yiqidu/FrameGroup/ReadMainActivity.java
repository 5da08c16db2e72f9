/*
 * Hosts the four bottom tabs as one activity group that embeds each tab's activity in a
 * ViewFlipper and swaps it when a tab icon is tapped. onCreate wires the views and handlers, picks
 * the start tab from the "Pressed" extra and shows it through changeActivty, and every switch
 * reuses the single intent field. currentTab and isOther decide in changeShowPressed whether a tap
 * reloads anything. When CustomApp.app.isStart is set, a worker thread checks for a newer version
 * and hands the result to the update library on the main thread.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.Login.LoginConst;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.MyJoin.JoinActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.AppVersionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;
import com.taldatec.libupdate.LibAutoUpdate;
import com.taldatec.libupdate.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ReadMainActivity extends ActivityGroup implements GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Static and null until the end of the first onCreate, when it is set to this instance.
	 */
	public static Context context;
	public static Activity tabActivity;
	private LocalActivityManager m_ActivityManager;
	private ViewFlipper groupVf;
	private GestureDetector m_GestureDetector;
	private ImageView mainTv, booksTv, joinTv, dynamicTv;
	private int currentTab = 0;// 标志位，记录点击的是几号Tab
	private Intent intent;
	/**
	 * Cleared only by the join tab's click handler.
	 */
	private boolean isOther = false;// 是否为他人的参与界面，默认为否
	private AppVersionResult appVersionResult;
	private LibAutoUpdate autoUpdate; 
    private Handler  handler  =  new Handler();
	private File appFile; // 安装包

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_frame_group_layout);

		m_ActivityManager = getLocalActivityManager();
		m_GestureDetector = new GestureDetector(this);
		// initView must run before clickListener, which attaches listeners to the views it finds,
		// and clickListener must run before the tab choice below because it creates the shared
		// intent.
		initView();
		clickListener();// 添加Tab点击事件的监听
		currentTab = getIntent().getIntExtra("Pressed", 0);

		// The flag is cleared right after the start, so later creations of this group skip the
		// version check unless something sets it again.
		if (CustomApp.app.isStart) { 
			update.start();
			CustomApp.app.isStart = false; 
		}   
		if (currentTab == 0) { // 跳转到首页
			intent.setClass(this, HomeActivity.class);
		} else if (currentTab == 2) { // 跳转到我的参与或者是TA的参与
			// Equal ids mean the join tab shows the user's own entries. Otherwise it shows another
			// user's entries, and isOther makes a later tap on the join tab reload the user's own
			// page.
			if (CustomApp.app.getLoginMemcard().equals(CustomApp.app.localUserId)) { // 已登录账号跟本地账号相等，设置在自己的参与界面
				joinTv.setImageResource(R.drawable.tab_join_pressed);
				mainTv.setImageResource(R.drawable.tab_main);
				intent.setClass(this, JoinActivity.class);
			} else { // 已登录账号跟本地账号不相等，设置为在他人的参与界面
				isOther = true;
				joinTv.setImageResource(R.drawable.tab_ta_join_pressed);
				mainTv.setImageResource(R.drawable.tab_main);
				intent.setClass(this, JoinActivity.class);
			}
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		changeActivty(intent);
		tabActivity = this;
		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the forced-update listener has stored a package, it is passed to Util.openFile on
		// every resume.
		if (appFile != null) {
			Util.openFile(appFile, this);  
		}
		// While the join tab is current, the embedded page is rebuilt on each resume, and the icon
		// and isOther are chosen again from the current login and localUserId.
		if (currentTab == 2) {
			if (CustomApp.app.getLoginMemcard().equals(CustomApp.app.localUserId)) { // 已登录账号跟本地账号相等，设置在自己的参与界面
				joinTv.setImageResource(R.drawable.tab_join_pressed);
				mainTv.setImageResource(R.drawable.tab_main);
				intent.setClass(this, JoinActivity.class);
			} else { // 已登录账号跟本地账号不相等，设置为在他人的参与界面
				isOther = true;
				joinTv.setImageResource(R.drawable.tab_ta_join_pressed);
				mainTv.setImageResource(R.drawable.tab_main);
				intent.setClass(this, JoinActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			changeActivty(intent);
		}
	}
	
	
	/**
	 * The network check runs off the UI thread. The result is posted through the handler built
	 * with this activity, so LibAutoUpdate starts on the main thread. A reply without results or
	 * with a newcode of 0 shows nothing. An ismupdate of 0 makes a non-forced call and 1 a forced
	 * one. Any other value does nothing.
	 */
	Thread update = new Thread(new Runnable() {
		@Override
		public void run() {
			String appversion = MyCenterActivity.getVersion(ReadMainActivity.this); 
			appVersionResult = CustomApp.app.readInterface.checkAppVersion(appversion);
	        handler.post(new Runnable() {
	            public void run() {
	            	if(appVersionResult != null && appVersionResult.getResults() != null){
	            		if (appVersionResult.getResults().getNewcode() != 0) {
	            			AppVersionResult.AppVersion  appVersion = appVersionResult.getResults();
	            			if (appVersion != null) {
	            				autoUpdate = new LibAutoUpdate(ReadMainActivity.this, "https://books.example/" + appVersion.getUrl(),
	            						0, appVersion.getContent(), appVersion.getVersion(), getPackageName(), false);
	            				if (appVersion.getIsmupdate() == 0) {
	            					autoUpdate.checkUpByVersionName("版本升级", false, null); 
	            				} else if (appVersion.getIsmupdate() == 1) {
	            					autoUpdate.checkUpByVersionName("版本升级", true, new LibAutoUpdate.OnStartInstallListener() {
	        							@Override
	        							public void onStartInstall(File result) {
	        								appFile = result;
	        							}
	        						});
	            				}	
	            			}
	            		} 
	            	} 
	            }
	        });
		}
	});
	
 
	private void initView() {
		mainTv = (ImageView) findViewById(R.id.read_main_bottom_main_tv);
		booksTv = (ImageView) findViewById(R.id.read_main_bottom_books_tv);
		joinTv = (ImageView) findViewById(R.id.read_main_bottom_join_tv);
		dynamicTv = (ImageView) findViewById(R.id.read_main_bottom_dynamic_tv);
		groupVf = (ViewFlipper) findViewById(R.id.read_main_vf);
		groupVf.setOnTouchListener(this);
		groupVf.setLongClickable(true);
	}

	/**
	 * 添加监听事件
	 */
	public void clickListener() {
		// One intent object serves all tabs and onCreate and onResume; each switch overwrites its
		// class and flags before changeActivty.
		intent = new Intent();
		mainTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed icon is set before the check, so a tap on the current tab keeps it
				// pressed while nothing reloads.
				mainTv.setImageResource(R.drawable.tab_main_pressed);
				if (changeShowPressed(0)) {
					currentTab = 0;
					intent.setClass(ReadMainActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					changeActivty(intent);
				}
			}
		});

		booksTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				booksTv.setImageResource(R.drawable.tab_books_pressed);
				if (changeShowPressed(1)) {
					currentTab = 1;
					intent.setClass(ReadMainActivity.this, BooksActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					changeActivty(intent);
				}
			}
		});

		joinTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinTv.setImageResource(R.drawable.tab_join_pressed);
				if (changeShowPressed(2)) {
					currentTab = 2;
					intent.setClass(ReadMainActivity.this, JoinActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 确定是否为本地账号的参与
					CustomApp.app.localUserId = CustomApp.app.getLoginMemcard();
					isOther = false;
					changeActivty(intent);
				}
			}
		});

		dynamicTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dynamicTv.setImageResource(R.drawable.tab_dynamic_pressed);
				if (changeShowPressed(3)) {
					currentTab = 3;
					intent.setClass(ReadMainActivity.this, ReaderDynamicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					changeActivty(intent);
				}
			}
		});
	}

	/**
	 * 根据之前点击的Tab标志以及此次点击的Tab标志来确定是否进行下一步操作；如果返回为true，则进行下一步操作；如果为false
	 * ，则不进行任何操作
	 */
	private boolean changeShowPressed(int pressed) {
		boolean changed = true;
		if (pressed == currentTab) { // 如果当前要显示的Tab跟已经显示的Tab相同；如果是自己的参与界面则无操作，如果为他人的参与界面则转跳到自己的参与界面
			changed = currentTab == 2 && isOther;
		} else {
			switch (currentTab) { // 当前要显示的Tab跟已经显示的Tab不同，重置前一个显示的Tab的背景
			case 0:
				mainTv.setImageResource(R.drawable.tab_main);
				break;
			case 1:
				booksTv.setImageResource(R.drawable.tab_books);
				break;
			case 2:
				joinTv.setImageResource(R.drawable.tab_join);
				break;
			case 3:
				dynamicTv.setImageResource(R.drawable.tab_dynamic);
				break;
			default:
				break;
			}
		}
		return changed;
	}

	/**
	 * 切换Activity
	 */
	public void changeActivty(Intent intent) {
		// Every tab starts under the same id "", so the manager has one slot that each call
		// reuses. The flipper is emptied first so it holds only the new decor view, at index 0.
		groupVf.removeAllViews();
		groupVf.addView(m_ActivityManager.startActivity("", intent).getDecorView(), 0);
		groupVf.setDisplayedChild(0);
	}

	/**
	 * ViewFlipper添加Touch监听事件
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Every gesture callback below returns false or does nothing, so the detector reports each
		// touch as not consumed.
		return m_GestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;

	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so the default key handling never runs. Only back does anything:
		// it finishes at once when UtilMethod.isNull reports the login memcard, and otherwise uses
		// the two-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
				finish();
			}else {
				exitBy2Click(); 
			}   
		}
		return true;
	}

	/**
	 * Static, so all instances share it, and it is written both here and on the timer's thread.
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		// Example: presses at 0 ms and 1500 ms finish the group and end the process. Presses at 0
		// ms and 2500 ms only arm the exit again, because the timer cleared the flag at 2000 ms.
		if (!isExit) {
			isExit = true; // 准备退出
			CustomApp.app.customToast(Gravity.CENTER, 1000, "再按一次退出程序");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			System.exit(0);
		}
	}
	
	
	/**
	 * Returns -1 without a loginUser, and 1 when a token exists or the registration status is
	 * "success". Returns 0 otherwise. With an empty token it first refreshes the user through
	 * synsinfoMethod, keeping the new user and saving the level when the code is 0. It then
	 * registers with memcard, nickname twice, level, memcard and photo.
	 */
	public static int initRegistUser() {
		int  isLogin = 0;
		RegisUser registerUser = null;
		if (CustomApp.app.loginUser != null) {
			if (UtilMethod.isNull(CustomApp.app.getLoginToken())) {
				WebLogin webLogin = CustomApp.app.webConnUtil.synsinfoMethod(CustomApp.app.getLoginMemcard()); // 重新请求用户信息接口
				if (webLogin.getCode() == 0) {
					CustomApp.app.loginUser = webLogin.getDatas(); // 重新赋值用户等级
					CustomApp.app.pr.saveString(LoginConst.USER_LEVEL, CustomApp.app.getUserLevel());
				} 
				if (CustomApp.app.loginUser != null) {
					registerUser = CustomApp.app.readInterface.regisUser(CustomApp.app.getLoginMemcard(),
							CustomApp.app.loginUser.getNickname(),
							CustomApp.app.loginUser.getNickname(), 
							CustomApp.app.getUserLevel(),
							CustomApp.app.getLoginMemcard(),
							CustomApp.app.loginUser.getPhoto());
					if(registerUser != null && registerUser.getStatus().equals("success")) {
						CustomApp.app.regisUser = registerUser;
						isLogin = 1;// Token为空时的阅读登录ok
					}
				}  
			}else {
				isLogin = 1;// Token不为空时的阅读登录ok
			} 
		}else {
			isLogin = -1;// 未登录，无法阅读数据
		}
		return  isLogin;
	}
}
