/*
 * Runs the personal-center screen: it shows either login and register links or the signed-in
 * user's nickname, score, avatar and V badge, and opens the account screens behind each row. Every
 * network job goes through one RefeshData task run by ThreadWithProgressDialog. The flags updata,
 * upload and adddata pick the job: version check, avatar upload or profile reload. TaskMain and
 * OnTaskDone test these flags in that same order. To change the avatar, the static handler opens
 * the gallery or camera, onActivityResult sends the image to a crop step, saves the cropped PNG
 * and then calls upload. Other classes can set the static dataChanged and isvip flags; onResume
 * acts on them.
 */
package com.pelmevo.yiqidu.MyCenter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.About.AboutActivity;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.Feedback.FeedbackActivity;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.JiaV.JiaVActivity;
import com.pelmevo.yiqidu.Login.LoginActivity;
import com.pelmevo.yiqidu.Login.LoginConst;
import com.pelmevo.yiqidu.ModData.ModDataActivity;
import com.pelmevo.yiqidu.MyChat.MyChatAcivity;
import com.pelmevo.yiqidu.MyShop.MyShopActivity;
import com.pelmevo.yiqidu.Pay.ShoppingCartActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Rebook.RebookActivity;
import com.pelmevo.yiqidu.Register.EquityDesActivity;
import com.pelmevo.yiqidu.Register.RegistActivity;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Toview.ToviewActivity;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterfaceEntity.LoginInfoEntity;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebUpdateInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.AppVersionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;
import com.library.libthirdshare.util.LibShareConst;
import com.library.libthirdshare.util.Singleton;
import com.taldatec.libupdate.LibAutoUpdate;
import com.taldatec.libupdate.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * State passed between lifecycle callbacks, click listeners and the RefeshData task is kept in
 * fields. The static handler and flags can be reached from outside this class.
 */
public class MyCenterActivity extends BaseActivity {

	private ImageView isv,hand;
	private Button addv,logoutbt;
	private TextView integral,login,regist,shopchatnum;
	/**
	 * When true, onResume reloads the profile. TaskMain then sends the profile to
	 * readInterface.regisUser once and clears this flag.
	 */
	public static boolean dataChanged=false;

	
	
	/**
	 * Clickable rows of the layout; init always hides isshoped and ishavechat.
	 */
	private LinearLayout mychat,myshopcart,ishavechat,myshop,newbooks,moddata,toview,members,about,checkup,logout,feedback,isshoped;
	private AppVersionResult appVersionResult;
	/**
	 * Selects the RefeshData job, with priority updata, then upload, then adddata; OnTaskDone
	 * clears whichever flag it handled.
	 */
	private boolean loginstatu,adddata,updata;
	/**
	 * Read once in init and used as the user id in intents and in the avatar upload.
	 */
	private String  Memcard;
	
	private WebLogin webLogin;
	private File appFile;
	
	/**
	 * Set when a click sends a logged-out user to login; the next onResume then loads the profile
	 * if a memcard exists.
	 */
	private boolean needgetdata;
	private LibAutoUpdate autoUpdate;
	
	/**
	 * Static and replaced on each onCreate. Message what=1 opens the gallery picker; what=2 opens
	 * the camera.
	 */
	public static Handler handler;
	
	Uri imageFileUri;
	private String mPhotoPath;
	private final String IMAGE_TYPE="image/*";
	/**
	 * Request codes: IMAGE_CODE (0) for a gallery pick, Camera_CODE (998) for a capture, Cut_map
	 * (999) for a crop result. Both startPhotoZoom and cutDrawable use Cut_map.
	 */
	private int Cut_map=999,Camera_CODE=998;
	private final int IMAGE_CODE=0;
	private Bitmap photo;
	private String photopath;
	/**
	 * True while an avatar upload job is queued or running; OnTaskDone clears it.
	 */
	private boolean upload=false;
	/**
	 * Set by TaskMain during an upload: 1 when headphotoMethod returned code 0, otherwise 2.
	 * OnTaskDone picks its message from this value.
	 */
	private int update;
	private WebUpdateInfo webUpdateInfo;
	private String userid;
	private ThreadWithProgressDialog myPDT;
	/**
	 * Filled after a successful profile sync; while it is null, the click handlers pass msg "1"
	 * instead of msg "0" plus a userid.
	 */
	public LoginInfoEntity loginUser=null;
	/**
	 * Another class sets this to true; onResume then shows the V badge instead of the add-V button
	 * and resets the flag.
	 */
	public static boolean isvip=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before init, because init bases the login and register visibility on it.
		loginstatu=CustomApp.app.pr.getBoolean(LoginConst.IS_LOGIN);
		setTitleText("个人中心");
		setLeftTopVisibility();
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		setContentXml(R.layout.mycenter);
		init();
		addlistener();
		myPDT=new ThreadWithProgressDialog();
		// A signed-in user gets the profile loaded at once through the adddata branch.
		if(loginstatu){
			adddata=true;
			myPDT.Run(this, new RefeshData(),R.string.is_loading);
		}
		
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
	                 Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
	                intent.setType(IMAGE_TYPE);
	                startActivityForResult(intent, IMAGE_CODE);
				}
				if(msg.what==2){
					// Starts the camera only if Tools.examineSDCard accepts a 20971520-byte (20
					// MiB) requirement; otherwise it shows a toast.
					if(Tools.examineSDCard(MyCenterActivity.this,20971520L, true)){
		                 // Saved in a field because the camera result branch of onActivityResult
		                 // needs this path to register and crop the captured file.
		                 mPhotoPath ="/mnt/sdcard/DCIM/Camera/" + Tools.getPhotoFileName();
		                 
		                 File mPhotoFile = new File(mPhotoPath);
						 
					     Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					     if (mPhotoPath != null){
					       // EXTRA_OUTPUT tells the camera to write the full image to this file,
					       // not to return it in the result intent.
					       intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
					       startActivityForResult(intent, Camera_CODE);
					     }
		            }else{
		                CustomApp.app.customToast( Gravity.CENTER, 1000, "内存不足");
		            }
				}
			}};
		
	}
	private void init() {
		Memcard=CustomApp.app.getLoginMemcard();
		isv=(ImageView) findViewById(R.id.mycenter_isv_image);
		login=(TextView) findViewById(R.id.mycenter_login_tv);
		regist=(TextView) findViewById(R.id.mycenter_regist_tv);
		integral=(TextView) findViewById(R.id.mycenter_integral_tv);
		mychat=(LinearLayout) findViewById(R.id.mycenter_mychat_ll);
		myshopcart=(LinearLayout) findViewById(R.id.mycenter_myshopcart_ll);
		ishavechat=(LinearLayout) findViewById(R.id.mycenter_havechat_ll);
		myshop=(LinearLayout) findViewById(R.id.mycenter_myshop_ll);
		newbooks=(LinearLayout) findViewById(R.id.mycenter_newbooks_ll);
		toview=(LinearLayout) findViewById(R.id.mycenter_toview_ll);
		about=(LinearLayout) findViewById(R.id.mycenter_about_ll);
		feedback=(LinearLayout) findViewById(R.id.mycenter_feedback_ll);
		checkup=(LinearLayout) findViewById(R.id.mycenter_checkup_ll);
		logout=(LinearLayout) findViewById(R.id.mycenter_logout_ll);
		isshoped=(LinearLayout) findViewById(R.id.mycenter_isshoped_ll);
		moddata=(LinearLayout) findViewById(R.id.mycenter_mod_ll);
		members=(LinearLayout) findViewById(R.id.mycenter_members_ll);
		logoutbt=(Button) findViewById(R.id.mycenter_logout_bt);
		hand=(ImageView) findViewById(R.id.mycenter_hand_image);
		addv=(Button) findViewById(R.id.mycenter_addv_bt);
		shopchatnum=(TextView) findViewById(R.id.mycenter_shopchatnum_tv);
		// Logged-out layout only; onResume sets the logged-in visibility.
		if(!loginstatu){
			login.setVisibility(View.VISIBLE);
			regist.setVisibility(View.VISIBLE);
			logoutbt.setVisibility(View.GONE);
		}
		isshoped.setVisibility(View.GONE);
		ishavechat.setVisibility(View.GONE);
		login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// When logged in, this label shows the nickname, so a click opens login only for a
				// logged-out user.
				if(!loginstatu){
					Intent intent=new Intent(MyCenterActivity.this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}});
		regist.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCenterActivity.this,RegistActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}});
	}

	/**
	 * Every row starts its screen with FLAG_ACTIVITY_CLEAR_TOP. Rows that need an account send
	 * logged-out users to login and set needgetdata, so the profile loads when they return.
	 */
	private void addlistener() {
		addv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCenterActivity.this,JiaVActivity.class); 
				intent.putExtra("switch_jiav", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}});
		
		hand.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A logged-in user gets MyCenterDialog; anyone else is sent to login.
				if(loginstatu){
					
					Intent intent=new Intent(MyCenterActivity.this,MyCenterDialog.class); 
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);
				}else {
					CustomApp.app.jumpToLogin(MyCenterActivity.this);
					needgetdata=true;
				}
			
			}});
		
		mychat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!loginstatu){
					CustomApp.app.jumpToLogin(MyCenterActivity.this);
					needgetdata=true;
				}else{
					Intent intent=new Intent(MyCenterActivity.this,MyChatAcivity.class); 
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// loginUser stays null until a sync succeeds; in that case the chat screen
					// gets msg "1" and no userid or photo.
					if(loginUser!=null){
						intent.putExtra("msg", "0");
						intent.putExtra("userid", Memcard);
						if(Tools.hasText(loginUser.getPhoto())){
							intent.putExtra("photo", loginUser.getPhoto());
						}
					}else intent.putExtra("msg", "1");
					startActivity(intent);
				}
			}});
		myshopcart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!loginstatu){
					CustomApp.app.jumpToLogin(MyCenterActivity.this);
					needgetdata=true;
				}else{
					Intent intent=new Intent(MyCenterActivity.this,ShoppingCartActivity.class); 
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if(loginUser!=null){
						intent.putExtra("msg", "0");
						intent.putExtra("userid", Memcard);
					}else {
						intent.putExtra("msg", "1");
					}
					startActivity(intent);
					
				}
			}});
		myshop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!loginstatu){
					CustomApp.app.jumpToLogin(MyCenterActivity.this);
					needgetdata=true;
				}else{
					Intent intent=new Intent(MyCenterActivity.this,MyShopActivity.class); 
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if(loginUser!=null){
						intent.putExtra("msg", "0");
						intent.putExtra("userid", Memcard);
					}else {
						intent.putExtra("msg", "1");
					}
					startActivity(intent);

				}
				
			}});
		newbooks.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCenterActivity.this,RebookActivity.class);
				intent.putExtra("userid", Memcard);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}});
		moddata.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!loginstatu){
					CustomApp.app.jumpToLogin(MyCenterActivity.this);
					needgetdata=true;
				}else {
					Intent intent=new Intent(MyCenterActivity.this,ModDataActivity.class);
					// Without a synced profile, ModDataActivity gets empty nickname and mobile
					// strings.
					if(loginUser!=null){
						intent.putExtra("nickname", loginUser.getNickname());
						intent.putExtra("mobile", loginUser.getMobile());
					}else {
						intent.putExtra("nickname", "");
						intent.putExtra("mobile", "");
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MyCenterActivity.this.startActivity(intent);
				}
			}});
		toview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCenterActivity.this,ToviewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}});
		about.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCenterActivity.this,AboutActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}});
		members.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCenterActivity.this,EquityDesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("msg", 1);
				startActivity(intent);
				
			}});
		feedback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCenterActivity.this,FeedbackActivity.class);
				intent.putExtra("userid", Memcard);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}});
		checkup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Runs the version-check branch of RefeshData.
				updata=true;
				myPDT.Run(MyCenterActivity.this, new RefeshData(), R.string.is_loading);
			}});
		logoutbt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Asks for confirmation; the positive button leads to onPositiveButtonClicked, the
				// negative one does nothing.
				CustomApp.app.showDialog(MyCenterActivity.this, getSupportFragmentManager(), "确定要退出！", "确定", "取消");
				
				
			}});
	}
	
	
	
	/**
	 * Runs any given task with the loading text and false as the final argument of Run.
	 */
	public void startThread(ThreadWithProgressDialog myPDT,Context context, ThreadWithProgressDialogTask myPDTT) {
		myPDT.Run(context, myPDTT,getString(R.string.is_loading), false);
	}
	/**
	 * TaskMain makes the network calls and stores the results in activity fields; OnTaskDone reads
	 * those fields to update the views and clears the job flag.
	 */
	class RefeshData implements ThreadWithProgressDialogTask{

		@Override
		public boolean OnTaskDismissed() {
			// adddata is still true here only if OnTaskDone's adddata branch has not cleared it;
			// in that case the screen is closed.
			if(adddata){
				adddata=false;
				finish();
			}
			
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			if(updata){
				if(appVersionResult!=null){
					// newcode 0 means the app is already current. Any other value, and also null
					// results, fall to the else branch, which checks for null again.
					if(appVersionResult.getResults()!=null&&appVersionResult.getResults().getNewcode()==0){
						CustomApp.app.customToast(Gravity.CENTER, 1000, "当前为最新版本");
					}else {
						AppVersionResult.AppVersion appVersion=appVersionResult.getResults();
						if(appVersion!=null){
							// The download URL is the server base plus the relative path the
							// version result gives.
							autoUpdate=new LibAutoUpdate(MyCenterActivity.this,"http://app-server.example/"+appVersion.getUrl(), 0, appVersion.getContent(), appVersion.getVersion(), getPackageName(), false);
				        	// ismupdate 0 shows an optional prompt (false). ismupdate 1 shows a
				        	// forced one (true) and registers a listener that records the
				        	// installer file.
				        	if(appVersion.getIsmupdate()==0){
				        		 autoUpdate.checkUpByVersionName("版本升级", false,null);
				        	}else if(appVersion.getIsmupdate()==1){
				        		autoUpdate.checkUpByVersionName("版本升级", true,new LibAutoUpdate.OnStartInstallListener() {
									
									@Override
									public void onStartInstall(File result) {
										// Kept so that onResume opens the installer again each
										// time the user comes back.
										appFile=result;
									}
								});
				        	}
						}
					}
					
				}
				updata=false;
			}else if(upload){
				// A successful upload fills the views the same way as the adddata branch, then
				// shows a success toast.
				if(update==1){
					if(webLogin!=null){
						if(webLogin.getCode()==0){
							loginUser=webLogin.getDatas();
							userid=loginUser.getMemcard();
							if(loginUser.getMembertype()==1){
								addv.setVisibility(View.GONE);
								isv.setVisibility(View.VISIBLE);
							}else{
								addv.setVisibility(View.VISIBLE);
								isv.setVisibility(View.GONE);
							}
							login.setVisibility(View.VISIBLE);
							integral.setText(String.valueOf(loginUser.getScore()));
							login.setText(loginUser.getNickname());
							CustomApp.IMAGE_CACHE_PHOTO.get(loginUser.getPhoto(), hand);
							CustomApp.app.loginUser=loginUser;
							CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.mycenter_modhand_success);
						}else {
							CustomApp.app.customToast(Gravity.CENTER, 1000, webLogin.getErrorMsg());
						}
						
					}else {
						CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
					}
				}else if(update==2){
					if(webUpdateInfo!=null){
						CustomApp.app.customToast(Gravity.CENTER, 1000, webUpdateInfo.getErrorMsg());
					}else {
						CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
					}
					
				}
				upload=false;
			}else if(adddata){
				// Views change only when the sync returned code 0; for example, Membertype 1 hides
				// addv and shows the V badge.
				if(loginstatu){
					if(webLogin!=null){
						if(webLogin.getCode()==0){
							loginUser=webLogin.getDatas();
							userid=loginUser.getMemcard();
							if(loginUser.getMembertype()==1){
								addv.setVisibility(View.GONE);
								isv.setVisibility(View.VISIBLE);
							}else{
								addv.setVisibility(View.VISIBLE);
								isv.setVisibility(View.GONE);
							}
							login.setVisibility(View.VISIBLE);

								integral.setText(String.valueOf(loginUser.getScore()));
								login.setText(loginUser.getNickname());
								CustomApp.IMAGE_CACHE_PHOTO.get(loginUser.getPhoto(), hand);
								CustomApp.app.loginUser=loginUser;
							
						}else {
							CustomApp.app.customToast(Gravity.CENTER, 1000, webLogin.getErrorMsg());
						}
						
					}else {
						CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
					}
				}
				adddata=false;
			}
			return true;
		}

		@Override
		public boolean TaskMain() {
			// If UtilMethod.detect fails, no request is made and the result fields keep their
			// previous values.
			if(UtilMethod.detect(MyCenterActivity.this)){
				if(updata){
					String appversion=getVersion(MyCenterActivity.this);
					// Sends the installed versionName, from getVersion, to the version-check
					// service.
					appVersionResult=CustomApp.app.readInterface.checkAppVersion(appversion);
				}else if(upload){
					// Uploads the saved PNG path for Memcard. Only on code 0 does it sync the
					// profile again and register it with readInterface.
					webUpdateInfo=CustomApp.app.webConnUtil.headphotoMethod(Memcard, photopath);
					if(webUpdateInfo!=null&&webUpdateInfo.getCode()==0){
							update=1;
							webLogin = CustomApp.app.webConnUtil.synsinfoMethod(Memcard);
							if (webLogin != null) {
								if (webLogin.getCode() == 0) {
									loginUser=webLogin.getDatas();
									CustomApp.app.loginUser=loginUser;
									RegisUser registerUser = CustomApp.app.readInterface
											.regisUser(CustomApp.app.getLoginMemcard(), CustomApp.app.loginUser.getNickname(), CustomApp.app.loginUser.getNickname(),
													CustomApp.app.getUserLevel(), CustomApp.app.getLoginMemcard(), CustomApp.app.loginUser.getPhoto());
									// The registration result replaces the cached one only when
									// its status is exactly "success".
									if(registerUser!=null&&registerUser.getStatus().equals("success")){
										CustomApp.app.regisUser=registerUser;
									}
								}
							}
							
					}else {
						// Set for a non-zero code and also for a null response.
						update=2;
					}
				}else if(adddata){
					webLogin = CustomApp.app.webConnUtil.synsinfoMethod(CustomApp.app.getLoginMemcard());
					if(webLogin!=null){
						if(webLogin.getCode()==0){
							loginUser=webLogin.getDatas();
							CustomApp.app.loginUser=loginUser;
							// The profile is sent to readInterface again only after a change.
							// Clearing dataChanged afterwards means each change is sent once.
							if(dataChanged){
								RegisUser registerUser = CustomApp.app.readInterface
										.regisUser(CustomApp.app.getLoginMemcard(), CustomApp.app.loginUser.getNickname(), CustomApp.app.loginUser.getNickname(),
												CustomApp.app.getUserLevel(), CustomApp.app.getLoginMemcard(), CustomApp.app.loginUser.getPhoto());
								if(registerUser!=null&&registerUser.getStatus().equals("success")){
									CustomApp.app.regisUser=registerUser;
								}
							}
							dataChanged=false;
						}else {
							CustomApp.app.customToast(Gravity.CENTER, 1000, webLogin.getErrorMsg());
						}
					}
				}
			}else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
			}
			return true;
		}
		
		
	}
	

	
	public void clearLoginData(){
		// Resets the login flag and empties the stored third-party tokens, open id and auth times
		// (0).
		CustomApp.app.pr.saveBoolean(LoginConst.IS_LOGIN, false);
		CustomApp.app.loginUser=null;
		CustomApp.app.pr.saveString(LoginConst.SINA_ACCESS_TOKEN, "");
		CustomApp.app.pr.saveString(LoginConst.TENCENT_ACCESS_TOKEN, "");
		CustomApp.app.pr.saveString(LoginConst.TENCENT_OPENID, "");
		CustomApp.app.pr.saveLong(LoginConst.TENCENT_OAUTH_TIME, 0);
		CustomApp.app.pr.saveLong(LoginConst.SINA_OAUTH_TIME, 0);
	}
	

	 
	 
	 
	 /**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	 private String getPhotoFileName() {
	        // Builds "IMG" plus the current time in yyyyMMdd_HHmmss plus ".png", so names differ
	        // from one second to the next.
	        Date date = new Date(System.currentTimeMillis());
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	        return "IMG"+dateFormat.format(date) + ".png";
	    }
	    
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        try {
	            // Gallery result: the URI is resolved to a file path, and only a bitmap file goes
	            // on to cropping.
	            if (requestCode == IMAGE_CODE && resultCode == RESULT_OK) {
	                //取出图片裁剪
	                Uri originalUri = data.getData();
	                String path = Tools.getFilePath(this, originalUri);
	                if(Tools.isBitmap(path)){
	                	 startPhotoZoom(originalUri);
	                }else {
	                	CustomApp.app.customToast(Gravity.CENTER, 0, R.string.mycenter_notgetimage);
	                }
	               
	            }

	            // Camera result: the captured file is added to the external images table by its
	            // DATA path, then cropped. The crop uses the URI returned in data when there is
	            // one, and the file URI otherwise.
	            if (requestCode == Camera_CODE && resultCode == RESULT_OK) {
	            	 	File imageFile= new File(mPhotoPath);
	                    ContentValues values = new ContentValues();
	                    values.put(MediaStore.Images.Media.DATA, imageFile.toString());
	                    values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
	                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	                    // the camera may return no data when an output file was given
	                    startPhotoZoom(data != null && data.getData() != null ? data.getData() : Uri.fromFile(imageFile));
	                    
	            }

	            // With return-data set to true, the crop result carries the bitmap in the "data"
	            // extra. It is saved as a PNG at quality 100 under PICTUREPATH and then uploaded.
	            if(requestCode== Cut_map&&resultCode== RESULT_OK){

	                Bundle extras = data != null ? data.getExtras() : null;
	                if (extras != null) {

	                    photo = extras.getParcelable("data");
	                    String mPath=CustomApp.app.PICTUREPATH + getPhotoFileName();
	                    File f = new File(mPath);
	                    // Creates the folder so that FileOutputStream can open the new file.
	                    f.getParentFile().mkdirs();
	                    FileOutputStream out = null;
	                    try{
	                        out = new FileOutputStream(f);
	                        photo.compress(Bitmap.CompressFormat.PNG,100,out);
	                        out.flush();

	                        // Closed before upload so the file on disk is complete when the task
	                        // reads photopath.
	                        out.close();
	                        upload(mPath);
	                    }catch (FileNotFoundException e)
	                    {
	                        e.printStackTrace();
	                        CustomApp.app.customToast(Gravity.CENTER, 0, R.string.mycenter_notgetimage);
	                    }
	                    catch (IOException e1){
	                        e1.printStackTrace();
	                        CustomApp.app.customToast(Gravity.CENTER, 0, R.string.mycenter_notgetimage);
	                    }
	                    finally {
	                        if (out != null) {
	                            try {
	                                out.close();
	                            } catch (IOException e2) {
	                                e2.printStackTrace();
	                            }
	                        }
	                    }
	                } else {
	                	CustomApp.app.customToast(Gravity.CENTER, 0, R.string.mycenter_notgetimage);
	                }
	            }

	        }catch (Exception e){
	            e.printStackTrace();
	        }
	    }
	 /**
	  * Records the file path and sets the upload flag before running RefeshData, because TaskMain
	  * reads both.
	  */
	 private void upload(String Path){
		 photopath=Path;
		 upload=true;
		 myPDT.Run(MyCenterActivity.this, new RefeshData(), "正在修改头像，请稍后...",false);
	 }
	 /**
	  * Sends the path to CutDrawableActivity. Its result comes back under Cut_map, so the crop
	  * branch of onActivityResult expects the "data" extra.
	  */
	 private void cutDrawable(String path){
	     if(Tools.hasText(path)){
	    	 Intent intent = new Intent(MyCenterActivity.this,CutDrawableActivity.class);
	    	 intent.putExtra("path",path);
	    	 startActivityForResult(intent, Cut_map);
	     }else{
	         CustomApp.app.customToast( Gravity.CENTER, 0, "获取照片失败");
	     }

	 }
	 
	 @Override
	protected void onResume() {
		super.onResume();
		// appFile is set only by the forced-update listener.
		if(appFile!=null)Util.openFile(appFile, MyCenterActivity.this);
			// This local userid hides the field and holds the memcard read fresh from CustomApp.
			String userid=CustomApp.app.getLoginMemcard();
			// Read again because login or logout may have happened while the screen was in the
			// background.
			loginstatu=CustomApp.app.pr.getBoolean(LoginConst.IS_LOGIN);
			if(!loginstatu){
				login.setVisibility(View.VISIBLE);
				regist.setVisibility(View.VISIBLE);
				logoutbt.setVisibility(View.GONE);
			}else {
				
				// Uses CustomApp.app.loginUser whenever the login flag is true.
				if(CustomApp.app.loginUser.getMembertype()==1){
					addv.setVisibility(View.GONE);
					isv.setVisibility(View.VISIBLE);
				}else{
					addv.setVisibility(View.VISIBLE);
					isv.setVisibility(View.GONE);
				}
				login.setText(CustomApp.app.loginUser.getNickname());
				regist.setVisibility(View.GONE);
				logoutbt.setVisibility(View.VISIBLE);
			}	
			
			
			// Loads the profile once after a login started from this screen, and only if a memcard
			// is now stored.
			if(needgetdata){
				if(!UtilMethod.isNull(userid)){
					adddata=true;
					myPDT.Run(this, new RefeshData(),R.string.is_loading);
					needgetdata=false;
				}
			}
			
			if(isvip){
				addv.setVisibility(View.GONE);
				isv.setVisibility(View.VISIBLE);
				isvip=false;
			}

			// Another screen changed the profile; TaskMain will reload it and send it to
			// readInterface again.
			if (dataChanged) {
				adddata=true;
				myPDT.Run(this, new RefeshData(),R.string.is_loading);
			}
			
			}
	
    /**
     * 得到版本号
     */
    public static String getVersion(Context context) {
    	// Returns versionName from PackageManager; if anything fails, it returns a fixed text
    	// saying the version could not be read.
    	String version;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version="没有获取到版本号";
		}
		return version;
    }

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Logout clears local login data, the share library's tokens and times, and the app's
		// cached users and download list, then opens login.
		clearLoginData();
		try {
			// Getting the share library's preferences can throw ExceptionInInitializerError; the
			// catch covers it, so logout continues without clearing those values.
			SharedPreferences.Editor editor = Singleton.getPr(MyCenterActivity.this).edit();
			if(editor!=null){
				editor.putLong(LibShareConst.TENCENT_OAUTH_SECCEESS_TIME, 0).commit();
				editor.putLong(LibShareConst.SINA_OAUTH_SECCEESS_TIME, 0).commit();
				editor.putString(LibShareConst.SINA_ACCESSTOKEN, "").commit();
				editor.putString(LibShareConst.TENCENT_ACCESSTOKEN, "").commit();
				editor.putString(LibShareConst.TENCENT_OPENID, "").commit();
			}
		} catch (ExceptionInInitializerError ex) {
			ex.printStackTrace();
		}
		CustomApp.app.regisUser=null;
		CustomApp.app.loginUser=null;
		CustomApp.app.downIng.clear();
		CustomApp.app.customToast(Gravity.CENTER, 0, "账号成功登出");
		// Closes the tab host as well, so the old main screen is not left below LoginActivity.
		ReadMainActivity.tabActivity.finish();
		startActivity(new Intent(MyCenterActivity.this,LoginActivity.class));
		finish();
		
	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
	private void setImage(Uri mImageCaptureUri) {
		ContentResolver cr = getContentResolver();
		// Looks up the image's file path and orientation columns from the content URI.
		Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);// 根据Uri从数据库中找		
		if (cursor != null) {
			// The cursor must be moved to the first row before any column can be read.
			cursor.moveToFirst();// 必须要调用此方法，否则会出现问题
			String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));// 获得用户选择的图片的路径
			String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));// 获得图片的方向
			cursor.close();
			if (filePath != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				int angle = 0;
				if (orientation != null && !"".equals(orientation)) {
					// The orientation is parsed as degrees; an empty or null value counts as 0,
					// and then no rotation is done.
					angle = Integer.parseInt(orientation);
				}
				if (angle != 0) {
					Matrix m = new Matrix();
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					m.setRotate(angle);
					Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
				}
				// Cropping is always done on mPhotoPath, the camera file, not on filePath from the
				// query.
				cutDrawable(mPhotoPath);
			}
		}
	}
	 public void startPhotoZoom(Uri uri) {
		 // Sends a system crop request for a square (aspect 1:1) that is scaled to 256x256. The
		 // bitmap comes back in the extras under Cut_map because return-data is true.
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri, IMAGE_TYPE);
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1);
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 256);
		 intent.putExtra("outputY", 256);
		 intent.putExtra("return-data", true);
		 startActivityForResult(intent, Cut_map);
		}
	 
	 
}
