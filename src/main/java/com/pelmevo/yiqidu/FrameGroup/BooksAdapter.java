/*
 * Binds the shelf list to grid cells. Position 0 shows the add-book image, entries whose id
 * contains "tmp" render as blank cells, and every other entry shows its name, a read-state label,
 * a trial badge, its reading percentage and its cover. Cell views are recycled through a
 * ViewHolder kept in the view tag, so each branch sets every one of the five widgets to clear
 * content left from an earlier row.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.Bookshelf;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.BitmapCache;
import com.pelmevo.yiqidu.Util.UtilMethod;

import java.io.File;
import java.util.List;

public class BooksAdapter extends ArrayAdapter<Bookshelf> {

	private BitmapCache bitmapCache = new BitmapCache();

	public BooksAdapter(Context context, List<Bookshelf> objects) {

		// The layout passed to super is not what cells show; getView inflates books_layout_item
		// itself.
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	/**
	 * Overwritten on every getView call with the holder of the view being bound.
	 */
	private ViewHolder holder;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new cell is inflated only when no recycled view is supplied.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.books_layout_item,
					null);
			holder = new ViewHolder();
			holder.coverImageView = (ImageView) convertView
					.findViewById(R.id.books_item_book_coverimage_iv);
			holder.bookTryIv = (ImageView) convertView
					.findViewById(R.id.books_try_read_book_iv);
			holder.bookNameTv = (TextView) convertView
					.findViewById(R.id.books_item_bookname_tv);
			holder.bookStatusTv = (TextView) convertView
					.findViewById(R.id.books_item_status_tv);
			holder.postionTv=(TextView) convertView
					.findViewById(R.id.books_item_postion_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.coverImageView.setImageResource(R.drawable.books_addbook);
			holder.bookTryIv.setVisibility(View.GONE);
			holder.bookNameTv.setText("");
			holder.bookStatusTv.setText("");
			holder.postionTv.setText("");
		}else {
			if (getItem(position).getId().contains("tmp")) {
				holder.bookTryIv.setVisibility(View.GONE);
				holder.bookStatusTv.setText("");
				holder.bookNameTv.setText("");
				holder.postionTv.setText("");
				holder.coverImageView.setImageDrawable(null);
			} else {
				holder.bookNameTv.setText(getItem(position).getBook_name());
				// Unread entries show the unread label; read ones show the trial label for status
				// "0" and the reading label otherwise. The trial badge follows status "0" in both
				// cases.
				if ("0".equals(getItem(position).getIs_read())) {
					holder.bookStatusTv.setText("未读");
					if ("0".equals(getItem(position).getStatus())) {
						holder.bookTryIv.setVisibility(View.VISIBLE);
					}else {
						holder.bookTryIv.setVisibility(View.GONE);
					}
				}else {
					if ("0".equals(getItem(position).getStatus())) {
						holder.bookStatusTv.setText("试读");
						holder.bookTryIv.setVisibility(View.VISIBLE);
					}else {
						holder.bookStatusTv.setText("阅读");
						holder.bookTryIv.setVisibility(View.GONE);
					}
				}
				
				// A non-empty read_position is shown with "%" appended, e.g. "35" becomes "35%".
				if (UtilMethod.isNull(getItem(position).getRead_position())) {
					holder.postionTv.setText("");
				}else {
					holder.postionTv.setText(getItem(position).getRead_position()+"%");
				}
				
				File readImage = new File(CustomApp.app.IMAGE_DOWN_PATH
						+ getItem(position).getBook_img());
				if (readImage != null && readImage.exists()) {
					// read only the image bounds first
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(
							CustomApp.app.IMAGE_DOWN_PATH
									+ getItem(position).getBook_img(), options);
					options.inJustDecodeBounds = false;
					// The bounds pass gives the image's full pixel size, which is passed to
					// bitmapCache as the requested size; BitmapFactory reports -1 for both when
					// the file can't be decoded.
					int h = options.outHeight;
					int w = options.outWidth;
					Bitmap bit = null;
					// Any exception from the cache leaves bit null, so the cell falls back to the
					// book_bg image.
					try {
						bit = bitmapCache.getBitmap(CustomApp.app.IMAGE_DOWN_PATH
								+ getItem(position).getBook_img(), w,
								h);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bit != null) {
						holder.coverImageView.setImageBitmap(bit);
						
					} else {
						holder.coverImageView.setImageResource(R.drawable.book_bg);
					}
				} else {
					holder.coverImageView.setImageResource(R.drawable.book_bg);
				}
				
			}
		}

		
		return convertView;
	}

}
