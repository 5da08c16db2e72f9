/*
 * Dialog for picking how many of a cart item to buy. The constructor inflates the layout, shows
 * the price and starting quantity, and wires the plus, minus, cancel and confirm buttons to
 * onClick. The number field is kept in step with the text box by a watcher. Confirm reports only a
 * nonzero quantity that differs from the start, using the index overload once setIndex has been
 * called.
 */
package com.pelmevo.yiqidu.View;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;

/**
 * 购物车点击弹出的窗口
 */
public class ShopDialog implements View.OnClickListener {

	private Dialog dialog;//提示框
	private Confirm confirm;//dialog上点击确定回调接口
	/**
	 * add and minus change this and then set the text, which fires the watcher; the watcher parses
	 * the same value back in.
	 */
	private int number;//选中的商品数量
	private TextView textPrice;//价格
	private TextView textNumber;//数量
	private EditText editAmount;//输入框数量
	private ImageView imgAdd;//数量添加按钮
	private ImageView imgMinus;//数量减少按钮
	/**
	 * The starting quantity; confirming with the same value closes the dialog without a callback.
	 */
	private int amount;//初始数量
	/**
	 * -1 means no list position was set, so confirm calls the one-argument overload.
	 */
	private int index = -1;//列表位置

	/**
	 * 购物车点击弹出的窗口
	 * @param context 上下文
	 * @param price 价格
	 * @param number 商品数量
	 * @param confirm 回调接口
	 */
	public ShopDialog(Context context,float price, int number, Confirm confirm) {
		this.confirm = confirm;
		this.number = number;
		amount = number;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.shop_dialog, null);
		textPrice = (TextView) contentView.findViewById(R.id.TV_DialogPrice);
		textNumber = (TextView) contentView.findViewById(R.id.TV_DialogNumber);
		imgAdd = (ImageView) contentView.findViewById(R.id.Img_DialogJia);
		imgMinus = (ImageView) contentView.findViewById(R.id.Img_DialogJian);
		editAmount = (EditText) contentView.findViewById(R.id.Edit_DialogAmount);

		editAmount.setText(number + "");
		// Puts the cursor after the last digit.
		editAmount.setSelection(editAmount.getText().toString().length());
		contentView.findViewById(R.id.Btn_DialogCancel).setOnClickListener(this);
		contentView.findViewById(R.id.Btn_DialogConfirm).setOnClickListener(this);
		// Three digits at most, so a typed quantity tops out at 999, the same cap add uses.
		editAmount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

		textPrice.setText("￥" + price);
		textNumber.setText("X" + number);

		dialog = new Dialog(context, R.style.shop_dialog);
		// The back key won't close it; only the cancel and confirm buttons do.
		dialog.setCancelable(false);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		imgAdd.setOnClickListener(this);
		imgMinus.setOnClickListener(this);

		editAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box gives 0: deleting "5" shows "X0", and confirm then does
				// nothing.
				if (!editAmount.getText().toString().equals("")) {
					ShopDialog.this.number = Integer
							.parseInt(editAmount.getText().toString());
					textNumber.setText("X" + ShopDialog.this.number);

				} else {
					ShopDialog.this.number = 0;
					textNumber.setText("X" + ShopDialog.this.number);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	/**
	 * 设置列表位置，确定时回调 confirm(index, number)
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 添加数量
	 */
	public void add() {
		// Caps at 999: 998 goes to 999, and the next press shows a toast instead.
		if (number < 999) {
			number++;
			editAmount.setText(number + "");
			editAmount.setSelection(editAmount.getText().toString().length());
		}else {
			CustomApp.app.customToast(Gravity.CENTER, 1000, "单笔交易最大数量999");
		}
	}

	/**
	 * 减少数量
	 */
	public void minus() {
		// Stops at 1 for the buttons, though typing can still reach 0.
		if (number > 1) {
			number--;
			editAmount.setText(number + "");
			editAmount.setSelection(editAmount.getText().toString().length());
		}else {
			CustomApp.app.customToast(Gravity.CENTER, 1000, "单笔交易最小数量1");
		}
	}

	/**
	 * 显示dialog
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * 回调接口
	 */
	public interface Confirm {
		/**
		 * 未设置列表位置时的回调
		 */
		void confirm(int number);

		void confirm(int index, int number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Img_DialogJian:
			minus();
			break;
		case R.id.Img_DialogJia:
			add();
			break;
		case R.id.Btn_DialogCancel:
			dialog.dismiss();
			break;
		case R.id.Btn_DialogConfirm:
			// With 0 the dialog stays open and nothing is reported.
			if (number != 0) {
				// An unchanged quantity skips the callback but still dismisses.
				if (amount != number) {
					if (index == -1) {
						confirm.confirm(number);
					}else {
						confirm.confirm(index, number);
					}
				}
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
