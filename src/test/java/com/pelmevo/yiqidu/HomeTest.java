/*
 * Tests of the home tab and its two "more" pages, checking each screen against what the server
 * returns for the same query via books(). Lists are reached as android.R.id.list and driven with
 * the inherited rows, loadMore, row and text helpers. Item positions include header rows: two on
 * home, one on each "more" page, so position p shows book p - 2 or p - 1. Clicks are verified with
 * started(), which gives the started activity's class name and the book id it carries, or "null".
 * A token is swapped by reflection to make the server refuse a refresh, then put back.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.Classification.ClassificationActivity;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WeRead.NewBookReadActivity;
import com.pelmevo.yiqidu.WeRead.WeAreReadingActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/** J5 the home tab, J6 its two "more" pages. */
public class HomeTest extends AppTest {

	/** The books the server lists in this order, page 1. */
	static List<BooksResult.Book> books(String order, int size) {
		// Fetches page 1 in "desc" direction with the logged-in memcard and token; order "z" feeds
		// the everyone shelf, "s" the new-books shelf and "" the paged home list, as the
		// assertions below pair them.
		return CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(), order, "desc", "", 1, size,
				CustomApp.app.getLoginToken()).getResults();
	}

	/** J5: shelves (their header row opens nothing), paged list, daily points, a book, My centre, categories. */
	@Test
	public void homeListsShelvesPagesAndOpensBook() {
		newReader();
		HomeActivity home = home();
		// Opening home awards 5 points; the same value after the refresh further down shows the
		// award is not given again.
		assertEquals(5, points());
		LinearLayout every = (LinearLayout) home.findViewById(R.id.everyone_item);
		LinearLayout news = (LinearLayout) home.findViewById(R.id.news_item);
		assertEquals(10, every.getChildCount());
		assertEquals(10, news.getChildCount());
		assertEquals(books("z", 1).get(0).getBname(), text(every.getChildAt(0), R.id.book_Name));
		// New-book names can be wrapped across lines, so the newlines are dropped before
		// comparing.
		assertEquals(books("s", 1).get(0).getBname(), text(news.getChildAt(0), R.id.book_Name).replace("\n", ""));

		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Position 1 is a header row; clicking it must start nothing.
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Home pages 5 books at a time: 2 headers + 5 rows, then 2 + 10 after one more page.
		loadMore(list, 2 + 10);
		List<BooksResult.Book> all = books("", 10);
		// Position 8 minus the 2 headers is index 6 of the first 10 books.
		list.performItemClick(null, 2 + 6, 0);
		assertEquals(BookDetailsActivity.class.getName() + " " + all.get(6).getBid(), started());
		news.getChildAt(1).performClick();
		assertEquals(BookDetailsActivity.class.getName() + " " + books("s", 2).get(1).getBid(), started());
		home.getLeftTopTv().performClick();
		assertEquals(MyCenterActivity.class.getName() + " null", started());
		home.findViewById(R.id.base_top_right_tv).performClick();
		assertEquals(ClassificationActivity.class.getName() + " null", started());

		((PullToRefreshListView) home.findViewById(R.id.home_list)).setRefreshing(true);
		rows(list, 2 + 5);
		assertEquals(5, points());
	}

	/** J6: each header link opens its page, which pages on and opens a book. */
	@Test
	public void morePagesListPageAndOpenBooks() {
		HomeActivity home = home();
		home.findViewById(R.id.everyon_text).performClick();
		WeAreReadingActivity reading = next(WeAreReadingActivity.class);
		ListView list = (ListView) reading.findViewById(android.R.id.list);
		// Each "more" page has 1 header and pages 10 books; the second page brings it to 12, all
		// the server has here.
		rows(list, 1 + 10);
		List<BooksResult.Book> books = books("z", 12);
		assertEquals(books.get(0).getBname(), text(row(list, 1), R.id.textView_bookName));
		assertEquals(books.get(0).getRead_count() + "人在读", text(row(list, 1), R.id.release_time));
		loadMore(list, 1 + 12);
		ShadowToast.reset();
		// Scrolling to row 12 asks for a page after the last one, which only shows the last-page
		// toast.
		list.setSelection(12);
		assertEquals("已经是最后一页了", toast());
		// Position 11 minus the one header is index 10.
		list.performItemClick(null, 11, 0);
		assertEquals(BookDetailsActivity.class.getName() + " " + books.get(10).getBid(), started());

		home.findViewById(R.id.newbook_text).performClick();
		NewBookReadActivity newest = next(NewBookReadActivity.class);
		list = (ListView) newest.findViewById(android.R.id.list);
		rows(list, 1 + 10);
		books = books("s", 12);
		// The release column shows the published value, read as seconds, formatted as yyyy.MM.dd.
		assertEquals(UtilMethod.secondToString("yyyy.MM.dd", Long.parseLong(books.get(0).getPublished())),
				text(row(list, 1), R.id.release_time));
		loadMore(list, 1 + 12);
		((PullToRefreshListView) newest.findViewById(R.id.new_list)).setRefreshing(true);
		// Refresh returns to page 1 (1 + 10 rows); position 2 is then index 1.
		rows(list, 1 + 10);
		list.performItemClick(null, 2, 0);
		assertEquals(BookDetailsActivity.class.getName() + " " + books.get(1).getBid(), started());
	}

	/** J6: a refresh refused (the token expired) keeps the shown books, so the next page follows them. */
	@Test
	public void refusedRefreshKeepsTheShownBooks() {
		newReader();
		HomeActivity home = home();
		// Each pair is the home header link and the list id on the page it opens.
		int[][] pages = { { R.id.everyon_text, R.id.war_list }, { R.id.newbook_text, R.id.new_list } };
		for (int[] page : pages) {
			home.findViewById(page[0]).performClick();
			Activity more = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			final PullToRefreshListView ptr = (PullToRefreshListView) more.findViewById(page[1]);
			ListView list = ptr.getRefreshableView();
			rows(list, 1 + 10);
			Object login = CustomApp.app.regisUser.getResults();
			// The token sits in the login results held by regisUser; overwriting it makes the
			// server refuse the next call, and the old value is kept to restore.
			String token = ReflectionHelpers.getField(login, "token");
			ReflectionHelpers.setField(login, "token", "expired");
			ShadowToast.reset();
			ptr.setRefreshing(true);
			assertEquals("登录已失效，请重新登录", toast());
			// The refusal must still end the refresh spinner before the token is restored.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !ptr.isRefreshing();
				}
			});
			ReflectionHelpers.setField(login, "token", token);
			// Reaching 1 + 12 rows proves the 10 books shown before the refusal were kept and page
			// 2 was appended after them.
			loadMore(list, 1 + 12);
		}
	}

	/** Without a network the home tab shows only the network-error image. */
	@Test
	public void noNetworkShowsErrorImage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = tab(launch(), HomeActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_errnetwork).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_list).getVisibility());
		assertTrue(((LinearLayout) home.findViewById(R.id.everyone_item)).getChildCount() == 0);
	}
}
