/*
 * Shows an order form for one book passed in the launching Intent, lets the user set a quantity,
 * pick a shipping address and optionally ask for an invoice, then submits the order either for
 * Alipay payment or for remittance. Both submit buttons check the form and pass a RefeshData task
 * to myPDT; its TaskMain makes the server calls and its OnTaskDone acts on their results. A
 * successful Alipay payment comes back through MyHandler, which runs a second RefeshData that
 * marks the order paid using the ofid kept from the first call. number, price, tag and ofid are
 * shared between the activity and these tasks.
 */
package com.pelmevo.yiqidu.Pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import com.pelmevo.yiqidu.View.ShopDialog;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrderFormResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;

import java.util.ArrayList;
import java.util.List;

public class BuyBookActivity extends BaseActivity {
	private BooksResult.Book book;
	/**
	 * Unit price read from the book once in init; it never changes while the activity is open.
	 */
	private float price;
	/**
	 * Quantity. add and minus keep it within 1 to 999, but the value confirmed in ShopDialog is
	 * stored without that check.
	 */
	private int number=1;
	private ImageView imgTtitle;
	private TextView textTitle,textEditor,textNumber,textPrice,textQuantity,textAggregate,textAddress;
	private EditText editName,editPhone,editInvoice;

	private ThreadWithProgressDialog myPDT;
	private String orderno;
	private String ofid;
	/**
	 * tag is "1" when an invoice is wanted and "0" otherwise, and is sent to the server as is.
	 * address holds the last address returned by AddressActivity.
	 */
	private String tag="0",address="";
	/**
	 * One request code for both AddressActivity and RemittanceActivity; onActivityResult tells
	 * them apart by result code.
	 */
	private final int BuybookCode = 9997 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initView();
		setInfo(book);
	}
	
	private void init() {
		book = (BooksResult.Book) getIntent().getSerializableExtra("Book");
		price=Info.getMoney(book,0);
		setTitleText("订单详情");
		this.setLeftTopBackground(R.drawable.nav_back_btn_selector);
		this.getLeftTopTv().setTextSize(0);
		// The layout must be set here, before initView looks up its views.
		setContentXml(R.layout.buybook);
		myPDT = new ThreadWithProgressDialog();
	}

	private void initView() {
		textTitle=(TextView) findViewById(R.id.TV_BuyBookTitle);
		textEditor=(TextView) findViewById(R.id.TV_BuyBookEditor);
		textNumber=(TextView) findViewById(R.id.TV_BuyBookNumber);
		textPrice=(TextView) findViewById(R.id.TV_BuyBookPrice);
		textQuantity=(TextView) findViewById(R.id.TV_BuyBookQuantity);
		textAggregate=(TextView) findViewById(R.id.TV_BuyBookAggregate);
		textAddress=(TextView) findViewById(R.id.TV_BuyBookAddress);
		editName=(EditText) findViewById(R.id.Edit_BuyBookName);
		editPhone=(EditText) findViewById(R.id.Edit_BuyBookPhone);
		editInvoice=(EditText) findViewById(R.id.Edit_BuyBookInvoice);
		imgTtitle=(ImageView) findViewById(R.id.Img_BuyBookTitle);
		// The phone field is prefilled with the logged-in user's mobile number.
		editPhone.setText(CustomApp.app.loginUser.getMobile());
		TextView mClickableText = (TextView) findViewById(R.id.TV_BuyBookFeedback);  
		mClickableText.setText(getClickableSpan(mClickableText));  
		mClickableText.setMovementMethod(LinkMovementMethod.getInstance());
		// A name is limited to 4 characters and a phone number to 11; alipay and remittance accept
		// only 7 or 11 digits.
		editName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		editPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		editInvoice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		// The invoice field stays disabled and greyed out until select turns it on.
		editInvoice.setFocusable(false);//此处指定是否可以获得焦点
		editInvoice.setFocusableInTouchMode(false);
		editInvoice.setTextColor(0xFFA7A7A7);
		ShopNumber();
	}
	
	/**
	 * Turns the last four characters of the TextView's current text into an orange link to
	 * FeedbackActivity. The text must be at least four characters long, or the span start is
	 * negative.
	 */
	private SpannableString getClickableSpan(TextView textView) {
		View.OnClickListener l=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyBookActivity.this.startActivity(new Intent(BuyBookActivity.this,FeedbackActivity.class));
			}
		};
		SpannableString spanableInfo = new SpannableString(textView.getText());  
		int end=spanableInfo.length();
		spanableInfo.setSpan(new Clickable(l), end-4, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_c)), end-4, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return spanableInfo;
	}
	
	/**
	 * ClickableSpan.onClick is abstract, so this span just forwards the click to the listener it
	 * wraps. LinkMovementMethod on the TextView is needed for the span to receive clicks at all.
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
	
	private void setInfo(BooksResult.Book book){
		CustomApp.IMAGE_CACHE.get("http://covers.example/" + book.getBpage_address(), imgTtitle);
		textTitle.setText(book.getBname());
		textEditor.setText("主编:  "+book.getAuthor());
		setPrice(number, price);
	}
	
	/**
	 * Orders under 6 copies carry a flat extra 10. For example, 3 copies at 25.0 give 3*25+10 =
	 * 85, while 6 copies give 150 with no extra.
	 */
	private void setPrice(int number,float price){
		// The unit price is shown as the raw float, while the total goes through
		// Tools.formatMoney.
		textPrice.setText("￥"+price);
		textQuantity.setText(String.valueOf(number));
		float total=0;
		if(number<6){
			total=number*price+10;
		}else{
			total=number*price;
		}
		textAggregate.setText("￥"+Tools.formatMoney(total));
	}
	
	public void add(View view){
		if(number<999){
			number++;
			textNumber.setText(String.valueOf(number));
			setPrice(number, price);
		}else
			CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"单笔交易最大数量999");
	}
	
	public void minus(View view){
		if(number>1){
			number--;
			textNumber.setText(String.valueOf(number));
			setPrice(number, price);
		}
		else
			CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"单笔交易最小数量1");
	}
	
	/**
	 * Tapping the quantity opens ShopDialog. Only its single-argument confirm updates the quantity
	 * and the total; the two-argument form is ignored.
	 */
	public void ShopNumber(){
		textNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShopDialog shopDialog=new ShopDialog(BuyBookActivity.this, price, number, new ShopDialog.Confirm() {
					@Override
					public void confirm(int number) {
						BuyBookActivity.this.number=number;
						textNumber.setText(String.valueOf(number));
						setPrice(number, price);
					}
					@Override
					public void confirm(int index,int number) {}
				});
				shopDialog.show();
			}
		});
	}
	
	
	/**
	 * Passes the current address so AddressActivity can start from it; the choice comes back in
	 * onActivityResult.
	 */
	public void shippingAddress(View view){
		Intent intent=new Intent(this,AddressActivity.class);
		intent.putExtra(Info.ADDRESS, address);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, BuybookCode);
	}

	/**
	 * Checks the form in a fixed order: name, phone present, phone length 7 or 11, address, then
	 * an invoice title if one was asked for. Only the first failing check shows a toast. The
	 * four-argument RefeshData leaves type at 1, the Alipay path.
	 */
	public void alipay(View view){
		// The address is read from the label text, not from the address field.
		String address = textAddress.getText().toString();
		String name = editName.getText().toString();
		String phone = editPhone.getText().toString();
		String invoice = editInvoice.getText().toString();
		if(Tools.hasText(name)){
			if (phone.length()!=0) {
				if (phone.length()==7||phone.length()==11) {
					if(Tools.hasText(address)){
						if (tag.equals("1")) {
							if (Tools.hasText(invoice)) {
								myPDT.Run(BuyBookActivity.this,new RefeshData(address,name,phone,invoice), R.string.is_loading);
							}else {
								CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请输入邮寄发票");
							}
						}else {
							myPDT.Run(BuyBookActivity.this,new RefeshData(address,name,phone,invoice), R.string.is_loading);
						}
					}else {
						CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请选择收货地址");
					}
				}else {
					CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请输入正确的联系方式");
				}
			}else{
				CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请输入联系方式");
			}
		}else {
			CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请输入姓名");
		}
	}
	
	/**
	 * Same checks as alipay, but it passes type 2 so the order is placed for remittance.
	 */
	public void remittance(View view){
		String address = textAddress.getText().toString();
		String name = editName.getText().toString();
		String phone = editPhone.getText().toString();
		String invoice = editInvoice.getText().toString();
		if(Tools.hasText(name)){
			if (phone.length()!=0) {
				if (phone.length()==7||phone.length()==11) {
					if(Tools.hasText(address)){
						if (tag.equals("1")) {
							if (Tools.hasText(invoice)) {
								myPDT.Run(BuyBookActivity.this,new RefeshData(address,name,phone,invoice,2), R.string.is_loading);
							}else {
								CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请输入邮寄发票");
							}
						}else {
							myPDT.Run(BuyBookActivity.this,new RefeshData(address,name,phone,invoice,2), R.string.is_loading);
						}
					}else {
						CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请选择收货地址");
					}
				}else {
					CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请输入正确的联系方式");
				}
			}else{
				CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请输入联系方式");
			}
		}else {
			CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,"请输入姓名");
		}
	}
	
	/**
	 * Toggles the invoice option. The view's tag must be set (in the layout) and is kept in step
	 * with the tag field; "0" turns the invoice on and anything else turns it off.
	 */
	public void select(View view){
		tag=view.getTag().toString();
		if (tag.equals("0")) {
			tag="1";
			view.setBackgroundResource(R.drawable.select);
			editInvoice.setFocusable(true);//此处指定是否可以获得焦点
			editInvoice.setFocusableInTouchMode(true);
			editInvoice.requestFocus();
			editInvoice.setTextColor(Color.BLACK);
		}else {
			tag="0";
			view.setBackgroundResource(R.drawable.no_select);
			editInvoice.setFocusable(false);//此处指定是否可以获得焦点
			editInvoice.setFocusableInTouchMode(false);
			editInvoice.setTextColor(0xFFA7A7A7);
		}
		view.setTag(tag);
	}
	
	/**
	 * Receives Alipay results. msg.obj must be a String and msg.what carries the status code.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg)
		{
			Result result=new Result((String)msg.obj);
			switch (msg.what)
			{
			// 9000 is the code this handler treats as success; it then starts the type 0 task to
			// record the payment.
			case 9000:
				//支付成功
				Toast.makeText(BuyBookActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				myPDT.Run(BuyBookActivity.this,new RefeshData(0),getString(R.string.is_loading), false);
				break;
			default:
				// On failure, shows the result text when there is one, or else the message that
				// Result gives for the numeric code.
				if(!result.getResult().equals(""))
					Toast.makeText(BuyBookActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(BuyBookActivity.this, result.getCode(msg.what+""), Toast.LENGTH_SHORT).show();
				break;
			}
				
			
		}
	}
	
	/**
	 * Task for the order calls. type 1 submits an Alipay order, type 2 submits a remittance order,
	 * and type 0 records a finished payment.
	 */
	class RefeshData implements ThreadWithProgressDialogTask{

		private OrdersFormResult.OrdersFrom from=null;
		private OrderFormResult formResult;
		private ReadingInterface.ReturnValue returnValue;//支付后更新订单状态的结果
		/**
		 * Defaults to 1, so the four-argument constructor means Alipay.
		 */
		private int type=1;
		String address=null,name=null,phone=null,invoice=null;
		
		public RefeshData(int type) {
			this.type=type;
		}
		
		public RefeshData(String address, String name, String phone,String invoice) {
			this.address = address;
			this.name = name;
			this.phone = phone;
			this.invoice = invoice;
		}
		public RefeshData(String address, String name, String phone,String invoice,int type) {
			this.address = address;
			this.name = name;
			this.phone = phone;
			this.invoice = invoice;
			this.type=type;
		}

		@Override
		public boolean TaskMain() {
			// The order holds a single entry: this book, item type 2 and the current quantity. The
			// payment type goes out as "1" or "2".
			if(type==1||type==2){
				List<OrdersFormBookInfo> orderform=new ArrayList<OrdersFormBookInfo>();
				OrdersFormBookInfo bookInfo=new OrdersFormBookInfo();
				bookInfo.setBid(book.getBid());
				bookInfo.setOr_type(2);
				bookInfo.setOr_count(number);
				orderform.add(bookInfo);
				formResult=CustomApp.app.readInterface.reportOrdersForm(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(), String.valueOf(type), name, phone, address, tag, invoice, orderform);
			}else if(type==0){
				CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(), ConnectionParamsUtil.SCORE_BUY_PAPER);
				// Depends on ofid, which was set in OnTaskDone by an earlier type 1 order. Score
				// is awarded before the status update, whatever that update returns.
				returnValue=CustomApp.app.readInterface.updateOrdersFormByID(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(), ofid);
			}
			// Always reports success; errors show up only in the saved results.
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// If formResult has no value, nothing is shown and the user stays on the form.
			if(type==1||type==2){
				if(Tools.hasValue(formResult)){
					if(Info.isStatus(formResult.getStatus())){
						if(type==1){
							from=formResult.getResults();
							// orderno and ofid are kept on the activity so the type 0 task can
							// update this order after payment.
							orderno=from.getOrderno();
							ofid=from.getOfid();
							OrdersFormBookInfo bookInfo=from.getOrderform_info().get(0);
							// Payment uses the server's order number and total, plus the name of
							// the first book in the returned order, not the total shown on screen.
							Pay pay=new Pay(from.getOrderno(), bookInfo.getBname(), from.getOr_total(), BuyBookActivity.this,new MyHandler());
							pay.Go();
						}else{
							// For remittance the next step is RemittanceActivity; its result code
							// decides in onActivityResult whether to leave this screen.
							Intent intent=new Intent(BuyBookActivity.this,RemittanceActivity.class);
							startActivityForResult(intent, BuybookCode);
						}
					}else{
						CustomApp.app.customToast(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 1000,formResult.getError());
					}
				}
			}else if(type==0){
				//订单状态未能改为已支付时提示，订单页显示服务器上的状态
				if(returnValue==null||!Info.isStatus(returnValue.getStatus())){
					CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue!=null?returnValue.getError():getString(R.string.request_fail));
				}
				// The shop screen opens even if the update failed, and this activity finishes so
				// it cannot be paid a second time by pressing back.
				startActivity(new Intent(BuyBookActivity.this,MyShopActivity.class));
				finish();
			}
			return true;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==BuybookCode&&AddressActivity.Address == resultCode) {
			// A type of 0 means an address was chosen; any other value clears the stored address
			// and the label. data must not be null here.
			int type=data.getIntExtra("type", 0);
			if(type==0){
				address=data.getStringExtra(Info.ADDRESS);
				textAddress.setText(address);
			}else {
				address="";
				textAddress.setText("");
			}
		}
		
		// RemittanceActivity.CODE means the remittance step is finished, so the user goes to the
		// shop screen and this form closes.
		if (requestCode==BuybookCode&&resultCode == RemittanceActivity.CODE) {
			Intent intent=new Intent(this, MyShopActivity.class);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * On each touch down, Tools.isShouldHideInput decides whether to hide the soft keyboard for
	 * the focused view. The event is always passed on afterwards, so normal touch handling still
	 * happens.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	       View v = getCurrentFocus();
	       if (Tools.isShouldHideInput(v, ev)) {
	           Tools.hideSoftInput(v.getWindowToken(),this);
	       }
	    }
	    return super.dispatchTouchEvent(ev);
	}
}
