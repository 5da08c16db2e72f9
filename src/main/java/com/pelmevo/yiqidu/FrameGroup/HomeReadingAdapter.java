/*
 * Adapter that shows a list of books in home_all_item rows, each with a cover, name and author. It
 * reuses recycled rows through a ViewHolder stored in the row's tag. The activity argument is
 * accepted but never stored.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import java.util.List;

public class HomeReadingAdapter extends BaseAdapter {

	private Context context;
	private List<BooksResult.Book> readingbook;
	private int activity;
	private LayoutInflater inflater;
	public HomeReadingAdapter(Context context,List<BooksResult.Book> readingbooks,int activity)
	{
		this.readingbook = readingbooks;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns the list size, which gives 0 for an empty list; the list itself must not be
		// null.
		return readingbook.size()>0 ? readingbook.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so click handlers that call getItemAtPosition get no book from this
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	class ViewHolder{
		ImageView imageview;
		TextView tv_name;
		TextView tv_author;
	}
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder vHolder;
		// A new row is inflated only when there is no view to recycle; otherwise its holder is
		// read back from the tag.
		if(convertview == null)
		{
			vHolder = new ViewHolder();
			convertview = inflater.inflate(R.layout.home_all_item, null);
			vHolder.imageview =(ImageView)convertview.findViewById(R.id.home_item_img);
			vHolder.tv_name = (TextView)convertview.findViewById(R.id.book_Name);
			vHolder.tv_author = (TextView)convertview.findViewById(R.id.book_Author);
			convertview.setTag(vHolder);
		}
		else {
			vHolder = (ViewHolder)convertview.getTag();
		}
		final BooksResult.Book bs = readingbook.get(position);
		if(bs != null)
		{
			// The cover URL is the fixed media prefix followed by the book's page address.
			CustomApp.IMAGE_CACHE.get("http://media.example/"+bs.getBpage_address(),vHolder.imageview);
			vHolder.tv_name.setText(bs.getBname());
			vHolder.tv_author.setText(bs.getAuthor());
		}
		return convertview;
	}
}
