/*
 * Collects shipping details for a paper-book order covering every cart entry, then places the
 * order in one of two ways. Both alipay and remittance check the same fields in the same order
 * before running a RefeshData task through myPDT. In type 1, the task reports the order and starts
 * a Pay; when MyHandler gets code 9000, it runs a type 0 task that marks the order paid, using the
 * ofid saved from the first reply. In type 2, the task reports the order and opens
 * RemittanceActivity. onActivityResult takes the chosen address and, once a remittance finishes,
 * moves on to MyShopActivity.
 */
package com.pelmevo.yiqidu.Pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrderFormResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.ShoppingCartResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Form state lives across calls. tag is "1" when an invoice is wanted. address mirrors the last
 * address picked and is sent back to AddressActivity. orderno and ofid are set only after a type 1
 * order succeeds, so the type 0 paid update depends on that earlier call.
 */
public class DistributionInfoActivity extends BaseActivity {
	/**地址选择请求码*/
	public static int DistributionInfoCode = 9999;
	/**汇款请求码及结果码*/
	public static int CODE = 776;
	/**地址tv*/
	private TextView textAddress;
	/**姓名et*/
	private EditText editName;
	/**联系方式et*/
	private EditText editPhone;
	/**发票*/
	private EditText editInvoice;
	/**自定义等待框*/
	private ThreadWithProgressDialog myPDT;
	/**发票选择标识位*/
	private String tag = "0";
	/**地址*/
	private String address = "";
	/**订单号*/
	private String orderno;
	/**订单id*/
	private String ofid;
	/**购物车列表*/
	private List<ShoppingCartResult.ShoppingCart> results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init hands the layout to setContentXml before initView looks up its views by id, so this
		// order must be kept.
		init();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		textAddress = (TextView) findViewById(R.id.TV_DistributionInfoAddress);
		editName = (EditText) findViewById(R.id.Edit_DistributionInfoName);
		editPhone = (EditText) findViewById(R.id.Edit_DistributionInfoPhone);
		editInvoice = (EditText) findViewById(R.id.Edit_DistributionInfoInvoice);
		// The phone is prefilled with the logged-in user's mobile; it stays editable and is
		// checked again on submit.
		editPhone.setText(CustomApp.app.loginUser.getMobile());
		// 说明可点击富文本
		TextView mClickableText = (TextView) findViewById(R.id.TV_DistributionInfo);
		mClickableText.setText(getClickableSpan(mClickableText));
		// LinkMovementMethod is what lets the ClickableSpan inside the text receive taps.
		mClickableText.setMovementMethod(LinkMovementMethod.getInstance());
		// 输入限制
		editName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		// The phone is capped at 11 characters, the longest length that remittance and alipay
		// accept.
		editPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		editInvoice.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		// The invoice box starts locked and grey to match tag "0"; select unlocks it.
		editInvoice.setFocusable(false);
		editInvoice.setFocusableInTouchMode(false);
		editInvoice.setTextColor(0xffa7a7a7);
	}
	
	private void init() {
		myPDT = new ThreadWithProgressDialog();
		// The app-wide cart list is read once here; each entry becomes one order line in
		// RefeshData.TaskMain.
		results = CustomApp.app.results;
		// 配置导航栏
		setTitleText("配送信息");
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		getLeftTopTv().setTextSize(0);
		// 配置内容部分
		setContentXml(R.layout.distributioninfo);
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
				startActivity(new Intent(DistributionInfoActivity.this, FeedbackActivity.class));
			}
		};
		// The last 4 characters of the layout text become an orange link to FeedbackActivity. For
		// a 20-character text the span covers 16 to 20, so the text must be at least 4 characters
		// long.
		SpannableString spanableInfo = new SpannableString(textView.getText());
		// 得到字符串长度
		int end = spanableInfo.length();
		// 点击部分
		spanableInfo.setSpan(new Clickable(l), end-4, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		// 颜色
		spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_c)), end-4, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	
	/**
	 * 收货地址
	 * @param v
	 */
	public void shippingAddress(View v){
		Intent intent = new Intent(this, AddressActivity.class);
		// The current address is passed in so AddressActivity can show it; the reply comes back to
		// onActivityResult under DistributionInfoCode.
		intent.putExtra(Info.ADDRESS, address);
		// With FLAG_ACTIVITY_CLEAR_TOP, an AddressActivity already in the task is brought to the
		// top and the activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, DistributionInfoCode);
	}
	
	/**
	 * 汇款
	 * @param v
	 */
	public void remittance(View v){
		// The check reads the shown text, not the address field; onActivityResult keeps the two in
		// step.
		String address = textAddress.getText().toString();
		String name = editName.getText().toString();
		String phone = editPhone.getText().toString();
		String invoice = editInvoice.getText().toString();
		// Checks run in order: name, phone present, phone length, address, then invoice. The first
		// failure shows its toast and nothing is sent.
		if (Tools.hasText(name)){
			if (phone.length() != 0) {
				// Only lengths 7 and 11 pass; for example, an 8-character phone gets the "enter a
				// correct contact" toast.
				if (phone.length() == 7 || phone.length() == 11) {
					if (Tools.hasText(address)) {
						if (tag.equals("1")) {
							if (Tools.hasText(invoice)) {
								// Type 2 makes RefeshData report a remittance order and then open
								// RemittanceActivity instead of paying.
								myPDT.Run(this, new RefeshData(address, name, phone, invoice, 2), R.string.is_loading);
							}else {
								CustomApp.app.customToast(Gravity.CENTER,
										1000, "请输入邮寄发票");
							}
						}else {
							// With tag "0", whatever text the locked invoice box holds is still
							// sent.
							myPDT.Run(this, new RefeshData(address, name, phone, invoice, 2), R.string.is_loading);
						}
					}else {
						CustomApp.app.customToast(Gravity.CENTER,
								1000, "请选择收货地址");
					}
				}else {
					CustomApp.app.customToast(Gravity.CENTER,
							1000, "请输入正确的联系方式");
				}
			}else {
				CustomApp.app.customToast(Gravity.CENTER,
						1000, "请输入联系方式");
			}
		}else {
			CustomApp.app.customToast(Gravity.CENTER,
					1000, "请输入姓名");
		}
	}

	/**
	 * 支付宝支付
	 * @param v
	 */
	public void alipay(View v){
		String address = textAddress.getText().toString();
		String name = editName.getText().toString();
		String phone = editPhone.getText().toString();
		String invoice = editInvoice.getText().toString();
		// 是否输入姓名
		if (Tools.hasText(name)){
			// 是否输入联系方式
			if (phone.length() != 0) {
				// 联系方式长度是否为7位或11位
				if (phone.length() == 7 || phone.length() == 11) {
					// 是否选择了地址
					if (Tools.hasText(address)) {
						// 是否选择发票
						if (tag.equals("1")) {
							// 是否输入发票内容
							if (Tools.hasText(invoice)) {
								// The four-argument constructor keeps the default type 1, the
								// online payment path.
								myPDT.Run(this, new RefeshData(address, name, phone, invoice), R.string.is_loading);
							}else {
								CustomApp.app.customToast(Gravity.CENTER,
										1000, "请输入邮寄发票");
							}
						}else {
							myPDT.Run(this, new RefeshData(address, name, phone, invoice), R.string.is_loading);
						}
					}else {
						CustomApp.app.customToast(Gravity.CENTER,
								1000, "请选择收货地址");
					}
				}else {
					CustomApp.app.customToast(Gravity.CENTER,
							1000, "请输入正确的联系方式");
				}
			}else {
				CustomApp.app.customToast(Gravity.CENTER,
						1000, "请输入联系方式");
			}
		}else {
			CustomApp.app.customToast(Gravity.CENTER,
					1000, "请输入姓名");
		}
	}
	
	/**
	 * 发票选择
	 * @param v
	 */
	public void select(View v){
		// 获取tag值
		tag = v.getTag().toString();
		// 改变状态
		if (tag.equals("0")) {
			// The view's tag drives the toggle. "0" flips to "1" and unlocks the invoice box; any
			// other value flips back to "0". The new value is written back to the view so the next
			// tap reads it.
			tag = "1";
			// 设值背景
			v.setBackgroundResource(R.drawable.select);
			// 设置可编辑
			editInvoice.setFocusable(true);
			editInvoice.setFocusableInTouchMode(true);
			// Focus moves straight into the now-editable invoice box.
			editInvoice.requestFocus();
			editInvoice.setTextColor(Color.BLACK);
		}else {
			tag = "0";
			// 设值背景
			v.setBackgroundResource(R.drawable.no_select);
			// 设置不可编辑
			editInvoice.setFocusable(false);
			editInvoice.setFocusableInTouchMode(false);
			// Locking the box keeps any typed invoice text in place.
			editInvoice.setTextColor(0xffa7a7a7);
		}
		// 重设tag
		v.setTag(tag);
	}
	
	/**
	 * Forwards ClickableSpan.onClick to the wrapped listener, so a plain OnClickListener can act
	 * as a span; the View passed in is the tapped TextView.
	 */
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies from the address picker with result code AddressActivity.Address are
		// handled. Type 0 carries a new address; any other type clears it, so the next order check
		// asks for an address again.
		if (requestCode == DistributionInfoCode && AddressActivity.Address == resultCode) {
			// 标识位
			int type = data.getIntExtra("type", 0);
			if (type == 0) {
				address = data.getStringExtra(Info.ADDRESS);
				// 设置地址
				textAddress.setText(address);
			}else {
				address = "";
				textAddress.setText("");
			}
		}
		// A result of RemittanceActivity.CODE means the remittance finished, so this screen goes
		// to the order list, finishes, and calls CustomApp.finishActivity.
		if (requestCode == CODE && resultCode == RemittanceActivity.CODE) {
			// 跳转到订单
			startActivity(new Intent(this, MyShopActivity.class));
			finish();
			CustomApp.finishActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the soft keyboard is hidden when Tools.isShouldHideInput returns
		// true for the focused view and this event. The event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (Tools.isShouldHideInput(v, ev)) {
				Tools.hideSoftInput(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Handed to Pay in OnTaskDone. handleMessage reads msg.what as the outcome code and msg.obj as
	 * the string wrapped in Result.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			// 9000 is the only code handled as success; it starts a type 0 task that updates the
			// order by ofid.
			case 9000:
				Toast.makeText(DistributionInfoActivity.this,
						"支付成功", Toast.LENGTH_SHORT).show();
				myPDT.Run(DistributionInfoActivity.this,
						new RefeshData(0),
						getString(R.string.is_loading),false);
				break;
			default:
				// For any other code, Result's text is shown, or, if that is empty, the text
				// getCode gives for msg.what. The screen then closes.
				if (!result.getResult().equals("")) {
					Toast.makeText(DistributionInfoActivity.this,
							result.getResult(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(DistributionInfoActivity.this,
							result.getCode(msg.what+""), Toast.LENGTH_SHORT)
							.show();
				}
				finish();
				CustomApp.finishActivity();
				break;
			}
		}

	}
	
	
	/**
	 * 异步任务
	 */
	class RefeshData implements ThreadWithProgressDialogTask {
		private OrderFormResult formResult;
		private OrdersFormResult.OrdersFrom from;
		/**支付后更新订单状态的结果*/
		private ReadingInterface.ReturnValue returnValue;
		/**
		 * type selects the job: 1 (the default) is order plus online payment, 2 is a remittance
		 * order, and 0 marks the order paid after a payment success.
		 */
		private int type = 1;
		/**地址*/
		String address;
		/**姓名*/
		String name;
		/**联系方式*/
		String phone;
		/**发票内容*/
		String invoice;
		
		/**
		 * Used after a payment success; the form fields stay null because the type 0 job needs
		 * only ofid.
		 */
		public RefeshData(int type) {
			this.type = type;
		}
		
		public RefeshData(String address, String name,
				String phone, String invoice) {
			this.address = address;
			this.name = name;
			this.phone = phone;
			this.invoice = invoice;
		}
		
		public RefeshData(String address, String name,
				String phone, String invoice, int type) {
			this.address = address;
			this.name = name;
			this.phone = phone;
			this.invoice = invoice;
			this.type = type;
		}

		@Override
		public boolean TaskMain() {
			// TaskMain stores the server replies in fields, and OnTaskDone reads them afterwards.
			if (type == 1 || type == 2) {
				List<OrdersFormBookInfo> orderform = new ArrayList<OrdersFormBookInfo>();
				for (ShoppingCartResult.ShoppingCart cart : results) {
					OrdersFormBookInfo bookInfo = new OrdersFormBookInfo();
					BooksResult.Book book = cart.getBookinfo();
					bookInfo.setBid(book.getBid());
					// Each cart line is ordered with or_type 2 and its own count.
					bookInfo.setOr_type(2);
					bookInfo.setOr_count(cart.getOr_count());
					orderform.add(bookInfo);
				}
				// type goes out as the string "1" or "2", together with the invoice flag tag and
				// the invoice text.
				formResult = CustomApp.app.readInterface.reportOrdersForm(CustomApp.app.getLoginMemcard(),
						CustomApp.app.getLoginToken(), type+"", name, phone, address, tag, invoice, orderform);
			}else if(type == 0){
				// Calls scoreMethod with SCORE_BUY_PAPER, then updates the order using the ofid
				// saved by the type 1 task.
				CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(), ConnectionParamsUtil.SCORE_BUY_PAPER);
				returnValue = CustomApp.app.readInterface.updateOrdersFormByID(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(), ofid);
			}
			// Always returns true; a missing or failed reply is handled in OnTaskDone.
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			if (type == 1 || type == 2) {
				// If formResult fails Tools.hasValue, the task ends with no toast and no
				// navigation.
				if (Tools.hasValue(formResult)) {
					if (Info.isStatus(formResult.getStatus())) {
						if (type == 1) {
							from = formResult.getResults();
							orderno = from.getOrderno();
							// The saved ofid is what the later type 0 task updates.
							ofid = from.getOfid();
							OrdersFormBookInfo bookInfo = from.getOrderform_info().get(0);
							String name;
							// The payment is named after the first book. With 3 lines whose first
							// is X, the title is 《X》等...; with one line it is just X.
							if (from.getOrderform_info().size() > 1) {
								name = "《" + bookInfo.getBname() + "》"+"等...";
							} else {
								name = bookInfo.getBname();
							}
							// Pay gets the server's order number and total, not a locally summed
							// price.
							Pay pay = new Pay(from.getOrderno(),
									name,
									from.getOr_total(), DistributionInfoActivity.this, new MyHandler());
							pay.Go();
						}else {
							Intent intent = new Intent(DistributionInfoActivity.this, RemittanceActivity.class);
							// The reply arrives in onActivityResult under CODE.
							startActivityForResult(intent, CODE);
						}
					}else {
						CustomApp.app.customToast(Gravity.CENTER,
								1000, formResult.getError());
						// On a non-success status, the server error is shown and the screen closes
						// with result code CODE.
						setResult(CODE);
						finish();
					}
				}
			}else if (type == 0) {
				// 订单状态未能改为已支付时提示，订单页显示服务器上的状态
				if (returnValue == null || !Info.isStatus(returnValue.getStatus())) {
					// A null returnValue means no reply, so the generic request_fail string is
					// shown; in either case the user is taken to MyShopActivity.
					CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue != null ? returnValue.getError() : getString(R.string.request_fail));
				}
				startActivity(new Intent(DistributionInfoActivity.this, MyShopActivity.class));
				finish();
				CustomApp.finishActivity();
			}
			return true;
		}
	}
	
}
