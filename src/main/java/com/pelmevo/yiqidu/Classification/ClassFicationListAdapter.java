/*
 * Binds a list of categories to rows that each show the category name and up to three of its
 * books, each book as a cover image plus title, or an empty layout when the category has no books.
 * getView reuses row views through a ViewHolder kept in the view's tag. It then picks how many
 * book slots to show from the size of that category's book list, and calls the matching slot
 * methods in order, first slot through third. Each slot loads its cover through the shared
 * CustomApp.IMAGE_CACHE from a URL built from the book's page address, and tapping a cover opens
 * BookDetailsActivity with that book's id.
 */
package com.pelmevo.yiqidu.Classification;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.CategoryListResult;

import java.util.List;

public class ClassFicationListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference: ClassificationFragment fills and clears this same list and then calls
	 * notifyDataSetChanged, so getCount and getView read its current contents.
	 */
	private List<CategoryListResult.Category> list;
	private LayoutInflater mIn;
	/**
	 * Reassigned in every getView call to the current row's books; it carries nothing from one row
	 * to the next.
	 */
	List<BooksResult.Book> books = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 */
	public ClassFicationListAdapter(Context context,
			List<CategoryListResult.Category> list) {
		this.context = context;
		this.list = list;
		mIn = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 返回列表条数
	 */
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its children are looked up once, then the holder is stored as
		// the view's tag so a recycled convertView skips findViewById.
		ViewHolder vh;
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = mIn.inflate(R.layout.class_frament_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.textView_title);
			vh.imageOne = (ImageView) convertView.findViewById(R.id.net_img_1);
			vh.imageTwo = (ImageView) convertView.findViewById(R.id.net_img_2);
			vh.imageThree = (ImageView) convertView
					.findViewById(R.id.net_img_3);
			vh.txtOne = (TextView) convertView.findViewById(R.id.tv_name_1);
			vh.txtTwo = (TextView) convertView.findViewById(R.id.tv_name_2);
			vh.txtThree = (TextView) convertView.findViewById(R.id.tv_name_3);

			vh.have_layout = (LinearLayout) convertView
					.findViewById(R.id.have_layout_item_fen_lei);
			vh.no_layout = (LinearLayout) convertView
					.findViewById(R.id.no_layout_item_fen_lei);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Row rules by book count: 0 shows only no_layout; 1 shows slot one; 2 shows slots one and
		// two; 3 or more shows all three, and books past the third are not displayed. For example,
		// a category with 5 books fills its slots from indices 0, 1 and 2.
		books = list.get(position).getBooks_list();

		vh.title.setText(list.get(position).getCname());
		if (books.size() > 0) {
			vh.no_layout.setVisibility(View.GONE);
			vh.have_layout.setVisibility(View.VISIBLE);
			// Each branch sets every slot's visibility, because a recycled row may still carry the
			// visibility left by the category it showed before.
			if (books.size() == 1) {
				vh.imageOne.setVisibility(View.VISIBLE);
				vh.imageTwo.setVisibility(View.GONE);
				vh.imageThree.setVisibility(View.GONE);
				vh.txtOne.setVisibility(View.VISIBLE);
				vh.txtTwo.setVisibility(View.GONE);
				vh.txtThree.setVisibility(View.GONE);
				setOneBookContent(books, vh);

			} else if (books.size() == 2) {

				vh.imageOne.setVisibility(View.VISIBLE);
				vh.imageTwo.setVisibility(View.VISIBLE);
				vh.imageThree.setVisibility(View.GONE);
				vh.txtOne.setVisibility(View.VISIBLE);
				vh.txtTwo.setVisibility(View.VISIBLE);
				vh.txtThree.setVisibility(View.GONE);

				setOneBookContent(books, vh);
				setTwoBookContent(books, vh);

			} else if (books.size() >= 3) {

				vh.imageOne.setVisibility(View.VISIBLE);
				vh.imageTwo.setVisibility(View.VISIBLE);
				vh.imageThree.setVisibility(View.VISIBLE);
				vh.txtOne.setVisibility(View.VISIBLE);
				vh.txtTwo.setVisibility(View.VISIBLE);
				vh.txtThree.setVisibility(View.VISIBLE);

				setOneBookContent(books, vh);
				setTwoBookContent(books, vh);
				setThreeBookContent(books, vh);

			}
		} else {
			vh.no_layout.setVisibility(View.VISIBLE);
			vh.have_layout.setVisibility(View.GONE);

		}

		return convertView;

	}

	/**
	 * 第一本书的封面和书名设置
	 * 
	 * @param books
	 * @param vh
	 */
	public void setOneBookContent(final List<BooksResult.Book> books, final ViewHolder vh) {
		// Requires books to have at least one element; getView calls this only when the size is
		// above 0. The tag holds the same URL that is passed to the cache for this view.
		vh.imageOne.setTag("http://covers.example/" + books.get(0).getBpage_address());
		CustomApp.IMAGE_CACHE.get("http://covers.example/" + books.get(0).getBpage_address(),
				vh.imageOne);
		vh.txtOne.setText(books.get(0).getBname());
		// The listener is set on every bind, replacing the one left by a previous row, so a
		// recycled cover opens the book it now shows. It reads index 0 of the list captured at
		// bind time.
		vh.imageOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				Intent intent=new Intent(context,BookDetailsActivity.class);
				intent.putExtra("bookId", books.get(0).getBid());
				context.startActivity(intent);

			}
		});

	}

	/**
	 * 第二本书的封面和书名设置
	 * 
	 * @param books
	 * @param vh
	 */
	public void setTwoBookContent(final List<BooksResult.Book> books,
			final ViewHolder vh) {
		// Requires at least two books; getView calls this only when the size is 2 or more, after
		// setOneBookContent.
		vh.imageTwo.setTag("http://covers.example/" + books.get(1).getBpage_address());
		CustomApp.IMAGE_CACHE.get("http://covers.example/" + books.get(1).getBpage_address(),
				vh.imageTwo);
		vh.txtTwo.setText(books.get(1).getBname());
		vh.imageTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,BookDetailsActivity.class);
				intent.putExtra("bookId", books.get(1).getBid());
				context.startActivity(intent);
				
			}
		});

	}

	/**
	 * 第三本书的封面和书名设置
	 * 
	 * @param books
	 * @param vh
	 */
	public void setThreeBookContent(final List<BooksResult.Book> books,
			final ViewHolder vh) {
		// Requires at least three books; only the size >= 3 branch calls it.
		vh.imageThree.setTag("http://covers.example/" + books.get(2).getBpage_address());
		CustomApp.IMAGE_CACHE.get("http://covers.example/" + books.get(2).getBpage_address(),
				vh.imageThree);
		vh.txtThree.setText(books.get(2).getBname());
		vh.imageThree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(context,BookDetailsActivity.class);
				intent.putExtra("bookId", books.get(2).getBid());
				context.startActivity(intent);
				
		
			}
		});

	}

	/**
	 * Child views of one row, looked up once at inflation. have_layout and no_layout are toggled
	 * so that exactly one of them is visible in each row.
	 */
	class ViewHolder {
		// Item layout中的对象
		private TextView title; // 每一排的标题
		private ImageView imageOne; // 第一本书的图片
		private ImageView imageTwo; // 第二本书的图片
		private ImageView imageThree; // 第三本书的图片
		private TextView txtOne; // 第一本书的名称
		private TextView txtTwo; // 第二本书的名称
		private TextView txtThree; // 第三本书的名称

		private LinearLayout have_layout;
		private LinearLayout no_layout;

	}

}
