/*
 * Binds each book row to its cover, name, author and intro, plus a line and a price block that
 * depend on mode, the book's kind and the signed-in user's level. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the view's tag, and rebinds that holder
 * whenever the list recycles the row. Rows are reused, so each price branch sets the visibility of
 * every price view and icon it touches; a view left untouched keeps whatever the previous book
 * gave it. The mode-3 step runs after the price step, so it overrides it. setdata swaps the
 * backing list and asks the list view to redraw.
 */
package com.pelmevo.yiqidu.WeRead;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import java.util.List;

/**
 * Row adapter for book lists. mode chooses the extra line in release_time: 1 shows the read
 * count and 2 shows the publish date. 3 hides release_time and every price view. Any other value
 * leaves release_time as the recycled row had it.
 */
public class BookAdapter extends BaseAdapter {
	/**
	 * Used both to inflate rows and to look up colors and strings.
	 */
	private Context mcontext;
	/**
	 * Backing list read by getCount, getItem and getView; it must be non-null, because getCount
	 * calls size() on it directly. setdata replaces it.
	 */
	private List<BooksResult.Book> bookList;
	private int mode;
	/**
	 * Recomputed on every getView call before the price step reads it, so it only holds the level
	 * for the row currently being bound.
	 */
	int userlevel;

	/**
	 * Keeps the given list reference as it is and does not copy it, so later changes to that list
	 * show up after notifyDataSetChanged.
	 */
	public BookAdapter(List<BooksResult.Book> bookList, Context context, int mode) {
		this.mcontext = context;
		this.bookList = bookList;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay with a book when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is being recycled; the findViewById lookups then run
		// once, and later reuse reads them back through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mcontext, R.layout.bookadapter, null);
			viewHolder.bookimage = (ImageView) convertView
					.findViewById(R.id.imageView_bookimage);
			viewHolder.bookName = (TextView) convertView
					.findViewById(R.id.textView_bookName);
			viewHolder.bookAuthor = (TextView) convertView
					.findViewById(R.id.textView_bookAuthor);
			viewHolder.tbookMessage = (TextView) convertView
					.findViewById(R.id.textView_bookMessage);
			viewHolder.member_price =(TextView)convertView.findViewById(R.id.member_price);
			viewHolder.original_price=(TextView)convertView.findViewById(R.id.original_price);
			viewHolder.release_time=(TextView)convertView.findViewById(R.id.release_time);
			viewHolder.discount_price=(TextView)convertView.findViewById(R.id.discount_price);
			viewHolder.tx_line = (TextView) convertView.findViewById(R.id.tx_line);
			viewHolder.img_ori = (ImageView) convertView.findViewById(R.id.image_ori);
			viewHolder.img_dis = (ImageView) convertView.findViewById(R.id.image_dis);
			viewHolder.img_mem = (ImageView) convertView.findViewById(R.id.image_mem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding, so that row shows whatever the recycled view last held.
		BooksResult.Book book = bookList.get(position);
		if (book != null) {
			// The cover address is a fixed base address followed by the book's page address, and
			// the shared image cache handles loading it into the ImageView.
			CustomApp.IMAGE_CACHE.get("http://library.example/"
					+ book.getBpage_address(), viewHolder.bookimage);
			viewHolder.bookAuthor.setText(book.getAuthor());
			viewHolder.bookName.setText(book.getBname());
			viewHolder.tbookMessage.setText(book.getBintro());
			if(mode==1){
                // For example, a read count of 128 builds a 7-character string: the 3 digits
                // followed by the 4-character suffix.
                String readCount=(book.getRead_count()+"人在读");
                SpannableString spannable=new SpannableString(readCount);

                int begin=0;
                // readlength is the number of characters in the count. For 128 it is 3, so indices
                // 0 to 3 are colored orange and indices 3 to 7 gray, which splits the number from
                // the suffix.
                int readlength=(""+book.getRead_count()).length();
                int length=readCount.length();

                spannable.setSpan(new ForegroundColorSpan(
                                mcontext.getResources().getColor(R.color.orange)), begin,
                        readlength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(
                                mcontext.getResources().getColor(R.color.text_gray)), readlength,
                        length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.release_time.setText(spannable);
			}else if(mode==2){
				// published must be a numeric string; Long.parseLong throws NumberFormatException
				// on null or non-numeric text. UtilMethod.secondToString turns the value into a
				// date in yyyy.MM.dd form.
				String time= UtilMethod.secondToString("yyyy.MM.dd", Long.parseLong(book.getPublished()));
				viewHolder.release_time.setText(time);
			}
			// A signed-in user's level comes from getUserLevel and must parse as an int. A
			// signed-out user counts as level 1. A level other than 1, 2 or 3 matches no branch
			// below, so the price views keep their recycled state.
			if (CustomApp.app.loginUser != null) {
				userlevel = Integer.parseInt(CustomApp.app.getUserLevel());
				Log.d("userlevel", userlevel+"");
			} else {
				userlevel = 1;
			}
			// The e-book flag is checked first, so a book flagged as both e-book and print book
			// uses the Eb_ prices. A book with neither flag skips the price step entirely.
			if (book.getIsebook() == 1) {// 首先判断书的种类
				// Level 3 highlights the member price in orange and strikes through the list and
				// discount prices in gray.
				if (userlevel == 3) {// 判断用户等级
					Log.d(book.getBname()+"bookgetEb_mebprice", book.getEb_mebprice()+"");
                    // If any one of the three prices is positive, all three are shown. For
                    // example, member 0, discount 0 and list 30 shows ￥0, ￥30 and ￥0.
                    if(book.getEb_mebprice()>0||book.getEb_disprice()>0||book.getEb_listprice()>0){
                        viewHolder.member_price.setVisibility(View.VISIBLE);
                        viewHolder.original_price.setVisibility(View.VISIBLE);
                        viewHolder.discount_price.setVisibility(View.VISIBLE);
                        Log.d("userlevel",book.getBname());
                        viewHolder.member_price.setText("￥" + book.getEb_mebprice());
                        viewHolder.member_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
                        viewHolder.original_price.setText("￥" + book.getEb_listprice());
                        viewHolder.original_price.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
                        // The strike is added to the paint's other flags. It stays on this TextView
                        // for any later book it is reused for.
                        viewHolder.original_price.getPaint().setFlags(
                                viewHolder.original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        viewHolder.discount_price.setText("￥" + book.getEb_disprice());
                        viewHolder.discount_price.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
                        viewHolder.discount_price.getPaint().setFlags(
                                viewHolder.discount_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						viewHolder.img_mem.setVisibility(View.VISIBLE);
						viewHolder.img_dis.setVisibility(View.VISIBLE);
						viewHolder.img_ori.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.discount_price.setVisibility(View.GONE);
                        viewHolder.member_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
                        viewHolder.member_price.setText(mcontext.getResources().getString(R.string.freeRead));
                        viewHolder.member_price.setVisibility(View.VISIBLE);
						viewHolder.img_mem.setVisibility(View.GONE);
						viewHolder.img_dis.setVisibility(View.GONE);
						viewHolder.img_ori.setVisibility(View.GONE);
                        viewHolder.original_price.setVisibility(View.GONE);
                    }

				} else if (userlevel == 2) {
					if(book.getEb_disprice()>0||book.getEb_mebprice()>0||book.getEb_listprice()>0) {
						viewHolder.member_price.setVisibility(View.VISIBLE);
						viewHolder.original_price.setVisibility(View.VISIBLE);
						viewHolder.discount_price.setVisibility(View.VISIBLE);
						viewHolder.member_price.setText("￥" + book.getEb_mebprice());
						viewHolder.member_price.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
						viewHolder.original_price.setText("￥" + book.getEb_listprice());
						viewHolder.original_price.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
						viewHolder.original_price.getPaint().setFlags(
								viewHolder.original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						viewHolder.discount_price.setText("￥" + book.getEb_disprice());
						viewHolder.discount_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.img_mem.setVisibility(View.VISIBLE);
						viewHolder.img_dis.setVisibility(View.VISIBLE);
						viewHolder.img_ori.setVisibility(View.VISIBLE);
					}else {
						viewHolder.discount_price.setText(mcontext.getResources().getString(R.string.freeRead));
						viewHolder.discount_price.setVisibility(View.VISIBLE);
						viewHolder.discount_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.img_mem.setVisibility(View.GONE);
						viewHolder.img_dis.setVisibility(View.GONE);
						viewHolder.img_ori.setVisibility(View.GONE);
						viewHolder.member_price.setVisibility(View.GONE);
						viewHolder.original_price.setVisibility(View.GONE);
					}
				} else if (userlevel == 1) {
					if (book.getEb_mebprice() > 0||book.getEb_disprice()>0||book.getEb_listprice()>0) {
						viewHolder.member_price.setVisibility(View.VISIBLE);
						viewHolder.original_price.setVisibility(View.VISIBLE);
						viewHolder.discount_price.setVisibility(View.VISIBLE);
						viewHolder.member_price.setText("￥" + book.getEb_mebprice());
						viewHolder.member_price.setTextColor(mcontext.getResources().getColor(R.color.gray));
						viewHolder.original_price.setText("￥" + book.getEb_listprice());
						viewHolder.original_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.discount_price.setText("￥" + book.getEb_disprice());
						viewHolder.discount_price.setTextColor(mcontext.getResources().getColor(R.color.gray));
						viewHolder.img_mem.setVisibility(View.VISIBLE);
						viewHolder.img_dis.setVisibility(View.VISIBLE);
						viewHolder.img_ori.setVisibility(View.VISIBLE);
					} else {
						viewHolder.original_price.setText(mcontext.getResources().getString(R.string.freeRead));
						viewHolder.original_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.original_price.setVisibility(View.VISIBLE);
						viewHolder.member_price.setVisibility(View.GONE);
						viewHolder.discount_price.setVisibility(View.GONE);
						viewHolder.img_mem.setVisibility(View.GONE);
						viewHolder.img_dis.setVisibility(View.GONE);
						viewHolder.img_ori.setVisibility(View.GONE);
					}
				}
			} else if (book.getIspbook() == 1) {
				if (userlevel == 3) {
					if(book.getPb_mebprice()>0||book.getPb_disprice()>0||book.getPb_listprice()>0){
						viewHolder.member_price.setVisibility(View.VISIBLE);
						viewHolder.original_price.setVisibility(View.VISIBLE);
						viewHolder.discount_price.setVisibility(View.VISIBLE);
						Log.d(book.getBname()+"bookgetEb_mepprice", book.getPb_mebprice()+""+book.getPb_listprice()+book.getPb_disprice());
						viewHolder.member_price.setText("￥" + book.getPb_mebprice());
						viewHolder.member_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.original_price.setText("￥" + book.getPb_listprice());
						viewHolder.original_price.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
						viewHolder.original_price.getPaint().setFlags(
								viewHolder.original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						viewHolder.discount_price.setText("￥" + book.getPb_disprice());
						viewHolder.discount_price.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
						viewHolder.discount_price.getPaint().setFlags(
								viewHolder.discount_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						viewHolder.img_mem.setVisibility(View.VISIBLE);
						viewHolder.img_dis.setVisibility(View.VISIBLE);
						viewHolder.img_ori.setVisibility(View.VISIBLE);
					}else {
						viewHolder.discount_price.setVisibility(View.GONE);
						viewHolder.member_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.member_price.setText(mcontext.getResources().getString(R.string.freeRead));
						viewHolder.member_price.setVisibility(View.VISIBLE);
						viewHolder.original_price.setVisibility(View.GONE);
						viewHolder.img_mem.setVisibility(View.GONE);
						viewHolder.img_dis.setVisibility(View.GONE);
						viewHolder.img_ori.setVisibility(View.GONE);
					}

				} else if (userlevel == 2) {
					if(book.getPb_mebprice()>0||book.getPb_disprice()>0||book.getPb_listprice()>0){
						viewHolder.member_price.setVisibility(View.VISIBLE);
						viewHolder.original_price.setVisibility(View.VISIBLE);
						viewHolder.discount_price.setVisibility(View.VISIBLE);
						viewHolder.member_price.setText("￥" + book.getPb_mebprice());
						viewHolder.member_price.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
						viewHolder.original_price.setText("￥" + book.getPb_listprice());
						viewHolder.original_price.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
						viewHolder.original_price.getPaint().setFlags(
								viewHolder.original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						viewHolder.discount_price.setText("￥" + book.getPb_disprice());
						viewHolder.discount_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.img_mem.setVisibility(View.VISIBLE);
						viewHolder.img_dis.setVisibility(View.VISIBLE);
						viewHolder.img_ori.setVisibility(View.VISIBLE);
					}else {
						viewHolder.discount_price.setText(mcontext.getResources().getString(R.string.freeRead));
						viewHolder.discount_price.setVisibility(View.VISIBLE);
						viewHolder.discount_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.member_price.setVisibility(View.GONE);
						viewHolder.original_price.setVisibility(View.GONE);
						viewHolder.img_mem.setVisibility(View.GONE);
						viewHolder.img_dis.setVisibility(View.GONE);
						viewHolder.img_ori.setVisibility(View.GONE);
					}
				} else if (userlevel == 1) {
					if (book.getPb_mebprice() > 0||book.getPb_disprice()>0||book.getPb_listprice()>0) {
						viewHolder.member_price.setVisibility(View.VISIBLE);
						viewHolder.original_price.setVisibility(View.VISIBLE);
						viewHolder.discount_price.setVisibility(View.VISIBLE);
						viewHolder.member_price.setText("￥" + book.getPb_mebprice());
						viewHolder.member_price.setTextColor(mcontext.getResources().getColor(R.color.gray));
						viewHolder.original_price.setText("￥" + book.getPb_listprice());
						viewHolder.original_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.discount_price.setText("￥" + book.getPb_disprice());
						viewHolder.discount_price.setTextColor(mcontext.getResources().getColor(R.color.gray));
						viewHolder.img_mem.setVisibility(View.VISIBLE);
						viewHolder.img_dis.setVisibility(View.VISIBLE);
						viewHolder.img_ori.setVisibility(View.VISIBLE);
					} else {
						viewHolder.original_price.setText(mcontext.getResources().getString(R.string.freeRead));
						viewHolder.original_price.setTextColor(mcontext.getResources().getColor(R.color.orange));
						viewHolder.original_price.setVisibility(View.VISIBLE);
						viewHolder.member_price.setVisibility(View.GONE);
						viewHolder.discount_price.setVisibility(View.GONE);
						viewHolder.img_mem.setVisibility(View.GONE);
						viewHolder.img_dis.setVisibility(View.GONE);
						viewHolder.img_ori.setVisibility(View.GONE);
					}
				}
			}

			// Runs after the price step so that mode 3 hides every price view and icon, plus
			// release_time, whichever branch ran before.
			if(mode==3){
				viewHolder.member_price.setVisibility(View.GONE);
				viewHolder.original_price.setVisibility(View.GONE);
				viewHolder.release_time.setVisibility(View.GONE);
				viewHolder.discount_price.setVisibility(View.GONE);
				viewHolder.img_mem.setVisibility(View.GONE);
				viewHolder.img_dis.setVisibility(View.GONE);
				viewHolder.img_ori.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Swaps in the new list by reference, then notifyDataSetChanged makes the list view call
	 * getView again for the visible rows.
	 */
	public void setdata(List<BooksResult.Book> booklist) {
		this.bookList = booklist;
		notifyDataSetChanged();
	}

	/**
	 * Static, so it holds no reference to the adapter. One instance is stored as the tag of each
	 * inflated row.
	 */
	private static class ViewHolder {
		ImageView img_ori,img_dis,img_mem;
		ImageView bookimage;
		TextView bookName;
		TextView bookAuthor;
		TextView tbookMessage;
		TextView release_time;
		TextView member_price;
		TextView original_price;
		TextView discount_price;
		TextView tx_line;
	}

}
