/*
 * Loads one book's details and offers to buy it either as an e-book or as a printed book. onCreate
 * reads the book id from the shared CustomApp.app.currentBid, wires both option rows, and starts
 * RefeshData under a progress dialog. RefeshData.TaskMain stores the server reply. OnTaskDone then
 * either keeps the book and calls resetView to show prices for the user's level, or hides the
 * content and shows a network or data error image. Tapping a row opens BuyingBooksActivity with
 * the book and a type of 0 for the e-book row or 1 for the printed row.
 */
package com.pelmevo.yiqidu.BookReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.Pay.BuyingBooksActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

public class ReaderBuyActivity extends Activity {
	private TextView eleTv, pageTv;
	private LinearLayout eleLayout, pageLayout, contentLy;
	private ThreadWithProgressDialog myPDT;
	private ImageView netErrorIv, dataErrorIv;
	/**
	 * Set only from a successful reply in OnTaskDone. resetView reads it, and both row clicks pass
	 * its current value as the "Book" extra.
	 */
	private BooksResult.Book book;
	private String bid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reader_buy_lauout);
		// The id comes from shared app state, so whoever starts this screen has to set currentBid
		// first.
		bid = CustomApp.app.currentBid;
		eleTv = (TextView) findViewById(R.id.reader_buy_ele_tv);
		pageTv = (TextView) findViewById(R.id.reader_buy_page_tv);

		myPDT = new ThreadWithProgressDialog();
		eleLayout = (LinearLayout) findViewById(R.id.reader_ele_layout);
		pageLayout = (LinearLayout) findViewById(R.id.reader_page_layout);
		contentLy = (LinearLayout) findViewById(R.id.reader_buy_layout);
		netErrorIv = (ImageView) findViewById(R.id.reader_network_iv);
		dataErrorIv = (ImageView) findViewById(R.id.reader_data_iv);

		eleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(ReaderBuyActivity.this,
						BuyingBooksActivity.class);
				it.putExtra("type", 0);
				it.putExtra("Book", book);
				// With CLEAR_TOP, an instance of BuyingBooksActivity already in the task is
				// brought forward and the activities above it are closed, rather than a second one
				// being stacked.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
		pageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(ReaderBuyActivity.this,
						BuyingBooksActivity.class);
				it.putExtra("Book", book);
				it.putExtra("type", 1);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
		myPDT.Run(this, new RefeshData(), getString(R.string.is_loading), false);

	}

	/**
	 * Each format row is hidden when its flag is 0. Otherwise its price follows the user level:
	 * level "2" shows the discount price, "3" the member price, and any other value, null
	 * included, the list price.
	 */
	public void resetView() {
		if (book.getIsebook() == 0) {
			eleLayout.setVisibility(View.GONE);
		} else {
			if ("2".equals(CustomApp.app.getUserLevel())) {
				eleTv.setText(String.valueOf(book.getEb_disprice()));
			} else if ("3".equals(CustomApp.app.getUserLevel())) {
				eleTv.setText(String.valueOf(book.getEb_mebprice()));
			} else {
				eleTv.setText(String.valueOf(book.getEb_listprice()));
			}
		}
		if (book.getIspbook() == 0) {
			pageLayout.setVisibility(View.GONE);
		} else {
			if ("2".equals(CustomApp.app.getUserLevel())) {
				pageTv.setText(String.valueOf(book.getPb_disprice()));
			} else if ("3".equals(CustomApp.app.getUserLevel())) {
				pageTv.setText(String.valueOf(book.getPb_mebprice()));
			} else {
				pageTv.setText(String.valueOf(book.getPb_listprice()));
			}
		}
	}

	class RefeshData implements ThreadWithProgressDialogTask {

		BookResult bookResult = null;

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// A null reply means TaskMain got nothing back and is shown as a network failure. A
			// non-success reply toasts the server error and picks the image from the status: a
			// status UtilMethod.isNull matches shows the network image, and any other status shows
			// the data image.
			if (bookResult != null) {
				if ("success".equals(bookResult.getStatus())) {
					book = bookResult.getResults();
					resetView();
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							bookResult.getError());
					contentLy.setVisibility(View.GONE);
					if (UtilMethod.isNull(bookResult.getStatus())) {
						netErrorIv.setVisibility(View.VISIBLE);
					} else {
						dataErrorIv.setVisibility(View.VISIBLE);
					}
				}
			} else {
				contentLy.setVisibility(View.GONE);
				netErrorIv.setVisibility(View.VISIBLE);
			}
			return true;
		}

		@Override
		public boolean TaskMain() {
			bookResult = CustomApp.app.readInterface.getBookInfo(
					CustomApp.app.getLoginMemcard(), bid,
					CustomApp.app.getLoginToken());
			return true;
		}
	}

}
