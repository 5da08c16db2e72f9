/*
 * Drives the reading app under Robolectric through its shelf, book details, reader and download
 * flows, and checks each outcome in four places: on screen, in the local shelf database, in files
 * under the app's download folders, and through the app's own reading web client. Each test that
 * needs a signed-in reader calls newReader first, then steers the UI by clicking views found by id
 * or by their text. The private helpers at the end chain together. shelf rebuilds the shelf tab
 * and returns its grid, and delete long-presses a grid cell and picks the first dialog item.
 * reader waits for a download thread and opens the last reader intent, and screen and button walk
 * the view tree.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmevo.yiqidu.BookReader.ReaderBuyActivity;
import com.pelmevo.yiqidu.BookReader.ReaderCommentActivity;
import com.pelmevo.yiqidu.BookReader.ReaderErrorActivity;
import com.pelmevo.yiqidu.Classification.ClassificationActivity;
import com.pelmevo.yiqidu.DBEntity.Bookshelf;
import com.pelmevo.yiqidu.FrameGroup.BooksActivity;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.Login.LoginActivity;
import com.pelmevo.yiqidu.Pay.BuyingBooksActivity;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebInterface.DownLoadFile;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;

import eu.inmite.android.lib.dialogs.FavoriteCharacterDialogFragment;

import org.geometerplus.android.afbreader.ReadBookActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** J7 bookshelf, J8 reader and its comment, error and buy screens, J10 e-book download. */
public class ShelfTest extends AppTest {
	/** Paid e-books (时间的形状 and 宋画里的生活) and a free one (青梧巷的春天) of the seed. */
	private static final String TRIAL = "b7a2d4e8_5c1f_4e39_9d60_3f8a1b7e2c95";
	/**
	 * Book ids as the app and its server use them; the same id also names the downloaded .epub
	 * file, as the file checks in the tests show.
	 */
	private static final String PAID = "2d9e6a53_4f8c_4b71_a2d6_7b1e0c5f9a86";
	private static final String FREE = "e2b8c5d1_7a4f_4930_b6e2_9c13f5a8d704";

	/** J10: a trial and a free e-book download with progress on the button, go on the shelf, earn points and open. */
	@Test
	public void trialAndFreeBooksDownloadThenRead() {
		newReader();
		ReadMainActivity main = launch();
		BookDetailsActivity details = details(main, TRIAL);
		// Read before any download so the final wait can compare against it; it is final because
		// the anonymous Callable reads it.
		final int points = points();
		TextView read = (TextView) details.findViewById(R.id.book_detail_read_btn);
		assertEquals("试读", read.getText().toString());
		read.performClick();
		// The click only queues the download, so the button first shows the waiting label and the
		// progress text starts at 0%.
		assertEquals("等待下载", read.getText().toString());
		assertEquals("0%", text(details, R.id.book_down_pr_tv));
		// Blocks until the download thread has ended, then opens the reader the app asked for.
		ReadBookActivity reader = reader(TRIAL);
		// The trial copy is a single page, shown as 1/1, while the free book below has two pages.
		assertTrue(screen(reader).contains("钟表之前") && screen(reader).contains("试读结束") && screen(reader).contains("1/1"));
		assertEquals("试读", read.getText().toString());
		assertEquals(View.GONE, details.findViewById(R.id.book_down_pr_tv).getVisibility());
		assertEquals("已放入书架", text(details, R.id.book_detail_addbooks_tv));
		Bookshelf trial = row(TRIAL);
		// A trial row is stored with status "0" and its file goes under TRY_DOWN_PATH; a free or
		// bought book gets status "1" and BUY_DOWN_PATH.
		assertEquals("0", trial.getStatus());
		assertTrue(new File(CustomApp.app.TRY_DOWN_PATH + TRIAL + ".epub").exists());
		// The cover is downloaded too, under the file name kept in the row's book_img.
		assertTrue(new File(CustomApp.app.IMAGE_DOWN_PATH + trial.getBook_img()).exists());

		// Goes back through the home tab, so the same launcher serves the second book.
		details = details(main, FREE);
		read = (TextView) details.findViewById(R.id.book_detail_read_btn);
		assertEquals("阅读", read.getText().toString());
		read.performClick();
		reader = reader(FREE);
		assertTrue(screen(reader).contains("搬家") && screen(reader).contains("1/2"));
		assertEquals("1", row(FREE).getStatus());
		assertTrue(new File(CustomApp.app.BUY_DOWN_PATH + FREE + ".epub").exists());
		// LP-018 for each book put on the shelf, LP-019 for the trial download
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return points() == points + 3;
			}
		});
	}

	/** J7: the shelf learns a bought book, opens its details to fetch it, then reads and deletes it; "+" opens categories. */
	@Test
	public void shelfSyncsBoughtBookReadsAndDeletesIt() {
		newReader();
		ReadMainActivity main = launch();
		BookDetailsActivity details = details(main, PAID);
		// Putting the book on the shelf before buying gives a status "0" row.
		details.findViewById(R.id.book_detail_addbooks_ly).performClick();
		assertEquals("0", row(PAID).getStatus());
		// The order is placed and paid through the web client, not the UI, so the shelf only
		// learns of it when it syncs.
		buy(PAID);
		GridView grid = shelf(main);
		// Cell 0 is the "+" cell, cell 1 is the book, and cell 2 pads the row of three: 1 + 1 = 2
		// cells, padded to 3.
		assertEquals(3, grid.getCount());
		assertEquals("宋画里的生活", ((Bookshelf) grid.getItemAtPosition(1)).getBook_name());
		// The sync flips the existing row from "0" to "1" once it sees the paid order.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(row(PAID).getStatus());
			}
		});
		// Position 1 is the book; with no full copy on disk yet, the click opens its details,
		// where the download starts.
		grid.performItemClick(null, 1, 1);
		details = next(BookDetailsActivity.class);
		waitUntil(loaded(details));
		TextView read = (TextView) details.findViewById(R.id.book_detail_read_btn);
		assertEquals("阅读", read.getText().toString());
		read.performClick();
		assertTrue(screen(reader(PAID)).contains("1/2"));

		// The shelf is rebuilt so the grid reflects the downloaded copy; this time the same cell
		// opens the reader directly.
		grid = shelf(main);
		grid.performItemClick(null, 1, 1);
		assertTrue(screen(next(ReadBookActivity.class)).contains("市井"));
		// Opening the book from the shelf marks its row as read.
		assertEquals("1", row(PAID).getIs_read());
		// Deleting removes both the database row and the .epub file.
		delete(grid, 1);
		assertNull(CustomApp.app.db_manager.isExistsBook(CustomApp.app.getLoginMemcard(), PAID));
		assertFalse(new File(CustomApp.app.BUY_DOWN_PATH + PAID + ".epub").exists());
		assertEquals(3, grid.getCount());
		// With the book gone only the "+" cell is left, so positions 1 and 2 are padding cells
		// whose id is tmp1.
		assertEquals("tmp1", ((Bookshelf) grid.getItemAtPosition(1)).getId());

		// The "+" cell opens the category screen and sets isPageShelf on the app.
		grid.performItemClick(null, 0, 0);
		assertEquals(ClassificationActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(CustomApp.app.isPageShelf);
	}

	/** J8: the reader shows the book; a page comment, an error report (empty refused) and the buying page. */
	@Test
	public void readerCommentsPageReportsErrorAndBuys() {
		newReader();
		ReadMainActivity main = launch();
		details(main, PAID).findViewById(R.id.book_detail_read_btn).performClick();
		ReadBookActivity reader = reader(PAID);
		assertTrue(screen(reader).contains("第一章 市井"));

		// These reader controls are found by their label, because button matches the whole text of
		// a view.
		button(reader, "评论").performClick();
		ReaderCommentActivity comment = next(ReaderCommentActivity.class);
		assertEquals(View.VISIBLE, comment.findViewById(R.id.reder_comment_bottom_ly).getVisibility());
		type(comment, R.id.reader_remark_et, "汴河两岸写得真热闹");
		comment.findViewById(R.id.base_top_right_tv).performClick();
		// Waits for the comment screen to finish, so the submit has been answered before the toast
		// is read.
		waitUntil(finishing(comment));
		assertEquals("提交成功", toast());
		// Read back through the app's own client; the check relies on the comment just sent coming
		// first on page 1.
		BooksCommentResult comments = CustomApp.app.readInterface.getBookComment(
				CustomApp.app.getLoginMemcard(), PAID, "", 1, 10, CustomApp.app.getLoginToken());
		assertEquals("汴河两岸写得真热闹", comments.getResults().get(0).getComm_content());
		// The reader was on its first page, so the comment is stored with page location "1".
		assertEquals("1", comments.getResults().get(0).getComm_pages_loc());

		button(reader, "纠错").performClick();
		ReaderErrorActivity error = next(ReaderErrorActivity.class);
		// Submitting with no text is refused, and the screen stays open.
		error.findViewById(R.id.base_top_right_tv).performClick();
		assertEquals("纠错内容不能为空", toast());
		assertFalse(error.isFinishing());
		type(error, R.id.reader_remark_et, "“鳞次栉比”前少了逗号");
		error.findViewById(R.id.base_top_right_tv).performClick();
		waitUntil(finishing(error));
		BooksErrorCorrectionResult errors = CustomApp.app.readInterface.getBookErrorCorrection(
				CustomApp.app.getLoginMemcard(), PAID, 1, 10, CustomApp.app.getLoginToken());
		assertEquals("“鳞次栉比”前少了逗号", errors.getResults().get(0).getErr_content());
		assertEquals("1", errors.getResults().get(0).getErr_location());

		button(reader, "购买").performClick();
		final ReaderBuyActivity buy = next(ReaderBuyActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The price is filled in after the screen opens, so the test waits until its text
				// is non-empty before clicking.
				return ((TextView) buy.findViewById(R.id.reader_buy_ele_tv)).getText().length() > 0;
			}
		});
		assertEquals(View.GONE, buy.findViewById(R.id.reader_page_layout).getVisibility());
		buy.findViewById(R.id.reader_ele_layout).performClick();
		// Choosing the e-book row starts the buying screen with type 0 and the book as a
		// Serializable extra.
		Intent buying = nextIntent();
		assertEquals(BuyingBooksActivity.class.getName(), buying.getComponent().getClassName());
		assertEquals(0, buying.getIntExtra("type", -1));
		assertEquals(PAID, ((BooksResult.Book) buying.getSerializableExtra("Book")).getBid());
	}

	/** Logged out, the shelf asks for a login. */
	@Test
	public void loggedOutShelfAsksForLogin() {
		// Cleared first, so the final assert proves that the shelf click set it; no newReader is
		// called, so there is no login.
		LoginActivity.to_home = false;
		ReadMainActivity main = launch();
		main.findViewById(R.id.read_main_bottom_books_tv).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(LoginActivity.to_home);
	}

	/** Padding cells fill the last row of three, do nothing when tapped and follow each delete. */
	@Test
	public void shelfPaddingFollowsDeletes() {
		newReader();
		// Rows are written straight into the database without any download, so only the grid's
		// cell count and the deletes are tested.
		for (String bid : new String[] { TRIAL, PAID, FREE }) {
			Bookshelf book = new Bookshelf();
			book.setUid(CustomApp.app.getLoginMemcard());
			book.setBid(bid);
			book.setBook_name(bid);
			book.setStatus("0");
			book.setIs_read("0");
			book.setBook_address(bid + ".epub");
			CustomApp.app.db_manager.addBookToBookshelf(book);
		}
		GridView grid = shelf(launch());
		// Three books plus the "+" cell make 4 cells, padded to 6 for two rows of three.
		assertEquals(6, grid.getCount());
		// Position 5 is a padding cell, so the tap must start no activity.
		grid.performItemClick(null, 5, 5);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A long press on a padding cell returns false, so no delete dialog appears.
		assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 4, 4));
		// Each pass deletes the book at position 1. After the first, 2 books + 1 = 3 cells; after
		// the second, 1 + 1 = 2, padded to 3 again.
		for (int left = 2; left >= 1; left--) {
			delete(grid, 1);
			assertEquals(3, grid.getCount());
			assertEquals(left, CustomApp.app.db_manager.queryAllBook(CustomApp.app.getLoginMemcard()).size());
		}
		assertEquals("tmp1", ((Bookshelf) grid.getItemAtPosition(2)).getId());
	}

	/** Remarks: empty or over 3000 characters refused; no chapter comment outside the body; a chapter comment has no page. */
	@Test
	public void remarkRules() {
		newReader();
		// Started directly with extras: chapter 0 and page 1, as a page comment of comm_type 3.
		final ReaderCommentActivity comment = (ReaderCommentActivity) start(new Intent(RuntimeEnvironment.getApplication(),
				ReaderCommentActivity.class).putExtra("bookId", FREE).putExtra("chapterNum", 0).putExtra("pageNum", 1)
				.putExtra("comm_type", 3));
		View submit = comment.findViewById(R.id.base_top_right_tv);
		submit.performClick();
		assertEquals("评论内容不能为空", toast());
		// Chapter 0 counts as outside the body, so the chapter button is refused.
		comment.findViewById(R.id.reader_remark_chapter_btn).performClick();
		assertEquals("非正文章节，不可评论", toast());
		// new char[3001] is all '\0', and replace turns it into 3001 copies of one character, one
		// more than the 3000 allowed.
		type(comment, R.id.reader_remark_et, new String(new char[3001]).replace('\0', '书'));
		submit.performClick();
		assertEquals("最多只能输入3000字", toast());
		assertFalse(comment.isFinishing());

		ReaderErrorActivity error = (ReaderErrorActivity) start(new Intent(RuntimeEnvironment.getApplication(),
				ReaderErrorActivity.class).putExtra("bookId", FREE).putExtra("pageNum", 2));
		// Spaces alone count as empty, so the check must trim the text before testing it.
		type(error, R.id.reader_remark_et, "   ");
		error.findViewById(R.id.base_top_right_tv).performClick();
		assertEquals("纠错内容不能为空", toast());
		assertFalse(error.isFinishing());

		// Chapter 2 is in the body, so the chapter button is accepted here.
		final ReaderCommentActivity chapter = (ReaderCommentActivity) start(new Intent(RuntimeEnvironment.getApplication(),
				ReaderCommentActivity.class).putExtra("bookId", FREE).putExtra("chapterNum", 2).putExtra("pageNum", 3)
				.putExtra("comm_type", 3));
		chapter.findViewById(R.id.reader_remark_chapter_btn).performClick();
		type(chapter, R.id.reader_remark_et, "第二章的邻里写得好");
		chapter.findViewById(R.id.base_top_right_tv).performClick();
		waitUntil(finishing(chapter));
		BooksCommentResult.BookComment sent = CustomApp.app.readInterface.getBookComment(CustomApp.app.getLoginMemcard(),
				FREE, "", 1, 10, CustomApp.app.getLoginToken()).getResults().get(0);
		// Pressing the chapter button turns comm_type 3 into "2", keeps chapter 2 and stores page
		// 0 instead of the page 3 passed in.
		assertEquals("2", sent.getComm_type());
		assertEquals("2", sent.getComm_chapter_loc());
		assertEquals("0", sent.getComm_pages_loc());
	}

	/** The app's download queue runs two downloads at once; the next starts when one ends. */
	@Test
	public void downloadQueueRunsTwoAtOnce() throws Exception {
		// Holds every queued thread alive, so the number running at once can be seen.
		final CountDownLatch release = new CountDownLatch(1);
		ArrayList<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < 3; i++) {
			// Only the thread set on the file matters here; the constructor arguments stay null.
			DownLoadFile file = new DownLoadFile(null, null);
			Thread thread = new Thread() {
				public void run() {
					try {
						release.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			};
			file.setDownThread(thread);
			threads.add(thread);
			CustomApp.app.downIng.put("b" + i, file);
			CustomApp.app.downIngKey.add("b" + i);
			// Called after each registration, so the queue is offered one more download each time.
			CustomApp.app.startDownThread();
		}
		assertTrue(threads.get(0).isAlive() && threads.get(1).isAlive());
		// The third thread was never started, which shows the limit of two running downloads.
		assertEquals(Thread.State.NEW, threads.get(2).getState());
		release.countDown();
		threads.get(0).join();
		threads.get(1).join();
		// Only b0 is removed, leaving b1 registered with a dead thread, yet b2 still starts, so
		// one freed entry is enough.
		CustomApp.app.downIng.remove("b0");
		CustomApp.app.downIngKey.remove("b0");
		CustomApp.app.startDownThread();
		// Returns at once, because the latch was already released.
		threads.get(2).join();
		assertEquals(Thread.State.TERMINATED, threads.get(2).getState());
	}

	/** Back to the home tab of the launcher, then a book's details from its list. */
	private BookDetailsActivity details(ReadMainActivity main, String bid) {
		// Switching to the home tab first makes sure tab finds a HomeActivity.
		main.findViewById(R.id.read_main_bottom_main_tv).performClick();
		return details(tab(main, HomeActivity.class), bid);
	}

	/**
	 * The reader a finished download opens. The download thread is let finish before the UI thread
	 * handles its progress (the button's automatic tap is ignored while the download is registered).
	 */
	private ReadBookActivity reader(String bid) {
		// Requires a download registered under bid; with none, get returns null and this line
		// throws.
		Thread download = CustomApp.app.downIng.get(bid).getDownThread();
		try {
			// Waits at most 15 seconds, then fails with "download hangs" instead of blocking the
			// suite.
			download.join(15000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertFalse("download hangs", download.isAlive());
		// each progress message seen after the end taps the button, each tap opens the reader
		Intent last = null;
		// The first call lets the UI thread run and the later ones only pop, so every queued
		// reader intent is checked and the last one is started; with none, last stays null.
		for (Intent next = nextIntent(); next != null; next = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) {
			assertEquals(ReadBookActivity.class.getName(), next.getComponent().getClassName());
			last = next;
		}
		return (ReadBookActivity) start(last);
	}

	/** The intent of the activity the app starts next (after letting the UI thread run). */
	private static Intent nextIntent() {
		// Returns null when the app started nothing, which the padding test relies on.
		waitForStart();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Shows the shelf tab (going through the home tab, so it is built anew) and returns its grid. */
	private GridView shelf(ReadMainActivity main) {
		main.findViewById(R.id.read_main_bottom_main_tv).performClick();
		main.findViewById(R.id.read_main_bottom_books_tv).performClick();
		BooksActivity shelf = tab(main, BooksActivity.class);
		// the sync of bought books runs under a progress dialog
		waitForProgress();
		// The shelf must have loaded with this note hidden before its grid is returned.
		assertEquals(View.GONE, shelf.findViewById(R.id.note_txt1).getVisibility());
		return (GridView) shelf.findViewById(R.id.books_layout_gv);
	}

	/** Long-press a book and choose "删除" in the list dialog. */
	private static void delete(GridView grid, int position) {
		// A book cell consumes the long press and returns true; a padding cell would fail here.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position));
		// Lets the main looper run so the dialog fragment is attached before it is looked up by
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment list = (DialogFragment) ((FragmentActivity) grid.getContext()).getSupportFragmentManager()
				.findFragmentByTag(FavoriteCharacterDialogFragment.TAG);
		// Item 0 of the list dialog is the delete entry.
		shadowOf((AlertDialog) list.getDialog()).clickOnItem(0);
	}

	/**
	 * Null when the reader has no row for bid, as the delete check shows.
	 */
	private static Bookshelf row(String bid) {
		return CustomApp.app.db_manager.isExistsBook(CustomApp.app.getLoginMemcard(), bid);
	}

	/** The reader orders the e-book and the order is paid. */
	private static void buy(String bid) {
		OrdersFormBookInfo line = new OrdersFormBookInfo();
		line.setBid(bid);
		line.setOr_type(1);
		line.setOr_count(1);
		ArrayList<OrdersFormBookInfo> lines = new ArrayList<OrdersFormBookInfo>();
		lines.add(line);
		// The order is created first, and its ofid is then used to mark it paid, which is what
		// lets the shelf sync and the full download see the book.
		String ofid = CustomApp.app.readInterface.reportOrdersForm(CustomApp.app.getLoginMemcard(),
				CustomApp.app.getLoginToken(), "1", "", "", "", "0", "", lines).getResults().getOfid();
		assertEquals("success", CustomApp.app.readInterface.updateOrdersFormByID(CustomApp.app.getLoginMemcard(),
				CustomApp.app.getLoginToken(), ofid).getStatus());
	}

	/** All text the activity shows. */
	private static String screen(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	private static String text(View view) {
		// Depth-first: every TextView, which includes buttons and edit fields, adds its text and a
		// newline, and other leaves add nothing. The callers only test contains, so order does not
		// matter.
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static View button(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Returns the first view, depth-first, whose whole text equals text, or null; a null result
	 * makes the caller's performClick throw.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
