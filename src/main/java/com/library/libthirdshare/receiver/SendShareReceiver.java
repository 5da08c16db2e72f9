/*
 * Receives the send-result broadcast, dismisses the progress dialog through Utils and shows a
 * success or failure toast. On success it reads the saved WEIBO_TYPE preference to report which
 * service was used to BuildShareDialog.chooseFinish, when that listener is set, and then finishes
 * the hosting activity.
 */
package com.library.libthirdshare.receiver;

import static com.library.libthirdshare.util.LibShareConst.IS_SUCCESS;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_SINA;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_TENCENT;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.library.libthirdshare.R;
import com.library.libthirdshare.enter.BuildShareDialog;
import com.library.libthirdshare.util.Singleton;
import com.library.libthirdshare.util.Utils;

public class SendShareReceiver extends BroadcastReceiver{

	private Activity activity;
	
	/**
	 * The success branch uses this activity both as the context for the preference lookup and as
	 * the screen it finishes.
	 */
	public SendShareReceiver(Activity activity){
		this.activity = activity;
	}
	
	public SendShareReceiver(){
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra counts as failure.
		boolean isSuccess = intent.getBooleanExtra(IS_SUCCESS, false);
		if(isSuccess){
			Utils.dismissDialog();
			Toast.makeText(context, context.getResources().getString(R.string.share_seccess), Toast.LENGTH_LONG).show();
			// Sina reports 3 and Tencent reports 4; any other saved type reports nothing but still
			// finishes the activity.
			String type = Singleton.getPr(activity).getString(WEIBO_TYPE, "");
			if(WEIBO_TYPE_OF_SINA.equals(type)){
				if(BuildShareDialog.chooseFinish != null){
					BuildShareDialog.chooseFinish.onChoosed(3);
				}
			}else if(WEIBO_TYPE_OF_TENCENT.equals(type)){
				if(BuildShareDialog.chooseFinish != null){
					BuildShareDialog.chooseFinish.onChoosed(4);
				}
			}
			activity.finish();
		}else{
			Utils.dismissDialog();
			Toast.makeText(context, context.getResources().getString(R.string.share_fail), Toast.LENGTH_LONG).show();
		}
	}

}
