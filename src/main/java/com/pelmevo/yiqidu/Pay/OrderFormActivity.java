/*
 * Shows one book, passed in as the "Book" extra, and buys its electronic edition online.
 * onClickEPayment runs a default RefeshData (type 0) through myPDT, which reports a one-line order
 * and hands the server's order number and total to Pay. MyHandler receives the outcome and, on
 * code 9000, runs a type 1 task that updates the order by the ofid kept from the first reply. That
 * last step opens MyShopActivity, sets BookDetailsActivity.needRefreshList and returns
 * ORDERFORMCODE to the caller.
 */
package com.pelmevo.yiqidu.Pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.alipay.android.app.lib.Pay;
import com.alipay.android.app.lib.Result;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.Feedback.FeedbackActivity;
import com.pelmevo.yiqidu.MyShop.MyShopActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrderFormResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单界面
 */
public class OrderFormActivity extends BaseActivity{
	/**图片标题*/
	private ImageView imgTtitle;
	/**标题*/
	private TextView textTitle;
	/**主编*/
	private TextView textEditor;
	/**金额*/
	private TextView textPricel;
	/**自定义等待框*/
	private ThreadWithProgressDialog myPDT;
	/**订单结果码*/
	public static int ORDERFORMCODE = 887;
	/**书类*/
	private BooksResult.Book book;
	// 接收订单编号
	private String orderno;
	// 订单id
	private String ofid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initId();
		// setInfo needs both the book read in init and the views found in initId, so it runs last.
		setInfo(book);
	}

	/**
	 * 设置信息
	 * @param book
	 */
	private void setInfo(BooksResult.Book book) {
		// The cover is loaded into imgTtitle through IMAGE_CACHE, keyed by the book's page
		// address.
		CustomApp.IMAGE_CACHE.get("http://images.example/" + book.getBpage_address(), imgTtitle);
		textTitle.setText(book.getBname());
		textEditor.setText("主编:  "+book.getAuthor());
		// The shown price is type 1, the electronic price for the user's level; payment itself
		// uses the server's total.
		textPricel.setText("￥"+Info.getMoney(book, 1));
	}

	private void init() {
		// 配置导航栏
		setTitleText("订单详情");
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		getLeftTopTv().setTextSize(0);
		// 配置内容部分
		setContentXml(R.layout.orderform);
		//接收对象
		book = (BooksResult.Book) getIntent().getSerializableExtra("Book");
		// The dialog runner is created here, before onClickEPayment or MyHandler can use it.
		myPDT = new ThreadWithProgressDialog();
	}
	
	/**
	 * 初始化id
	 */
	private void initId() {
		imgTtitle = (ImageView) findViewById(R.id.Img_OrderFormTitle);
		textTitle = (TextView) findViewById(R.id.TV_OrderFormTitle);
		textEditor = (TextView) findViewById(R.id.TV_OrderFormEditor);
		textPricel = (TextView) findViewById(R.id.TV_OrderFormPricel);
		// 说明可点击富文本
		TextView mClickableText = (TextView) findViewById(R.id.TV_OrderForm);
		mClickableText.setText(getClickableSpan(mClickableText));
		mClickableText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 说明可点击富文本
	 * @param textView	显示富文本的控件
	 * @return SpannableString文本
	 */
	private SpannableString getClickableSpan(TextView textView) {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderFormActivity.this, FeedbackActivity.class));
			}
		};
		// The last 4 characters become an orange link to FeedbackActivity, so the layout text
		// needs at least 4 characters.
		SpannableString spanableInfo = new SpannableString(textView.getText());
		// 得到字符串长度
		int end = spanableInfo.length();
		// 点击部分
		spanableInfo.setSpan(new Clickable(l), end-4, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		// 颜色
		spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_c)), end-4, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	
	public void onClickEPayment(View v) {
		// Each tap reports a new order to the server before payment starts.
		myPDT.Run(this, new RefeshData(), R.string.is_loading);
	}
	
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;
		public Clickable(View.OnClickListener l) {
			mListener = l;
		}
		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}
	
	
	/**
	 * 异步任务
	 */
	class RefeshData implements ThreadWithProgressDialogTask {
		private OrderFormResult formResult;
		private OrdersFormResult.OrdersFrom results;
		// 支付后更新订单状态的结果
		private ReadingInterface.ReturnValue returnValue;
		/**
		 * Here 0 is the order-and-pay job and 1 the paid update, the reverse of
		 * DistributionInfoActivity's numbering.
		 */
		private int type = 0;
		
		public RefeshData() {
			
		}
		
		public RefeshData(int type) {
			this.type = type;
		}
		
		@Override
		public boolean TaskMain() {
			if(type == 0){
				List<OrdersFormBookInfo> orderform = new ArrayList<OrdersFormBookInfo>();
				OrdersFormBookInfo bookInfo = new OrdersFormBookInfo();
				bookInfo.setBid(book.getBid());
				// A single line for this book, with or_type 1 and count 1.
				bookInfo.setOr_type(1);
				bookInfo.setOr_count(1);
				orderform.add(bookInfo);
				// Sends type "1", empty name, phone, address and invoice, and invoice flag "0",
				// since no shipping details are collected on this screen.
				formResult = CustomApp.app.readInterface.reportOrdersForm(CustomApp.app.getLoginMemcard(),
						CustomApp.app.getLoginToken(), "1", "", "", "", "0", "", orderform);
			}else {
				// Calls scoreMethod with SCORE_BUY_ELECTRONIC, then updates the order using the
				// ofid set in the type 0 OnTaskDone.
				CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(), ConnectionParamsUtil.SCORE_BUY_ELECTRONIC);
				returnValue = CustomApp.app.readInterface.updateOrdersFormByID(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(), ofid);
			}
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			if(type == 0){
				if (Tools.hasValue(formResult)) {
					if (Info.isStatus(formResult.getStatus())) {
						results = formResult.getResults();
						orderno = results.getOrderno();
						ofid = results.getOfid();
						// Pay is titled with the book name of the first returned line.
						OrdersFormBookInfo bookInfo = results.getOrderform_info().get(0);
						Pay pay = new Pay(results.getOrderno(),
								bookInfo.getBname(),
								results.getOr_total(), OrderFormActivity.this, new MyHandler());
						pay.Go();
					}else {
						// On a non-success status, the server error is shown and this screen stays
						// open.
						CustomApp.app.customToast(Gravity.CENTER,
								1000, formResult.getError());
					}
				}
			}else {
				// 订单状态未能改为已支付时提示，订单页显示服务器上的状态
				if (returnValue == null || !Info.isStatus(returnValue.getStatus())) {
					// A null returnValue shows request_fail; the order list opens either way.
					CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue != null ? returnValue.getError() : getString(R.string.request_fail));
				}
				startActivity(new Intent(OrderFormActivity.this, MyShopActivity.class));
				BookDetailsActivity.needRefreshList = true;
				// Returns ORDERFORMCODE with an empty Intent so the caller can tell the purchase
				// went through.
				setResult(ORDERFORMCODE, new Intent());
				finish();
			}
			return true;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			// 9000 is the only code that triggers the paid update.
			case 9000:
				Toast.makeText(OrderFormActivity.this,
						"支付成功", Toast.LENGTH_SHORT).show();
				myPDT.Run(OrderFormActivity.this,
						new RefeshData(1),
						getString(R.string.is_loading),false);
				break;
			default:
				// Other codes show Result's text or, when that is empty, getCode's text for
				// msg.what. The screen stays open, so the user can tap pay again, which places a
				// new order.
				if (!result.getResult().equals("")) {
					Toast.makeText(OrderFormActivity.this,
							result.getResult(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(OrderFormActivity.this,
							result.getCode(msg.what+""), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}

	}
	
}
