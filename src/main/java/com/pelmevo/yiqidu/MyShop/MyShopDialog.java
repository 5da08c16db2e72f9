/*
 * A dialog-styled screen for changing an order's invoice settings. The edit field starts with the
 * content extra, and a toggle image sets type to 0 or 1, starting at 1 when the statu extra is
 * "1". Confirming with non-empty trimmed text runs updateOrdersForm on a worker through
 * ThreadWithProgressDialog, using the userid, token and id extras. On a success status it shows a
 * toast, sends what 4 to MyShopActivity.handler with type in arg1 and the text in obj, and closes;
 * any other status shows the returned error as a toast.
 */
package com.pelmevo.yiqidu.MyShop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;

public class MyShopDialog extends Activity {
	private Button donebt,cancelbt;
	private RelativeLayout done_rl,cancel_rl;
	private EditText contentet;
	private ReadingInterface.ReturnValue returnValue;
	private String content;
	private int type;
	private ImageView titleimage;
	private ThreadWithProgressDialog myPDT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myshop_dialog);
		
		Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		WindowManager.LayoutParams p = this.getWindow().getAttributes(); //获取对话框当前的参数值
		// Sets the window's layout attributes to 95% of the screen width and 30% of its height,
		// truncated to whole pixels.
		p.width = (int) (d.getWidth() * 0.95); //宽度设置为屏幕的0.95
		p.height = (int) (d.getHeight()*0.3);
		init();
		addlistener();
		myPDT = new ThreadWithProgressDialog();
	}


	private void init() {
		type=0;
		titleimage=(ImageView)findViewById(R.id.myshop_dialog_image);
		contentet=(EditText) findViewById(R.id.myshop_dialog_invoice_et);
		donebt=(Button) findViewById(R.id.myshop_dialog_done_bt);	
		cancelbt=(Button) findViewById(R.id.myshop_dialog_cancel_bt);
		
		done_rl=(RelativeLayout) findViewById(R.id.myshop_dialog_done_rl);	
		cancel_rl=(RelativeLayout) findViewById(R.id.myshop_dialog_cancel_rl);		
		// Only the exact string "1" starts with the checked image and type 1; any other value, or
		// none, leaves type at 0.
		String statu=getIntent().getStringExtra("statu");
		if("1".equals(statu))
		{
			titleimage.setBackgroundResource(R.drawable.duigou);
			type=1;
		}
			
		String content=getIntent().getStringExtra("content");
		// The content extra must be present, since it is trimmed just below to place the cursor.
		contentet.setText(content);
		//设置光标位置
		contentet.setSelection(content.trim().length());
		//设置可输入最大字数
		contentet.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50)});
	}
	

	private void addlistener() {
		// Overwritten with the edit field's trimmed text on each confirm click, before any update
		// runs.
		content=cancelbt.getText().toString().trim();
		done_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			//确定		
			   content=contentet.getText().toString().trim();
			   // The update runs only when the trimmed text is not empty.
			   if(Tools.hasText(content))
			   {
				myPDT.Run(MyShopDialog.this, new RefeshData(), R.string.is_loading);			   
			  }
			}
		});
		
		cancel_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			//取消					
				MyShopDialog.this.finish();
			}
		});
		
		titleimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips type between 0 and 1 and swaps the image to match; this is the value sent
				// as the update's type.
				if(type == 0)
				{
					type=1;
					titleimage.setBackgroundResource(R.drawable.duigou);
				}else if(type == 1)
				{
					type=0;
					titleimage.setBackgroundResource(R.drawable.inbookshelf_img);
				}
			}
		});
	}
	public void startThread(ThreadWithProgressDialog threadWithProgressDialog,Context context,ThreadWithProgressDialogTask refeshData) {
		threadWithProgressDialog.Run(context,refeshData,getString(R.string.is_loading),false);		
	}
	
	class RefeshData implements ThreadWithProgressDialogTask{
		@Override
		public boolean OnTaskDismissed() {
			return false;
		}
		@Override
		public boolean OnTaskDone() {
			// A null result, which remains when TaskMain found no network before any call, ends
			// with no toast and leaves the dialog open.
			if(returnValue!=null)
			{
				if("success".equals(returnValue.getStatus()))
				{
					CustomApp.app.customToast(Gravity.CENTER, 1000, "修改成功");	
					Message msg = MyShopActivity.handler.obtainMessage();
					msg.what=4;
					msg.arg1=type;
					msg.obj=content;
					MyShopActivity.handler.sendMessage(msg);
					MyShopDialog.this.finish();
				}else
				CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue.getError());
			}
			return true;
		}
		@Override
		public boolean TaskMain() {
			// The update call runs only when a network is detected; type is sent as its decimal
			// string, "0" or "1".
			if(UtilMethod.detect(MyShopDialog.this)){			
				String userid=getIntent().getStringExtra("userid");
				String token=getIntent().getStringExtra("token");
				String id=getIntent().getStringExtra("id");
				returnValue = CustomApp.app.readInterface.updateOrdersForm(userid,token,String.valueOf(type),content,id);
			}else{
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);		
			}
			return true;
		}
	}
}
