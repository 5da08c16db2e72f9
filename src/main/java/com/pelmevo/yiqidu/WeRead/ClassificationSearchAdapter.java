/*
 * Binds a list of Book records to ListView rows, showing cover, title, author, publisher, publish
 * date, score and a price block whose highlighted price depends on a user level read once in the
 * constructor. getView fills the shared vHolder field and then calls freeTextVisible or
 * priceTextVisible, which act on that field, so those two must run only after vHolder is set for
 * the row being bound. When the app's shelf-page flag is set, e-book rows get a button that
 * inserts the Bookshelf record built by putBookToShelf into the local database and then starts a
 * DownThread to fetch the cover. Other rows open BookDetailsActivity through setViewItemSelect.
 */
package com.pelmevo.yiqidu.WeRead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.Bookshelf;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult.Book;

import java.util.List;

public class ClassificationSearchAdapter extends BaseAdapter {
	/**
	 * Backing list; the constructor keeps the caller's list itself, so addList and the caller work
	 * on the same entries.
	 */
	private List<Book> mylist;
	private Context mContext;
	/**
	 * Holder of the row currently being bound; reassigned on every getView call and read by
	 * freeTextVisible and priceTextVisible.
	 */
	private ViewHolder vHolder = null;
	/**
	 * A value of 1, 2 or 3 selects which price is drawn in orange, and any other value skips the
	 * price block. It is fixed when the adapter is built, so a later login change shows only in a
	 * new adapter.
	 */
	private int userLevel;

	/**
	 * 取得用户级别（未登录时为1），利用mlist进行显示
	 * 
	 * @param mlist
	 * @param context
	 */
	public ClassificationSearchAdapter(List<Book> mlist, Context context) {
		this.mylist = mlist;
		mContext = context;
		if (CustomApp.app.loginUser != null) {
			// The stored level is a string, and Integer.parseInt throws NumberFormatException if
			// it is not a whole number.
			userLevel = Integer.parseInt(CustomApp.app.getUserLevel());
		} else {
			userLevel = 1;
		}
	}

	public void addList(List<Book> list) {
		// Only appends; the caller must call notifyDataSetChanged for the list to redraw.
		mylist.addAll(list);
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Book book = mylist.get(position);
		// A null convertView means a fresh row: inflate it and look up each child once, caching
		// them in a new holder stored as the view's tag.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.classsearch_item,
					null);
			vHolder.bookimage = (ImageView) convertView
					.findViewById(R.id.imageView_bookimage);
			vHolder.bookName = (TextView) convertView
					.findViewById(R.id.tv_bookname);
			vHolder.bookAuthor = (TextView) convertView
					.findViewById(R.id.tv_bookauthor);
			vHolder.bookpress = (TextView) convertView
					.findViewById(R.id.textViewPublisherSearch);
			vHolder.bookpublished = (TextView) convertView
					.findViewById(R.id.textViewPublishTimeSearch);
			vHolder.score = (ImageView) convertView
					.findViewById(R.id.imageView1);
			vHolder.scoreTv = (TextView) convertView
					.findViewById(R.id.textView5);
			vHolder.money = (TextView) convertView
					.findViewById(R.id.txt_search_original_price);
			vHolder.discountMoney = (TextView) convertView
					.findViewById(R.id.txt_search_discount_price);
			vHolder.vipmoney = (TextView) convertView
					.findViewById(R.id.txt_search_member_price);
			vHolder.freeText = (TextView) convertView
					.findViewById(R.id.txt_search_free_price);

			vHolder.putbookshelf = (TextView) convertView
					.findViewById(R.id.put_bookshelf);

			vHolder.imgPriceYuan = (ImageView) convertView
					.findViewById(R.id.search_price_y_icon);
			vHolder.imgPriceHui = (ImageView) convertView
					.findViewById(R.id.search_price_h_icon);
			vHolder.imgPriceVip = (ImageView) convertView
					.findViewById(R.id.search_price_v_icon);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// 专门作为书籍进行插入使用。保证一致性
		final Bookshelf bookShelf = putBookToShelf(book);

		CustomApp.IMAGE_CACHE.get("http://books.example/" + book.getBpage_address(),
				vHolder.bookimage);
		vHolder.bookName.setText(book.getBname());
		vHolder.bookAuthor.setText(book.getAuthor());
		// Publishers longer than 8 characters are cut: a 10-character name shows its first 8
		// characters followed by "...".
		if (book.getPublishers().length() <= 8) {
			vHolder.bookpress.setText(mContext.getResources().getString(
					R.string.search_detail_publish)
					+ book.getPublishers());
		} else {
			vHolder.bookpress.setText(mContext.getResources().getString(
					R.string.search_detail_publish)
					+ book.getPublishers().substring(0, 8) + "...");
		}
		// published is parsed as a count of seconds, the same unit putBookToShelf passes for the
		// current time, and is formatted as year, month and day. A non-numeric value throws
		// NumberFormatException.
		vHolder.bookpublished.setText(mContext.getResources().getString(
				R.string.search_detail_time)
				+ UtilMethod.secondToString("yyyy年MM月dd日", Long.parseLong(book
						.getPublished())));
		BookDetailsActivity.resetScore(vHolder.score, book.getScore());
		vHolder.scoreTv.setText("(" + book.getScore()
				+ mContext.getString(R.string.search_detail_score) + ")");

		// 价格判断
		if (book.getIsebook() != 0) {
			// Level 3 highlights the member price in orange and strikes through the list and
			// discount prices.
			if (userLevel == 3) {
				if (book.getEb_mebprice() > 0 || book.getEb_disprice() > 0
						|| book.getEb_listprice() > 0) {
					priceTextVisible();
					vHolder.vipmoney.setText("￥" + book.getEb_mebprice());
					vHolder.vipmoney.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
					vHolder.money.setText("￥" + book.getEb_listprice());
					vHolder.money.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					// OR-ing keeps the paint's existing flags and adds strike-through.
					vHolder.money.getPaint().setFlags(
							vHolder.money.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
					vHolder.discountMoney.setText("￥" + book.getEb_disprice());
					vHolder.discountMoney.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.discountMoney.getPaint().setFlags(
							vHolder.discountMoney.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				} else {
					freeTextVisible();
				}
			} else if (userLevel == 2) {
				if (book.getEb_disprice() > 0 || book.getEb_mebprice() > 0
						|| book.getEb_listprice() > 0) {
					priceTextVisible();
					vHolder.vipmoney.setText("￥" + book.getEb_mebprice());
					vHolder.vipmoney.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.money.setText("￥" + book.getEb_listprice());
					vHolder.money.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.money.getPaint().setFlags(
							vHolder.money.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
					vHolder.discountMoney.setText("￥" + book.getEb_disprice());
					vHolder.discountMoney.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
				} else {
					freeTextVisible();
				}
			} else if (userLevel == 1) {
				if (book.getEb_mebprice() > 0 || book.getEb_disprice() > 0
						|| book.getEb_listprice() > 0) {
					priceTextVisible();
					vHolder.vipmoney.setText("￥" + book.getEb_mebprice());
					vHolder.vipmoney.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.money.setText("￥" + book.getEb_listprice());
					vHolder.money.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
					vHolder.discountMoney.setText("￥" + book.getEb_disprice());
					vHolder.discountMoney.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
				} else {
					freeTextVisible();
				}
			}
		} else if (book.getIspbook() != 0) {
			if (userLevel == 3) {
				if (book.getPb_mebprice() > 0 || book.getPb_disprice() > 0
						|| book.getPb_listprice() > 0) {
					priceTextVisible();
					Log.d(book.getBname() + "bookgetEb_mepprice",
							book.getPb_mebprice() + ""
									+ book.getPb_listprice()
									+ book.getPb_disprice());
					vHolder.vipmoney.setText("￥" + book.getPb_mebprice());
					vHolder.vipmoney.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
					vHolder.money.setText("￥" + book.getPb_listprice());
					vHolder.money.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.money.getPaint().setFlags(
							vHolder.money.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
					vHolder.discountMoney.setText("￥" + book.getPb_disprice());
					vHolder.discountMoney.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.discountMoney.getPaint().setFlags(
							vHolder.discountMoney.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				} else {
					freeTextVisible();
				}
			} else if (userLevel == 2) {
				if (book.getPb_mebprice() > 0 || book.getPb_disprice() > 0
						|| book.getPb_listprice() > 0) {
					priceTextVisible();
					vHolder.vipmoney.setText("￥" + book.getPb_mebprice());
					vHolder.vipmoney.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.money.setText("￥" + book.getPb_listprice());
					vHolder.money.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.money.getPaint().setFlags(
							vHolder.money.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
					vHolder.discountMoney.setText("￥" + book.getPb_disprice());
					vHolder.discountMoney.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
				} else {
					freeTextVisible();
				}
			} else if (userLevel == 1) {
				if (book.getPb_mebprice() > 0 || book.getPb_disprice() > 0
						|| book.getPb_listprice() > 0) {
					priceTextVisible();
					vHolder.vipmoney.setText("￥" + book.getPb_mebprice());
					vHolder.vipmoney.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
					vHolder.money.setText("￥" + book.getPb_listprice());
					vHolder.money.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
					vHolder.discountMoney.setText("￥" + book.getPb_disprice());
					vHolder.discountMoney.setTextColor(mContext.getResources()
							.getColor(R.color.text_gray));
				} else {
					freeTextVisible();
				}
			}
		}

		// *******************是否点击以及是否加入书架的判断********************

		if (CustomApp.app.isPageShelf) {
			// 电子书显示加入书架按钮
			if (book.getIsebook() != 0) {
				// Only e-books get the shelf button. The lookup uses the login member card and the
				// book id, and a non-null result means the book is already on that user's shelf.
				vHolder.putbookshelf.setVisibility(View.VISIBLE);
				// 判断书籍是否存在，存在就设置是已经在书架
				Bookshelf dbook = CustomApp.app.db_manager.isExistsBook(
						CustomApp.app.getLoginMemcard(), book.getBid());
				if (dbook != null) {
					// Already shelved: the button becomes a filled orange label, and the cover,
					// not the whole row, opens the details screen.
					vHolder.putbookshelf.setText(R.string.exit_book_shelf);

					vHolder.putbookshelf
							.setTextColor(mContext.getResources().getColor(
									R.color.white));
					vHolder.putbookshelf.setBackgroundColor(mContext
							.getResources().getColor(R.color.orange_c));

					// 书籍图标点击设置
					setViewItemSelect(vHolder.bookimage, book, true);

				} else {
					// 消息提示进入书架
					vHolder.putbookshelf.setText(R.string.put_book_shelf);

					vHolder.putbookshelf.setTextColor(mContext.getResources()
							.getColor(R.color.orange_c));
					vHolder.putbookshelf
							.setBackgroundResource(R.drawable.button_add);

					// 按钮事件监听
					vHolder.putbookshelf
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// 判断书籍是否存在，不存在就加入书架
									Bookshelf dbook = CustomApp.app.db_manager
											.isExistsBook(CustomApp.app
													.getLoginMemcard(), book
													.getBid());
									// Checked again at click time because the shelf can change
									// after the row was bound; a repeated tap after a successful
									// insert finds the record and does nothing.
									if (dbook == null) {
										// 加入书架成功后刷新列表
										int res = CustomApp.app.db_manager
												.addBookToBookshelf(bookShelf);
										// A nonzero result means the insert took effect. Redrawing
										// rebinds this row into its already-shelved state, and the
										// cover download starts on its own thread. Zero shows a
										// one-second error toast.
										if (res != 0) {
											ClassificationSearchAdapter.this
													.notifyDataSetChanged();
											startLoadBookImage(book, bookShelf);
										} else {
											CustomApp.app
													.customToast(
															Gravity.CENTER,
															1000,
															R.string.put_book_shelf_error);
										}
									}
								}
							});

					// 书籍图标点击清空
					setViewItemSelect(vHolder.bookimage, book, false);
					// convertView内容点击清空
					setViewItemSelect(convertView, book, false);
					// An unshelved e-book row has no click target besides the button, so its cover
					// and row listeners are cleared and the row gets no pressed-state background.
					convertView.setBackgroundResource(android.R.color.transparent);
				}
			} else if (book.getIsebook() == 0 && book.getIspbook() != 0) {
				// Paper-only books cannot be shelved, so the whole row opens the details screen. A
				// book with neither flag set gets no listener and no background change here.
				vHolder.putbookshelf.setVisibility(View.GONE);
				// 列表内容点击监听
				convertView.setBackgroundResource(R.drawable.list_reader_selecter);
				setViewItemSelect(convertView, book, true);
			}
		} else {
			// Outside the shelf page every row, whatever its kind, hides the button and opens the
			// details screen.
			vHolder.putbookshelf.setVisibility(View.GONE);
			// 列表内容点击
			convertView.setBackgroundResource(R.drawable.list_reader_selecter);
			// 列表内容点击监听
			setViewItemSelect(convertView, book, true);
		}

		return convertView;
	}

	// 专门作为书籍进行插入使用。保证一致性
	public Bookshelf putBookToShelf(Book book) {
		// Fills every column from the book and the login member card. The id is left empty, and
		// file names come from the book id, so bid 42 gives 42.epub and 42.jpg. Status is "1" when
		// n_isbuy is nonzero and "0" otherwise, and addtime is the current time to the minute.
		Bookshelf bookShelf = new Bookshelf();
		bookShelf.setId("");
		bookShelf.setUid(CustomApp.app.getLoginMemcard());
		bookShelf.setBid(book.getBid());
		bookShelf.setBook_address(book.getBid() + ".epub");
		bookShelf.setBook_img(book.getBid() + ".jpg");
		bookShelf.setBook_name(book.getBname());
		bookShelf.setBook_author(book.getAuthor());
		bookShelf.setBook_press(book.getPublishers());
		bookShelf.setBook_published(book.getPublished());
		bookShelf.setBook_intro(book.getBintro());
		if (book.getN_isbuy() != 0) {
			bookShelf.setStatus("1");
		} else {
			bookShelf.setStatus("0");
		}

		bookShelf.setIs_read("0");
		bookShelf.setAddtime(UtilMethod.secondToString("yyyy-MM-dd HH:mm",
				System.currentTimeMillis() / 1000));
		bookShelf.setLasttime("");
		bookShelf.setRemark("");
		bookShelf.setBook_md5("");

		return bookShelf;
	}

	// 设置或清空点击跳转书籍详情
	public void setViewItemSelect(View view, final Book book, boolean isCheck) {
		// When true, installs a listener that opens BookDetailsActivity with the book id under
		// "bookId". FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
		// BookDetailsActivity in the task first. When false, removes any listener.
		if (isCheck) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							BookDetailsActivity.class);
					intent.putExtra("bookId", book.getBid());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);

				}
			});
		} else {
			view.setOnClickListener(null);
		}
	}

	/**
	 * Caches one row's child views so findViewById runs only when the row is inflated.
	 */
	public static class ViewHolder {
		ImageView bookimage;
		TextView bookName, bookAuthor, bookpress, bookpublished, putbookshelf,
				freeText;
		ImageView score, imgPriceHui, imgPriceYuan, imgPriceVip;
		TextView scoreTv, money, discountMoney, vipmoney;
	}

	/**
	 * Hides the three price icons and values of the holder in vHolder and shows its free label.
	 */
	public void freeTextVisible() {
		vHolder.imgPriceHui.setVisibility(View.GONE);
		vHolder.imgPriceYuan.setVisibility(View.GONE);
		vHolder.imgPriceVip.setVisibility(View.GONE);
		vHolder.vipmoney.setVisibility(View.GONE);
		vHolder.money.setVisibility(View.GONE);
		vHolder.discountMoney.setVisibility(View.GONE);
		vHolder.freeText.setVisibility(View.VISIBLE);
	}

	/**
	 * Inverse of freeTextVisible; getView calls it before filling in the price texts.
	 */
	public void priceTextVisible() {
		vHolder.imgPriceHui.setVisibility(View.VISIBLE);
		vHolder.imgPriceYuan.setVisibility(View.VISIBLE);
		vHolder.imgPriceVip.setVisibility(View.VISIBLE);
		vHolder.vipmoney.setVisibility(View.VISIBLE);
		vHolder.money.setVisibility(View.VISIBLE);
		vHolder.discountMoney.setVisibility(View.VISIBLE);
		vHolder.freeText.setVisibility(View.GONE);
	}

	public void startLoadBookImage(Book dbook, Bookshelf dbookShelf) {
		// Moves the cover download off the calling thread, which is the UI thread when this is
		// called from the shelf button's click listener.
		new DownThread(dbook, dbookShelf).start();
	}

	private class DownThread extends Thread {
		private Book dBook;
		private Bookshelf dbookShelf;

		public DownThread(Book dBook, Bookshelf dbookShelf) {
			this.dBook = dBook;
			this.dbookShelf = dbookShelf;

		}

		@Override
		public void run() {
			// Hands the shelf record and the book's page address to
			// BookDetailsActivity.downBookImg on this worker thread.
			BookDetailsActivity.downBookImg(dbookShelf, dBook.getBpage_address());
		}
	}
	
	/**
	 * No row view is recycled: getView sets a row's click listeners only in some branches, so a
	 * view reused for another book would keep those of the book it showed.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// A ListView needs at least one view type, so an empty list still reports 1; otherwise the
		// count is one per item.
		return mylist.size() > 0 ? mylist.size() : 1;
	}

}
