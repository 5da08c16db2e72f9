/*
 * Drives the category, keyword-search and reader-dynamics screens under Robolectric and checks
 * each list against the same server calls made through CustomApp.app.readInterface. Most tests
 * launch the main screen and reach ClassificationActivity or ReaderDynamicActivity. They enter
 * terms through search(), which visits SearchRecordActivity and pauses and resumes the host by
 * hand. rows() and shows() poll a pull-to-refresh list until its adapter holds the expected count
 * plus one header, so row i always pairs with result i-1. History is checked in the
 * search_book_info and search_name_info preferences, and the shelf tests check the local book
 * database.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.Classification.ClassificationActivity;
import com.pelmevo.yiqidu.FrameGroup.BooksActivity;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.FrameGroup.ReaderDynamicActivity;
import com.pelmevo.yiqidu.FrameGroup.SearchRecordActivity;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.CategoryListResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.DynamicResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.Callable;

/** J16 categories, J17 keyword search with its history, J18 the reader dynamics tab. */
public class SearchTest extends AppTest {

	/** J16 */
	@Test
	public void categoriesShowThreeCoversPageAndOpenABook() {
		ReadMainActivity main = launch();
		// Tapping the home tab's top-right view must start ClassificationActivity, which next()
		// then returns.
		tab(main, HomeActivity.class).findViewById(R.id.base_top_right_tv).performClick();
		ClassificationActivity cls = next(ClassificationActivity.class);
		// The expected categories come from the same interface with page 1 and size 10; the row
		// count asserted next must equal this result's size.
		CategoryListResult all = CustomApp.app.readInterface.getCategoryList("", 1, 10, "", "3");
		ListView lv = rows(cls, R.id.refresh_view_class_fragment, all.getResults().size());
		CategoryListResult.Category first = all.getResults().get(0);
		// Row 1 holds the first category because position 0 is the list header that rows() counts
		// as the extra item.
		View row = row(lv, 1);
		assertEquals(first.getCname(), text(row, R.id.textView_title));
		// Index 2 of the category's books is the third cover, shown through tv_name_3 and
		// net_img_3, so the first category needs at least three books for this line to pass.
		assertEquals(first.getBooks_list().get(2).getBname(), text(row, R.id.tv_name_3));
		assertEquals(View.VISIBLE, row.findViewById(R.id.net_img_3).getVisibility());
		// Selecting the last position scrolls the list to its end, which must produce the
		// last-page toast checked below.
		lv.setSelection(lv.getCount() - 1);
		assertEquals("已经是最后一页了", toast());
		// The second cover maps to books_list index 1, and that book's bid must reach
		// BookDetailsActivity as the bookId extra.
		row.findViewById(R.id.net_img_2).performClick();
		assertEquals(first.getBooks_list().get(1).getBid(), next(BookDetailsActivity.class).getIntent().getStringExtra("bookId"));
	}

	/** J17: two keywords, each sort, then a term chosen from the history; cancel returns to the categories. */
	@Test
	public void searchTwoKeywordsInEachSortAndFromHistory() {
		ReadMainActivity main = launch();
		tab(main, HomeActivity.class).findViewById(R.id.base_top_right_tv).performClick();
		ClassificationActivity cls = next(ClassificationActivity.class);
		// The category count is kept so the list can be checked again after cancelling the search
		// at the end.
		int categories = CustomApp.app.readInterface.getCategoryList("", 1, 10, "", "3").getResults().size();
		rows(cls, R.id.refresh_view_class_fragment, categories);
		// The same box is reused throughout: search() taps it, and later assertions read back the
		// term it was given.
		TextView box = (TextView) cls.findViewById(R.id.editText_search_book_class);
		search(cls, box, "海川");
		// With no sort tab tapped, results must match order "x", and the search button must be
		// relabelled as the cancel text while results show.
		shows(cls, "x", "海川");
		assertEquals("取消", text(cls, R.id.textView_search_book_class));
		// The praise and price tabs switch the order key to "h" and "j"; each must reload page 1
		// for the same term.
		cls.findViewById(R.id.text_view_praise).performClick();
		shows(cls, "h", "海川");
		cls.findViewById(R.id.text_view_price).performClick();
		shows(cls, "j", "海川");
		search(cls, box, "的");
		// The second term is used for paging: its first-page size is kept as the base count.
		int first = shows(cls, "x", "的").getResults().size();
		ListView lv = ((PullToRefreshListView) cls.findViewById(R.id.refresh_view_class_search)).getRefreshableView();
		// Scrolling to the end must append page 2 of the same key. For example, 10 first-page rows
		// plus 4 more means the adapter must reach 15 with the header.
		lv.setSelection(lv.getCount() - 1);
		rows(cls, R.id.refresh_view_class_search, first + CustomApp.app.readInterface.getBooksList("", "x", "",
				"的", 2, 10, "").getResults().size());
		// Tapping the box again opens the history screen; the host is paused by hand because
		// Robolectric leaves the host's lifecycle alone.
		box.performClick();
		pause(cls);
		SearchRecordActivity sr = next(SearchRecordActivity.class);
		ListView history = (ListView) sr.findViewById(R.id.listViewRecord);
		// Exactly the two terms searched so far are listed, though the first was shown in three
		// sort orders.
		assertEquals(2, history.getAdapter().getCount());
		// The assertion below requires history position 0 to hold the first term searched, so the
		// history's ordering is part of what this checks.
		history.performItemClick(history.getChildAt(0), 0, 0);
		// The box is expected to show the chosen term only after the host is resumed.
		resume(cls);
		assertEquals("海川", box.getText().toString());
		// Choosing a term from history must return to order "x", not the price order tapped last.
		shows(cls, "x", "海川");
		// During a search the same view acts as cancel: it empties the box, restores the category
		// list and relabels itself.
		cls.findViewById(R.id.textView_search_book_class).performClick();
		rows(cls, R.id.refresh_view_class_fragment, categories);
		assertEquals("", box.getText().toString());
		assertEquals("搜索", text(cls, R.id.textView_search_book_class));
	}

	/** An empty keyword is refused on both screens; the history keeps a term once and clears. */
	@Test
	public void emptyTermRefusedAndHistoryKeptOnceThenCleared() {
		// Started directly, without the main screen, since only the search views are needed.
		ClassificationActivity cls = (ClassificationActivity) start(new Intent(RuntimeEnvironment.getApplication(),
				ClassificationActivity.class));
		// With an empty box the search button only raises the refusal toast.
		cls.findViewById(R.id.textView_search_book_class).performClick();
		assertEquals("请输入关键字", toast());
		TextView box = (TextView) cls.findViewById(R.id.editText_search_book_class);
		box.performClick();
		SearchRecordActivity sr = next(SearchRecordActivity.class);
		// Input of spaces only counts as empty: the history screen refuses it and stays open.
		type(sr, R.id.editText_search, "  ");
		assertEquals("请输入关键字", clickForToast(sr, R.id.textView_search));
		assertFalse(sr.isFinishing());
		// Searching the same term twice must store it only once.
		search(cls, box, "星河");
		search(cls, box, "星河");
		SharedPreferences books = cls.getSharedPreferences("search_book_info", 0);
		// History is a single comma-terminated string, so one term followed by one comma proves
		// that no duplicate was stored.
		assertEquals("星河,", books.getString("searchNames", ""));
		box.performClick();
		sr = next(SearchRecordActivity.class);
		ListView history = (ListView) sr.findViewById(R.id.listViewRecord);
		assertEquals(1, history.getAdapter().getCount());
		// Clearing must empty both the shown list and the stored string after the same click.
		sr.findViewById(R.id.clean_record_btn).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals("", books.getString("searchNames", ""));
	}

	/** From the bookshelf's add cell a found e-book goes onto the shelf once; paper books can't. */
	@Test
	public void shelfModePutsAnEbookOnTheShelfOnce() {
		// Entered from the bookshelf, so each result row can carry a put-on-shelf button.
		ClassificationActivity cls = shelfSearch("青梧");
		BooksResult found = shows(cls, "x", "青梧");
		ListView lv = ((PullToRefreshListView) cls.findViewById(R.id.refresh_view_class_search)).getRefreshableView();
		// Walks from the last result up to row 1, scrolling each row into view and idling the
		// looper so it is bound before it is read.
		for (int i = found.getResults().size(); i > 0; i--) {
			lv.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			TextView put = (TextView) row(lv, i).findViewById(R.id.put_bookshelf);
			// Only e-books (isebook not 0) may show the button with its label; for paper books a
			// hidden button and an empty label both read as "".
			assertEquals(found.getResults().get(i - 1).getIsebook() == 0 ? "" : "放入书架",
					put.getVisibility() == View.VISIBLE ? put.getText().toString() : "");
		}
		String memcard = CustomApp.app.getLoginMemcard();
		// The first result is tapped twice, yet the database must hold one book with that bid, and
		// the label must turn to the on-shelf text.
		for (int k = 0; k < 2; k++) {
			row(lv, 1).findViewById(R.id.put_bookshelf).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("已在书架", text(row(lv, 1), R.id.put_bookshelf));
		assertEquals(1, CustomApp.app.db_manager.queryAllBook(memcard).size());
		assertEquals(found.getResults().get(0).getBid(), CustomApp.app.db_manager.queryAllBook(memcard).get(0).getBid());
	}

	/** Shelf mode, scrolled down and back: a shelved row neither opens another book nor shelves one. */
	@Test
	public void shelfModeRowsKeepTheirBookWhenScrolled() {
		// Uses the same paging term as the keyword test, so the list scrolls.
		ClassificationActivity cls = shelfSearch("的");
		BooksResult found = shows(cls, "x", "的");
		ListView lv = ((PullToRefreshListView) cls.findViewById(R.id.refresh_view_class_search)).getRefreshableView();
		// Tries to shelve rows 1, 3, 5 and so on; paper-book rows take nothing, so the shelved
		// count is read back from the database rather than computed.
		for (int i = 1; i <= found.getResults().size(); i += 2) {
			lv.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			row(lv, i).findViewById(R.id.put_bookshelf).performClick();
		}
		String memcard = CustomApp.app.getLoginMemcard();
		int shelved = CustomApp.app.db_manager.queryAllBook(memcard).size();
		// Walks back up from the bottom; a row may open nothing, but anything it opens must carry
		// that row's own bid.
		for (int i = found.getResults().size(); i > 0; i--) {
			lv.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			row(lv, i).performClick();
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertTrue(opened == null || found.getResults().get(i - 1).getBid().equals(opened.getStringExtra("bookId")));
			TextView put = (TextView) row(lv, i).findViewById(R.id.put_bookshelf);
			// Tapping a button that already reads the on-shelf label must add nothing; the final
			// count must equal the one taken before this loop.
			if ("已在书架".equals(put.getText().toString())) {
				put.performClick();
			}
		}
		assertEquals(shelved, CustomApp.app.db_manager.queryAllBook(memcard).size());
	}

	/** J18 */
	@Test
	public void dynamicsPageFilterByReaderOpenBookAndReader() {
		newReader();
		// The recommendation is reported for a fixed bid before launch, ahead of the tab's first
		// load.
		CustomApp.app.readInterface.reportRecommendBook(CustomApp.app.getLoginMemcard(),
				"b7a2d4e8_5c1f_4e39_9d60_3f8a1b7e2c95", CustomApp.app.getLoginToken());
		ReadMainActivity main = launch();
		// The bottom bar switches to the dynamics tab, and tab() returns the activity hosted
		// there.
		main.findViewById(R.id.read_main_bottom_dynamic_tv).performClick();
		ReaderDynamicActivity rd = tab(main, ReaderDynamicActivity.class);
		// Page 1, size 10, no name filter; the tab must show exactly 10 rows, so the unfiltered
		// feed needs at least ten entries.
		DynamicResult all = dynamics("");
		ListView lv = rows(rd, R.id.refresh_view, 10);
		// textView_name shows the entry's dmc_content.
		assertEquals(all.getResults().get(0).getDmc_content(), text(row(lv, 1), R.id.textView_name));
		lv.setSelection(lv.getCount() - 1);
		// Page 2 must be non-empty so that scrolling adds rows. For example, 10 rows plus 6 more
		// gives 17 adapter items with the header.
		int more = CustomApp.app.readInterface.getDynamicInfo(CustomApp.app.getLoginMemcard(), "", 2, 10,
				CustomApp.app.getLoginToken()).getResults().size();
		assertTrue(more > 0);
		rows(rd, R.id.refresh_view, 10 + more);
		// The reader name goes through the same key argument that dynamics() passes.
		search(main, rd.findViewById(R.id.editText_search_reader_dynam), "柯南迷");
		DynamicResult his = dynamics("柯南迷");
		lv = rows(rd, R.id.refresh_view, his.getResults().size());
		assertEquals("取消", text(rd, R.id.textView_search_reader_dynam));
		assertEquals(his.getResults().get(0).getDmc_content(), text(row(lv, 1), R.id.textView_name));
		// A row click opens the entry's book.
		lv.performItemClick(row(lv, 1), 1, 0);
		assertEquals(his.getResults().get(0).getBid(), next(BookDetailsActivity.class).getIntent().getStringExtra("bookId"));
		// The head image instead opens ReadMainActivity with Pressed set to 2, and localUserId
		// must become the entry's dmc_uid.
		row(lv, 1).findViewById(R.id.imageViewHead).performClick();
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReadMainActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(2, reader.getIntExtra("Pressed", 0));
		assertEquals(his.getResults().get(0).getDmc_uid(), CustomApp.app.localUserId);
		// Cancel restores the unfiltered first page of 10 and empties the box.
		rd.findViewById(R.id.textView_search_reader_dynam).performClick();
		rows(rd, R.id.refresh_view, 10);
		assertEquals("", text(rd, R.id.editText_search_reader_dynam));
		assertEquals("搜索", text(rd, R.id.textView_search_reader_dynam));
	}

	/** An empty reader name is refused; a name nobody has shows the empty page, and its history is kept apart. */
	@Test
	public void readerNameEmptyRefusedUnknownShowsNothing() {
		ReadMainActivity main = launch();
		main.findViewById(R.id.read_main_bottom_dynamic_tv).performClick();
		ReaderDynamicActivity rd = tab(main, ReaderDynamicActivity.class);
		// The first page must be loaded before the empty-name tap.
		rows(rd, R.id.refresh_view, 10);
		// An empty name gets the reader screen's own refusal text, not the book search's.
		rd.findViewById(R.id.textView_search_reader_dynam).performClick();
		assertEquals("请输入读者名称", toast());
		rd.findViewById(R.id.editText_search_reader_dynam).performClick();
		SearchRecordActivity sr = next(SearchRecordActivity.class);
		assertEquals("请输入读者名称", clickForToast(sr, R.id.textView_search));
		assertFalse(sr.isFinishing());
		// A name with no entries must swap the list layout for no_date_layout.
		search(main, rd.findViewById(R.id.editText_search_reader_dynam), "无此读者");
		shown(rd, R.id.no_date_layout);
		assertEquals(View.GONE, rd.findViewById(R.id.have_data_layout_reader_dynamic).getVisibility());
		// Reader names are kept in search_name_info, and the book history in search_book_info must
		// stay empty.
		assertEquals("无此读者,", rd.getSharedPreferences("search_name_info", 0).getString("searchNames", ""));
		assertEquals("", rd.getSharedPreferences("search_book_info", 0).getString("searchNames", ""));
	}

	/** A new reader's search for term from the bookshelf's add cell (shelf mode). */
	private ClassificationActivity shelfSearch(String term) {
		// A fresh reader, as the shelf tests count the stored books of this memcard, e.g. exactly
		// one after two taps.
		newReader();
		ReadMainActivity main = launch();
		main.findViewById(R.id.read_main_bottom_books_tv).performClick();
		GridView grid = (GridView) tab(main, BooksActivity.class).findViewById(R.id.books_layout_gv);
		// Clicks grid position 0 without passing a view.
		grid.performItemClick(null, 0, 0);
		ClassificationActivity cls = next(ClassificationActivity.class);
		search(cls, cls.findViewById(R.id.editText_search_book_class), term);
		return cls;
	}

	/** Taps the search box, enters a term on the history screen and returns to the host with it. */
	private SearchRecordActivity search(Activity host, View box, String term) {
		// Order matters: the box starts SearchRecordActivity, then the host is paused, and it is
		// resumed only after the history screen has finished.
		box.performClick();
		pause(host);
		SearchRecordActivity sr = next(SearchRecordActivity.class);
		type(sr, R.id.editText_search, term);
		sr.findViewById(R.id.textView_search).performClick();
		// A valid term must finish the history screen; the refusal tests check the opposite.
		assertTrue(sr.isFinishing());
		resume(host);
		return sr;
	}

	/**
	 * Robolectric records started activities but does not pause or resume the one that started
	 * them, so the tests make these lifecycle calls themselves around each visit to
	 * SearchRecordActivity.
	 */
	private static void pause(Activity a) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
	}

	private static void resume(Activity a) {
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	/** The search results show the server's first page for this order and key, in its order. */
	private static BooksResult shows(Activity cls, String order, String key) {
		// Fetched with the reader's memcard and token, page 1, size 10.
		BooksResult expected = CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(), order, "",
				key, 1, 10, CustomApp.app.getLoginToken());
		ListView lv = rows(cls, R.id.refresh_view_class_search, expected.getResults().size());
		// Only rows that are laid out are compared: the loop stops at getChildCount(), so a long
		// list is checked only in its visible part.
		for (int i = 1; i < lv.getChildCount() && i <= expected.getResults().size(); i++) {
			assertEquals(expected.getResults().get(i - 1).getBname(), text(row(lv, i), R.id.tv_bookname));
		}
		return expected;
	}

	/**
	 * Reader dynamics, page 1 of size 10; the tests pass an empty key for the unfiltered feed.
	 */
	private static DynamicResult dynamics(String key) {
		return CustomApp.app.readInterface.getDynamicInfo(CustomApp.app.getLoginMemcard(), key, 1, 10,
				CustomApp.app.getLoginToken());
	}

	/** The list of a pull-to-refresh view once it holds n rows besides its header. */
	private static ListView rows(Activity a, int id, final int n) {
		// Pending main-thread work runs first, so adapter updates already posted are applied
		// before polling.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Ready only when the adapter holds n plus the header (n=10 means 11) and at least
				// one row besides the header is laid out.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n + 1 && lv.getChildCount() > 1;
			}
		});
		return lv;
	}

}
