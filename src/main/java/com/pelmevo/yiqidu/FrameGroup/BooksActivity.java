/*
 * Shows the signed-in member's bookshelf as a grid. The first cell opens the category screen to
 * add books, the stored books follow, and blank placeholders whose ids contain "tmp" fill out the
 * last row of three. onResume rebuilds the shared bookshelfs list from the local database and,
 * when books exist, runs RefeshData to mark trial entries that the server reports as bought. A
 * click opens the local file in the reader, or the book's details page when the file is missing. A
 * long click records delPosition and shows a one-option dialog; its callback removes the entry and
 * its file, then rebalances the placeholders using remainder.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.Classification.ClassificationActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.Bookshelf;
import com.pelmevo.yiqidu.Login.LoginActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrderFormBuyResult;

import eu.inmite.android.lib.dialogs.FavoriteCharacterDialogFragment;
import eu.inmite.android.lib.dialogs.IFavoriteCharacterDialogListener;

import java.io.File;
import java.util.ArrayList;

import org.geometerplus.android.afbreader.ReadBookActivity;

public class BooksActivity extends BaseActivity implements IFavoriteCharacterDialogListener{

	private GridView booksGv;
	
	private BooksAdapter adapter;
	
	/**
	 * Index 0 holds the empty add-cell entry, which every handler sets apart by checking position
	 * 0; placeholders with "tmp" ids are only ever appended at the end.
	 */
	private ArrayList<Bookshelf > bookshelfs = new ArrayList<Bookshelf>();
	
	/**
	 * Visible only when the list holds nothing but the add cell.
	 */
	private TextView note_txt1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentXml(R.layout.books_layout);
		note_txt1=(TextView)findViewById(R.id.note_txt1);
		bookshelfs.add(new Bookshelf());
		setTitleText(getResources().getString(R.string.mybookshelf));
		initView();
		myPDT = new ThreadWithProgressDialog();
		// Without a stored login memcard, the user is sent to login with LoginActivity.to_home set
		// first.
		if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
			LoginActivity.to_home = true;
			CustomApp.app.jumpToLogin(BooksActivity.this);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilt from scratch on every resume so the grid matches the database after returning
		// from other screens; the add cell is re-inserted first so it stays at index 0.
		bookshelfs.clear();
		bookshelfs.add(new Bookshelf());
		ArrayList<Bookshelf> list = (ArrayList<Bookshelf>) CustomApp.app.db_manager
				.queryAllBook(CustomApp.app.getLoginMemcard());
		if (list != null && list.size() != 0) {
			bookshelfs.addAll(list);
			
		}
		if (bookshelfs!=null) {
			int len = bookshelfs.size();
			// len of 1 means only the add cell, so no stored books; padding still runs, e.g. len 1
			// gives remainder 1 and two placeholders, filling one row of 3.
			if (len<=1) {
				note_txt1.setVisibility(View.VISIBLE);
			}else
				note_txt1.setVisibility(View.GONE);
				
				// pad the grid with placeholder items to fill the last row of three
				remainder = len % 3;
				// remainder is kept from before padding, and deletion relies on it. Example: the
				// add cell plus 4 books gives len 5, so remainder is 2 and one placeholder makes 6. The
				// add cell plus 3 books gives len 4, so remainder is 1 and two placeholders make 6.
				if (remainder == 2) {		
					Bookshelf b = new Bookshelf();
					b.setId("tmp1");
					bookshelfs.add(b);
				} else if (remainder == 1) {
					Bookshelf b = new Bookshelf();
					b.setId("tmp1");
					bookshelfs.add(b);
					Bookshelf b1 = new Bookshelf();
					b1.setId("tmp2");
					bookshelfs.add(b1);
				} 

		}
		
		// The adapter wraps this same list instance, so the later in-place edits in
		// onListItemSelected and RefeshData only need notifyDataSetChanged.
		adapter = new BooksAdapter(BooksActivity.this, bookshelfs);
		booksGv.setAdapter(adapter);
		// The purchase check runs only when the database returned at least one book.
		if (list != null && list.size() != 0) {
			myPDT.Run(BooksActivity.this, new RefeshData(), R.string.is_loading);
		}
	}

	private void initView() {
		booksGv = (GridView) findViewById(R.id.books_layout_gv);
		booksGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent,
					View view, 
					int position,
					long id) {

				return false;
			}
		});
		booksGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != 0) {
					
					// Placeholder cells ignore clicks.
					if (bookshelfs.get(position).getId().contains("tmp")) {
						return;
					}
					if (UtilMethod.isNull(bookshelfs.get(position)
							.getBook_address())) {
						CustomApp.app.customToast(Gravity.CENTER, 1000, "图书文件错误！");
						return;
					}else {
						// Status "0" is a trial copy under TRY_DOWN_PATH and "1" a bought copy
						// under BUY_DOWN_PATH; any other status value does nothing on click.
						if("0".equals(bookshelfs.get(position).getStatus())){//试读
							
							File tryBook = new File(CustomApp.app.TRY_DOWN_PATH
									+ bookshelfs.get(position).getBook_address());
							// With no local file, the details page for the book's bid is opened
							// instead of the reader.
							if (!tryBook.exists()) {
								Intent intent = new Intent(BooksActivity.this,
										BookDetailsActivity.class);
								intent.putExtra("bookId", bookshelfs
										.get(position).getBid());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								return;
							}
							
							// On first open, is_read flips to "1" and is saved before launching,
							// so the adapter's label has changed by the time the grid returns.
							if ("0".equals(bookshelfs.get(position).getIs_read())) {
								bookshelfs.get(position).setIs_read("1");
								CustomApp.app.db_manager
										.updateBookToBookshelf(bookshelfs
												.get(position));
							}
							Intent intent = new Intent(BooksActivity.this,
									ReadBookActivity.class);
							intent.putExtra("bookshelf", bookshelfs.get(position));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							// The server report goes out after the reader starts, flagged true for
							// a trial copy.
							requestWeb(true,bookshelfs.get(position).getBid());
						}
						if("1".equals(bookshelfs.get(position).getStatus())){//购买
							
							File buyBook = new File(CustomApp.app.BUY_DOWN_PATH
									+ bookshelfs.get(position).getBook_address());
							if (!buyBook.exists()) {
								Intent intent = new Intent(BooksActivity.this,
										BookDetailsActivity.class);
								intent.putExtra("bookId", bookshelfs
										.get(position).getBid());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								return;
							}
							if ("0".equals(bookshelfs.get(position).getIs_read())) {
								bookshelfs.get(position).setIs_read("1");
								CustomApp.app.db_manager
										.updateBookToBookshelf(bookshelfs
												.get(position));
							}
							Intent intent = new Intent(BooksActivity.this,
									ReadBookActivity.class);
							intent.putExtra("bookshelf", bookshelfs.get(position));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							requestWeb(false,bookshelfs.get(position).getBid());
						}
						
					}
				}else{
					// The add cell sets isPageShelf before opening the category screen.
					CustomApp.app.isPageShelf=true;
					Intent intent =new Intent(BooksActivity.this, ClassificationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}
		});
		booksGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returns true for the add cell as well, consuming the long click; placeholders
				// return false.
				if (position != 0) {
					if (bookshelfs.get(position).getId().contains("tmp")) {
						return false;
					}
					// Remembered because the dialog callback receives only the chosen text and
					// index, not the entry.
					delPosition = position;
					setTheme(R.style.DefaultDarkTheme);
					FavoriteCharacterDialogFragment.show(BooksActivity.this,
							"《" + bookshelfs.get(position).getBook_name() + "》",
							new String[] { "删除" }, false);
				}
				return true;
			}

		});

	}
	
	/**
	 * -1 means no deletion is pending; set by the long click, reset after a successful delete.
	 */
	private int delPosition = -1;
	
	@Override
	public void onListItemSelected(String value, int number) {
		// The dialog offers the single delete option, so any selection removes the entry at
		// delPosition; only a database result of 1 counts as success.
		int del = CustomApp.app.db_manager.removeBookToBookshelf(bookshelfs
				.get(delPosition));
		if (del == 1) {
			File delFile = null;
			// The file to delete is picked by status, matching the folder the click handler reads
			// from.
			if ("1".equals(bookshelfs.get(delPosition).getStatus())) {
				delFile = new File(CustomApp.app.BUY_DOWN_PATH
						+ bookshelfs.get(delPosition).getBook_address());
			}else {
				delFile = new File(CustomApp.app.TRY_DOWN_PATH
						+ bookshelfs.get(delPosition).getBook_address());
			}
			if (delFile != null && delFile.exists()) {
				delFile.delete();
			}			
			bookshelfs.remove(delPosition);
			// Rebalances padding after one real entry is removed. If remainder was 1, two placeholders
			// existed and the new remainder is 0, so both are dropped. If remainder was 2, one existed
			// and now two are needed. If remainder was 0, none existed and now one is needed.
			if (remainder == 1) {
				bookshelfs.remove(bookshelfs.size() - 1);
				bookshelfs.remove(bookshelfs.size() - 1);
				remainder = 0;
			} else if (remainder == 2) {
				Bookshelf b1 = new Bookshelf();
				b1.setId("tmp2");
				bookshelfs.add(b1);
				remainder = 1;
			} else {
				Bookshelf b = new Bookshelf();
				b.setId("tmp1");
				bookshelfs.add(b);
				remainder = 2;
			}
			
			delPosition = -1;
			adapter.notifyDataSetChanged();
		} else {
			// On failure the list, padding and delPosition are left as they were.
			CustomApp.app.customToast(Gravity.CENTER, 1000, "删除失败，请重试！");
		}
	}
	
	int remainder = 0;
	
	
	/**
	 * Reports the opened book to the server on a background thread.
	 */
	private void requestWeb(final boolean tryRead,final String bid) {
		// Both reports run on a new thread; their results are not read.
		new Thread() {
			public void run() {
				if (tryRead) {//试读
					CustomApp.app.readInterface.reportProbationBook(
							CustomApp.app.getLoginMemcard(), bid,
							CustomApp.app.getLoginToken());
				}else{//非试读
					CustomApp.app.readInterface.reportReadBook(
							CustomApp.app.getLoginMemcard(), bid,
							CustomApp.app.getLoginToken());
				}
			}
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is passed to the hosting parent activity rather than closing this one.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class RefeshData implements ThreadWithProgressDialogTask{
		/**
		 * Filled by TaskMain with the trial entries the server lists as bought, then applied by
		 * OnTaskDone.
		 */
		private ArrayList<Bookshelf> modify  = new ArrayList<Bookshelf>();
		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// Each matched entry becomes status "1" and is saved, so later clicks look for its
			// file under BUY_DOWN_PATH.
			for (int i = 0; i < modify.size(); i++) {
				modify.get(i).setStatus("1");
				CustomApp.app.db_manager.updateBookToBookshelf(modify.get(i));
			}
			adapter.notifyDataSetChanged();
			return true;
		}

		@Override
		public boolean TaskMain() {
			// The order list is fetched only when initRegistUser returns 1.
			int initReg= ReadMainActivity.initRegistUser();
			if (initReg==1) {//注册成功
				OrderFormBuyResult buy=CustomApp.app.readInterface.getOrdersFormBuy(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken());
				if (buy!=null&&"success".equals(buy.getStatus())) {
					String[] books=buy.getResults();
					if (books.length>0&&bookshelfs.size()>0) {
						for (int i = 0; i < bookshelfs.size(); i++) {
							// The add cell and placeholders carry no status and so never match
							// here; the break stops a bid that appears twice in the results from
							// adding the same entry twice.
							if ("0".equals(bookshelfs.get(i).getStatus())) {//试读
								for (int j = 0; j < books.length; j++) {
									if (bookshelfs.get(i).getBid().equals(books[j])) {
										modify.add(bookshelfs.get(i));
										break;
									}
								}
							}
						}
					}else {
						return true;
					}
				}else {
					return true;
				}
				
				
				
			}else {
				return true;
			}
			// TaskMain returns true on every path, whether or not anything matched.
			return true;
		}
		
	}
	private ThreadWithProgressDialog myPDT;
}
