/*
 * Shows a grid dialog of six share targets and routes the tapped one to a sharing path.
 * buildDialog fills a GridView through GridViewAdapter with this object as the Position listener,
 * so onChosen receives the tapped index. The index picks WeChat through ShareSDK, a Weibo screen
 * through SinaShareActivity, or OtherShareBiz for message and email. WeChat outcomes reach the
 * caller through the Handler as 10001 with the type in arg1, 10002 on cancel and 10003 on error.
 * buildDialog must run before onChosen, since onChosen dismisses the dialog it creates.
 */
package com.library.libthirdshare.enter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.library.libthirdshare.R;
import com.library.libthirdshare.adapter.GridViewAdapter;
import com.library.libthirdshare.service.OtherShareBiz;
import com.library.libthirdshare.service.Position;
import com.library.libthirdshare.util.LibShareConst;
import com.library.libthirdshare.util.Singleton;
import com.library.libthirdshare.util.Utils;
import com.library.libthirdshare.view.SinaShareActivity;

import java.util.HashMap;
import java.util.List;

public class BuildShareDialog extends Activity implements Position{
	/**
	 * These are grid positions and must match the order of imageNames and imageIds; MESSAGE is 4
	 * and EMAIL is 5 because the message icon comes before the email icon.
	 */
	private final int WXQUAN = 0;
	private final int WXFRIEND = 1;
	private final int SINA = 2;
	private final int TENCENT = 3;
	private final int EMAIL = 5;
	private final int MESSAGE = 4; 
	private Context context;
	private Handler handler;
	private AlertDialog dialog;
	private GridView gridView;
	
	private String text;
	private String title;
	private String url;
	private String imagePath;
	
	private String[] imageNames = { "微信朋友圈", "微信好友", "新浪微博", "腾讯微博", "短信", "邮件" };
	private int[] imageIds = {
			R.drawable.share_weixin_quan_btn_selector,
			R.drawable.share_weixin_btn_selector, 
			R.drawable.share_sina_btn_selector,
			R.drawable.share_tencent_btn_selector,
			R.drawable.share_message_btn_selector,
			R.drawable.share_email_btn_selector};
	/**
	 * Static, so each new instance overwrites the listener seen by all instances.
	 */
	public static OnChooseFinish chooseFinish;

	public BuildShareDialog(Context context, Activity activity,
			String text, String title, String url, String imagePath,
			OnChooseFinish chooseFinish, Handler handler) {
		this.context = context;
		this.text = text;
		this.title = title;
		this.url = url;
		this.imagePath = imagePath;
		BuildShareDialog.chooseFinish = chooseFinish;
		this.handler = handler;
	}

	public void buildDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.alertdialog_gridview, null);
		gridView = (GridView) view.findViewById(R.id.gv_share_image);
		gridView.setAdapter(new GridViewAdapter(context, imageNames, imageIds,this));
		// Only the GridView is given to the builder; touches outside do not close the dialog, and
		// each handled choice in onChosen dismisses it.
		dialog = new AlertDialog.Builder(context).setView(gridView).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(context.getResources().getString(R.string.share_to));
		dialog.show();
		
	}
	
	public interface OnChooseFinish {
		public void onChoosed(int choice);
	}
	
	/**
	 * type 0 shares to WeChat friends with the plain title; any other value shares to Moments with
	 * the title formatted into wx_share_text. Installation is checked by scanning installed apps
	 * for the com.tencent.mm package; without it only a toast is shown and no Handler message is
	 * sent.
	 */
	public void weixinShare(final int type) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);
		boolean isInstallWeixin = false;
		for(ApplicationInfo info : applicationInfos) {
			if ("com.tencent.mm".equals(info.packageName)) {
				isInstallWeixin = true;
			}
		}
		if (isInstallWeixin) {
			Platform.ShareParams sp = new SinaWeibo.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform plat;
			if (type == 0) {
				System.out.println("分享至微信朋友");
				sp.setTitle(title);  //标题     
				plat = ShareSDK.getPlatform (Wechat.NAME);
			} else {
				System.out.println("分享至微信圈");
				String wxsharetext = String.format(context.getText(R.string.wx_share_text).toString(), title);
				sp.setTitle(wxsharetext);  //标题     
				plat = ShareSDK.getPlatform (WechatMoments.NAME);
			}
			sp.setText     (text);      //文本
			sp.setUrl(url);   //链接
			sp.setImagePath(imagePath);  //图片路径   
					
	        // 设置分享事件回调
	        plat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					handler.sendEmptyMessage(10003);
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					Message msg = handler.obtainMessage();
					msg.arg1 = type;
					msg.what = 10001;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					handler.sendEmptyMessage(10002);
				}
			});
	        // 执行图文分享
	        plat.share(sp);
		} else {
			Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_LONG).show();
		}
	}
	
	//调用新浪分享
	public void sinaShare() {
		// Both Weibo paths open SinaShareActivity with the same extras; only sharetype differs, 0
		// here and 1 in tencentShare.
		Intent i = new Intent(context, SinaShareActivity.class);
		i.putExtra(LibShareConst.SHARE_DEFAULT_TEXT, text);
		i.putExtra(LibShareConst.TRANSMIT_URL, url);
		i.putExtra(LibShareConst.TRANSMIT_IMAGE_PATH, imagePath);
		i.putExtra("sharetype", 0);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	//调用腾讯分享
	public void tencentShare() {
		Intent i = new Intent(context, SinaShareActivity.class);
		i.putExtra(LibShareConst.SHARE_DEFAULT_TEXT, text);
		i.putExtra(LibShareConst.TRANSMIT_URL, url);
		i.putExtra(LibShareConst.TRANSMIT_IMAGE_PATH, imagePath);
		i.putExtra("sharetype", 1);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing ret defaults to 10003, so an activity that returns without it is reported as
		// an error.
		int ret = data.getIntExtra("ret", 10003);
		handler.sendEmptyMessage(ret);
	};
	
	@Override
	public void onChosen(int position) {
		// When Utils.detect returns false, no target is handled and the dialog stays open behind a
		// network_not_useful toast.
		if (Utils.detect(context)) {
			switch (position) {
			case WXQUAN:
				// Position 0 stores the timeline type, then calls weixinShare(1), which sends to
				// Moments; position 1 stores the friend type and calls weixinShare(0), the friends
				// path. The preference is committed before the share starts.
				Singleton.getPr(context).edit().putString(LibShareConst.WEIXIN_SHARE_TYPE, LibShareConst.WEIXIN_SHARE_TYPE_OF_TIMELINE).commit();
				weixinShare(WXFRIEND);
				dialog.dismiss();
				break;
			case WXFRIEND:
				Singleton.getPr(context).edit().putString(LibShareConst.WEIXIN_SHARE_TYPE, LibShareConst.WEIXIN_SHARE_TYPE_OF_FRIEND).commit();
				weixinShare(WXQUAN);
				dialog.dismiss();
				break;
			case SINA:
				// The chosen Weibo type is saved under WEIBO_TYPE before the share screen opens.
				Singleton.getPr(context).edit().putString(LibShareConst.WEIBO_TYPE, LibShareConst.WEIBO_TYPE_OF_SINA).commit();
				sinaShare();
				dialog.dismiss();
				break;
			case TENCENT:
				Singleton.getPr(context).edit().putString(LibShareConst.WEIBO_TYPE, LibShareConst.WEIBO_TYPE_OF_TENCENT).commit();
				tencentShare();
				dialog.dismiss();
				break;
			case MESSAGE:
				// Message and email shares dismiss the dialog without writing a preference.
				OtherShareBiz.shareByMessage(text, context);
				dialog.dismiss();
				break;
			case EMAIL:
				OtherShareBiz.shareByEmail(title, text, context);
				dialog.dismiss();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.network_not_useful), Toast.LENGTH_LONG).show();
		}
	}
}
