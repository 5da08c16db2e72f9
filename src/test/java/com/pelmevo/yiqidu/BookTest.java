/*
 * Robolectric tests that drive the book details screen and the remark and detail screens behind
 * it, then check what they show against what readInterface returns for the same book. The server
 * is the reference: book and comments ask it afresh on each call, so a check made after an action
 * sees the new counts. open walks from the launcher's home tab to a book's details, and remarks
 * goes from there to the full list. Each test calls newReader first, because book and the
 * recommend and rate checks use the logged-in memcard and token on CustomApp.app.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelmevo.yiqidu.CEDetails.CEDetailsActivity;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.Login.LoginActivity;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WeRead.BookRemarkListActivity;
import com.pelmevo.yiqidu.WebInterface.DownLoadFile;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;

import org.geometerplus.android.afbreader.ReadBookActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** J9 book details, J11 recommend, J12 rate, J14 all comments and corrections, J15 viewing one. */
public class BookTest extends AppTest {
	/**
	 * Book ids passed as bid to the screens and the server; each test reads the name, price and
	 * counts from the server instead of fixing them here.
	 */
	static final String CONAN = "fdf70e47_f2f9_5e1c_7218_80dd03d9c6de";
	static final String TANG = "1e8b4d67_2c9f_4a05_b3d8_6f71e2a94c50";
	static final String FREE = "e2b8c5d1_7a4f_4930_b6e2_9c13f5a8d704";

	/**
	 * A new request on every call, so a call made after a click returns the changed rec_count,
	 * n_iscore or score.
	 */
	static BooksResult.Book book(String bid) {
		return CustomApp.app.readInterface.getBookInfo(CustomApp.app.getLoginMemcard(), bid, CustomApp.app.getLoginToken()).getResults();
	}

	static List<BooksCommentResult.BookComment> comments(String bid) {
		// Page 1 with 1000 rows and the other filters empty returns every comment up to 1000 in
		// server order; the tests take get(0) as the one the screens show first.
		return CustomApp.app.readInterface.getBookComment("", bid, "", 1, 1000, "").getResults();
	}

	/** A text as the details screen sets it, without its spacing. */
	static String flat(String text) {
		// Only the expected text goes through the two conversions the screen applies; whitespace
		// is dropped here, and callers drop it from the shown text, so wrapping and spacing cannot
		// fail a compare.
		return UtilMethod.ToDBC(UtilMethod.toEnglishPunctuation(text)).replaceAll("\\s", "");
	}

	/** From the launcher: the home tab's "everyone is reading" shelf, then the details of the book bid. */
	BookDetailsActivity open(final String bid) {
		HomeActivity home = home();
		LinearLayout every = (LinearLayout) home.findViewById(R.id.everyone_item);
		// Each child whose name matches is clicked, and book(bid) is requested again for every
		// row; a book missing from the shelf's rows gets no click at all.
		for (int i = 0; i < every.getChildCount(); i++) {
			if (text(every.getChildAt(i), R.id.book_Name).equals(book(bid).getBname())) {
				every.getChildAt(i).performClick();
			}
		}
		BookDetailsActivity details = next(BookDetailsActivity.class);
		// The details are treated as loaded only once the scroll view is shown, which comes after
		// the server answer.
		shown(details, R.id.book_detail_sv);
		return details;
	}

	BookRemarkListActivity remarks(BookDetailsActivity details, int rows) {
		details.findViewById(R.id.book_detail_remark_more_btn).performClick();
		BookRemarkListActivity remarks = next(BookRemarkListActivity.class);
		// Callers pass one more than the comment rows they expect, for the list's leading row; for
		// example 1 + 10 for a first page of ten.
		rows((ListView) remarks.findViewById(android.R.id.list), rows);
		return remarks;
	}

	/** J9: info, price for the reader's level, both tabs, the intro opening up. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailsShowBookTabsAndIntro() {
		newReader();
		final BookDetailsActivity details = open(CONAN);
		BooksResult.Book book = book(CONAN);
		// The shown price is the price for the reader's level, so the level is checked first;
		// eb_disprice is the expected value for level 2.
		assertEquals("2", CustomApp.app.getUserLevel());
		assertEquals("￥" + book.getEb_disprice(), text(details, R.id.book_detail_cast_tv));
		assertEquals(book.getBname(), text(details, R.id.book_detail_name_tv));
		assertEquals("" + book.getComment_count(), text(details, R.id.book_detail_comm_tv));
		assertEquals("试读", text(details, R.id.book_detail_read_btn));
		LinearLayout comms = (LinearLayout) details.findViewById(R.id.book_detail_comm_ly);
		// The details screen lists at most five comments, so a book with 3 comments shows 3 rows
		// and one with 12 shows 5.
		assertEquals(Math.min(5, book.getComment_count()), comms.getChildCount());
		assertEquals(comments(CONAN).get(0).getComm_content(), text(comms.getChildAt(0), R.id.book_remark_item_content_tv));
		// The corrections tab hides the comment rows, shows the correction rows and relabels the
		// shared more button.
		details.findViewById(R.id.book_detail_errors_ly).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.book_detail_error_ly).getVisibility());
		assertEquals(View.GONE, comms.getVisibility());
		assertEquals("查看更多纠错", text(details, R.id.book_detail_remark_more_btn));
		assertEquals("做了纠错", text(((LinearLayout) details.findViewById(R.id.book_detail_error_ly)).getChildAt(0), R.id.book_remark_item_tag_tv));

		final TextView intro = (TextView) details.findViewById(R.id.book_detail_detail_tv);
		ImageView more = (ImageView) details.findViewById(R.id.book_detail_showmore_iv);
		shown(details, R.id.book_detail_showmore_iv);
		// The intro starts folded to four lines.
		assertEquals(4, intro.getMaxLines());
		more.performClick();
		// The unfold can land after the click returns, so the test waits until the line limit
		// exceeds the text's line count, meaning the whole intro is shown.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return intro.getMaxLines() > intro.getLineCount();
			}
		});
		assertEquals(R.drawable.more_content_up, shadowOf(more.getDrawable()).getCreatedFromResId());
	}

	/** J11 recommend (LP-017) and J12 rate: counts and the new average come from the server. */
	@Test
	public void recommendAndRate() {
		newReader();
		BookDetailsActivity details = open(CONAN);
		// Points before the recommend; it must add exactly one.
		int before = points();
		int recs = book(CONAN).getRec_count();
		assertEquals("操作成功", clickForToast(details, R.id.book_detail_praise_ly));
		// The count is shown in brackets and raised by one without a reload, e.g. 7 before gives
		// "(8)".
		assertEquals("(" + (recs + 1) + ")", text(details, R.id.book_detail_praise_tv));
		assertEquals(recs + 1, book(CONAN).getRec_count());
		assertEquals(before + 1, points());
		// The recommend also sets the static HomeActivity.forRefresh flag.
		assertTrue(HomeActivity.forRefresh);

		details.findViewById(R.id.book_detail_score_ly).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.score_bar)).setRating(4.5f);
		// Clears the recommend's toast so toast() returns the rating's answer.
		ShadowToast.reset();
		dialog.findViewById(R.id.submit_btn).performClick();
		assertEquals("操作成功", toast());
		assertEquals("已评分", text(details, R.id.book_detail_score_tv));
		BooksResult.Book book = book(CONAN);
		// n_iscore 1 marks the book as rated by this reader.
		assertEquals(1, book.getN_iscore());
		ImageView stars = new ImageView(details);
		// The expected star image is built by resetScore from the server's new average on a spare
		// view, so the check holds whatever average the server computes.
		BookDetailsActivity.resetScore(stars, (float) book.getScore());
		assertEquals(shadowOf(stars.getDrawable()).getCreatedFromResId(),
				shadowOf(((ImageView) details.findViewById(R.id.book_detail_score_iv)).getDrawable()).getCreatedFromResId());
	}

	/** A second recommend is refused on the screen; a rating of 0 is not sent; a rated book opens no dialog. */
	@Test
	public void recommendOnceAndRateOnce() {
		newReader();
		BookDetailsActivity details = open(TANG);
		int before = points();
		assertEquals("操作成功", clickForToast(details, R.id.book_detail_praise_ly));
		// The second click is answered on the screen; points stay one above the start, so no
		// second recommend reached the server.
		assertEquals("已推荐", clickForToast(details, R.id.book_detail_praise_ly));
		assertEquals(before + 1, points());

		details.findViewById(R.id.book_detail_score_ly).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With the bar left at 0 the submit sends nothing: the dialog stays open and the server
		// still has n_iscore 0.
		dialog.findViewById(R.id.submit_btn).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(0, book(TANG).getN_iscore());
		((RatingBar) dialog.findViewById(R.id.score_bar)).setRating(2f);
		dialog.findViewById(R.id.submit_btn).performClick();
		waitForText(details, R.id.book_detail_score_tv, "已评分");
		assertEquals(1, book(TANG).getN_iscore());
		// Cleared so that a new dialog, and only a new one, is returned below.
		ShadowDialog.reset();
		details.findViewById(R.id.book_detail_score_ly).performClick();
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}

	/** J14: the comment list pages on; a comment over 20 characters is posted and earns LP-014. */
	@Test
	public void commentListPagesAndPostsComment() {
		newReader();
		// Eleven comments through the server, so the book has more than the five the details show
		// and more than one page of ten in the list.
		for (int i = 0; i < 11; i++) {
			CustomApp.app.readInterface.reportCommentBook(CustomApp.app.getLoginMemcard(), TANG, CustomApp.app.getLoginToken(), "第" + i + "条", "0", "0", "1");
		}
		int total = comments(TANG).size();
		BookDetailsActivity details = open(TANG);
		assertEquals(5, ((LinearLayout) details.findViewById(R.id.book_detail_comm_ly)).getChildCount());
		BookRemarkListActivity remarks = remarks(details, 1 + 10);
		final ListView list = (ListView) remarks.findViewById(android.R.id.list);
		// Scrolling past the first page loads the second, up to 1 + 20 rows, or fewer if the book
		// has fewer comments.
		loadMore(list, 1 + Math.min(20, total));

		int before = points();
		String comment = "大唐驿路写活了驿站里的人情冷暖，值得一读再读。";
		// Over 20 characters is the case that earns points; commentLimits covers exactly 20.
		assertTrue(comment.length() > 20);
		type(remarks, R.id.book_remark_comm_et, comment);
		assertEquals("操作成功", clickForToast(remarks, R.id.book_remark_comm_btn));
		assertEquals(comment, comments(TANG).get(0).getComm_content());
		// Scrolls back up so row 1, the first comment, is laid out again after the list reloads.
		list.setSelection(0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() <= 1;
			}
		});
		assertEquals(comment, text(row(list, 1), R.id.book_remark_item_content_tv));
		assertEquals("", text(remarks, R.id.book_remark_comm_et));
		// The long comment adds two points.
		assertEquals(before + 2, points());
		// Posting sets BookDetailsActivity.needRefreshList.
		assertTrue(BookDetailsActivity.needRefreshList);
	}

	/** Empty comments are refused on the screen; 20 characters earn no points; a logged-out reader is sent to log in. */
	@Test
	public void commentLimits() {
		newReader();
		BookDetailsActivity details = open(TANG);
		int total = comments(TANG).size();
		BookRemarkListActivity remarks = remarks(details, 1 + Math.min(10, total));
		TextView edit = (TextView) remarks.findViewById(R.id.book_remark_comm_et);
		// Spaces only count as empty: refused with a toast and nothing posted.
		edit.setText("   ");
		assertEquals("还未输入评论", clickForToast(remarks, R.id.book_remark_comm_btn));
		assertEquals(total, comments(TANG).size());

		int before = points();
		// Exactly 20 characters are posted but earn nothing.
		edit.setText("一二三四五六七八九十一二三四五六七八九十");
		assertEquals("操作成功", clickForToast(remarks, R.id.book_remark_comm_btn));
		assertEquals(total + 1, comments(TANG).size());
		assertEquals(before, points());

		// Clearing loginUser logs the reader out; the click then starts LoginActivity instead of
		// posting.
		CustomApp.app.loginUser = null;
		edit.setText("未登录的评论");
		remarks.findViewById(R.id.book_remark_comm_btn).performClick();
		assertEquals(LoginActivity.class.getName() + " null", started());
	}

	/** J10: a refused file location frees the read button; a screen reopened on a waiting download does not queue it again. */
	@Test
	public void downloadRefusedOrWaitingFromAnEarlierScreen() throws InterruptedException {
		newReader();
		HomeActivity home = home();
		BookDetailsActivity details = details(home, FREE);
		TextView read = (TextView) details.findViewById(R.id.book_detail_read_btn);
		// Kept to put back after the refused attempt.
		RegisUser session = CustomApp.app.regisUser;
		// without the reader's reading token the server refuses the file location
		CustomApp.app.regisUser = null;
		read.performClick();
		waitForText(details, R.id.book_detail_read_btn, "阅读");
		// A refused file location leaves nothing in the download queue and the button reads its
		// read label again.
		assertTrue(CustomApp.app.downIngKey.isEmpty());

		CustomApp.app.regisUser = session;
		// two other downloads hold both slots, so the book waits
		final CountDownLatch others = new CountDownLatch(1);
		// Each fake download holds a thread blocked on the latch, and startDownThread runs after
		// each is queued, so both take a running slot.
		for (String key : new String[] { "other1", "other2" }) {
			DownLoadFile other = new DownLoadFile(null, null);
			other.setDownThread(new Thread() {
				public void run() {
					try {
						others.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			});
			CustomApp.app.downIng.put(key, other);
			CustomApp.app.downIngKey.add(key);
			CustomApp.app.startDownThread();
		}
		read.performClick();
		Thread waiting = CustomApp.app.downIng.get(FREE).getDownThread();
		// With the slots taken, the book's thread is created but never started (NEW).
		assertEquals(Thread.State.NEW, waiting.getState());
		BookDetailsActivity again = details(home, FREE);
		assertEquals("等待下载", text(again, R.id.book_detail_read_btn));
		// A second screen shows the waiting label, and its click neither queues the book again nor
		// replaces the thread.
		again.findViewById(R.id.book_detail_read_btn).performClick();
		assertEquals(1, Collections.frequency(CustomApp.app.downIngKey, FREE));
		assertTrue(waiting == CustomApp.app.downIng.get(FREE).getDownThread());

		// the others end; the book downloads and the reopened screen opens it
		others.countDown();
		for (String key : new String[] { "other1", "other2" }) {
			CustomApp.app.downIng.remove(key);
			CustomApp.app.downIngKey.remove(key);
		}
		CustomApp.app.startDownThread();
		// Waits at most 15 s for the download; the reopened screen must then open the reader.
		waiting.join(15000);
		waitForText(again, R.id.book_detail_read_btn, "阅读");
		assertEquals(ReadBookActivity.class.getName() + " null", started());
	}

	/** J15 and J14's second list: a comment's and a correction's full text. */
	@Test
	public void commentAndCorrectionDetails() {
		newReader();
		BookDetailsActivity details = open(CONAN);
		((LinearLayout) details.findViewById(R.id.book_detail_comm_ly)).getChildAt(0).performClick();
		CEDetailsActivity comment = next(CEDetailsActivity.class);
		final TextView content = (TextView) comment.findViewById(R.id.tv_cedetails_main_content);
		// The detail text arrives after the screen starts, so the check waits for it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return content.getText().length() > 0;
			}
		});
		assertEquals(flat(comments(CONAN).get(0).getComm_content()), content.getText().toString().replaceAll("\\s", ""));
		assertEquals("评论详情", text(comment, R.id.base_title_tv));
		assertEquals(book(CONAN).getBname(), text(comment, R.id.tv_cedtails_title));

		// The corrections tab is chosen first so the shared more button opens the corrections
		// list.
		details.findViewById(R.id.book_detail_errors_ly).performClick();
		BookRemarkListActivity remarks = remarks(details, 1 + Math.min(10, CustomApp.app.readInterface.getBookErrorCorrection("", CONAN, 1, 10, "").getResults().size()));
		// The corrections list has no input box.
		assertEquals(View.GONE, remarks.findViewById(R.id.book_remark_comm_ly).getVisibility());
		assertEquals("全部纠错", text(remarks, R.id.base_title_tv));
		ListView list = (ListView) remarks.findViewById(android.R.id.list);
		// Position 1 is the first correction, after the list's leading row.
		list.performItemClick(null, 1, 0);
		CEDetailsActivity correction = next(CEDetailsActivity.class);
		final TextView error = (TextView) correction.findViewById(R.id.tv_cedetails_main_content);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return error.getText().length() > 0;
			}
		});
		String expected = CustomApp.app.readInterface.getBookErrorCorrection("", CONAN, 1, 10, "").getResults().get(0).getErr_content();
		assertEquals(flat(expected), error.getText().toString().replaceAll("\\s", ""));
		assertEquals("纠错详情", text(correction, R.id.base_title_tv));
	}
}
