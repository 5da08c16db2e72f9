/*
 * Covers the participation tab and the lists it leads to: the reader's comments, corrections and
 * recommendations, deleting one's own entries, and viewing another reader's participation from the
 * dynamics tab. participate() fills the server through readInterface with a fixed set of six
 * comments over two books, three corrections and three recommendations, so the tests can assert
 * exact texts and orders. joinTab, details and delete are the shared steps: open the tab and wait
 * for its three rows, wait for a details screen to load, and press delete and confirm. myComments
 * reads the server's count of the reader's comments to check deletions.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CEDetails.CEDetailsActivity;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.FrameGroup.ReaderDynamicActivity;
import com.pelmevo.yiqidu.MyBookComment.MyBookCommentActivity;
import com.pelmevo.yiqidu.MyFindError.FindErrorActivity;
import com.pelmevo.yiqidu.MyJoin.JoinActivity;
import com.pelmevo.yiqidu.MyRecommed.RecommendBookActivity;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.DynamicResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J37 participation tab, J38 my comments, J39 my recommendations and corrections, J15 delete. */
public class ParticipationTest extends AppTest {
	/**
	 * Three book ids that participate and the book-screen checks pick from by index.
	 */
	static final String[] BOOKS = { "fdf70e47_f2f9_5e1c_7218_80dd03d9c6de", "3a91c2d4_5b7e_4f10_8c2a_1e6f9b0d7a35",
			"7c2e5f18_9d4a_4b63_a1e7_52c8f3d90b14" };

	/** The logged-in reader comments six times (two books), corrects three times and recommends three books. */
	static void participate() {
		String me = CustomApp.app.getLoginMemcard(), token = CustomApp.app.getLoginToken();
		// i % 2 alternates the books: odd i (1, 3, 5) go to BOOKS[1] and even i (2, 4, 6) to
		// BOOKS[0], three each; only comment 4 gets 月光, for the search test.
		for (int i = 1; i <= 6; i++) {
			CustomApp.app.readInterface.reportCommentBook(me, BOOKS[i % 2], token, "评论" + i + (i == 4 ? " 月光" : ""),
					"0", "0", "1");
		}
		// Corrections all go to BOOKS[0] with pages 11 to 13 (10 + i); BOOKS[i - 1] recommends
		// each book once.
		for (int i = 1; i <= 3; i++) {
			CustomApp.app.readInterface.reportErrCorrectionBook(me, BOOKS[0], token, "错字" + i, "" + (10 + i));
			CustomApp.app.readInterface.reportRecommendBook(me, BOOKS[i - 1], token);
		}
	}

	/** The participation tab of the launcher's group, once its three rows are in. */
	JoinActivity joinTab(ReadMainActivity main) {
		// Clicks the tab only when the group is not already showing it.
		if (main.getLocalActivityManager().getCurrentActivity() instanceof JoinActivity == false) {
			main.findViewById(R.id.read_main_bottom_join_tv).performClick();
		}
		JoinActivity join = tab(main, JoinActivity.class);
		// Waits for the three rows: comments, corrections and recommendations.
		rows(join, 3);
		return join;
	}

	/** A details screen, once its entry has loaded. */
	CEDetailsActivity details() {
		CEDetailsActivity d = next(CEDetailsActivity.class);
		// The data area being shown marks the entry as loaded.
		shown(d, R.id.lilay_cedtails_data);
		return d;
	}

	/** Presses the delete button and confirms. */
	static void delete(CEDetailsActivity d) {
		d.findViewById(R.id.base_top_right_tv).performClick();
		waitUntil(dialogShown());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static int myComments() {
		return CustomApp.app.readInterface.getBookComment(CustomApp.app.getLoginMemcard(), "", "", 1, 15,
				CustomApp.app.getLoginToken()).getResults().size();
	}

	/** J37: each kind shows in the tab, opens, and has its "more" page. */
	@Test
	public void participationTabShowsOpensAndLeadsToMore() {
		newReader();
		participate();
		JoinActivity join = joinTab(launch());
		assertEquals("我的参与", text(join, R.id.base_title_tv));
		ListView list = rows(join, 3);
		View comments = drawn(list, 1), errors = drawn(list, 2), recs = drawn(list, 3);
		assertEquals("评论", text(comments, R.id.tv_myjoin_content_type));
		// Newest first: the comment row runs from 评论6 in the first slot down to 评论2 in the fifth.
		assertEquals("评论6", text(comments, R.id.tv_myjoin_fist_content));
		assertEquals("评论2", text(comments, R.id.tv_myjoin_fifth_content));
		assertEquals("错字3", text(errors, R.id.tv_myjoin_fist_content));
		assertEquals(View.GONE, errors.findViewById(R.id.lilay_myjion_third_data).getVisibility());
		assertTrue(text(recs, R.id.tv_myjoin_fist_content).startsWith("我推荐了《"));
		for (View v : new View[] { comments, errors, recs }) {
			assertEquals(View.VISIBLE, v.findViewById(R.id.lilay_myjion_more).getVisibility());
		}

		comments.findViewById(R.id.lilay_myjion_second_data).performClick();
		// The second slot of the comment row is the second newest, 评论5.
		assertTrue(text(details(), R.id.tv_cedetails_main_content).contains("评论5"));
		errors.findViewById(R.id.lilay_myjion_first_data).performClick();
		CEDetailsActivity error = details();
		assertEquals("我的纠错", text(error, R.id.base_title_tv));
		// The newest correction is 错字3, on page 13 (10 + 3).
		assertEquals("第13页", text(error, R.id.tv_cedetails_capter));
		recs.findViewById(R.id.lilay_myjion_first_data).performClick();
		Intent book = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
		// A recommendation opens the book screen with one of the BOOKS ids as bookId.
		assertTrue(java.util.Arrays.asList(BOOKS).contains(book.getStringExtra("bookId")));

		comments.findViewById(R.id.lilay_myjion_more).performClick();
		// Each more link opens the full list: six comments, three corrections, three
		// recommendations.
		rows(next(MyBookCommentActivity.class), 6);
		errors.findViewById(R.id.lilay_myjion_more).performClick();
		rows(next(FindErrorActivity.class), 3);
		recs.findViewById(R.id.lilay_myjion_more).performClick();
		rows(next(RecommendBookActivity.class), 3);
	}

	/** A reader with nothing yet sees the empty picture in each row and no "more". */
	@Test
	public void newReaderHasEmptyRows() {
		newReader();
		ListView list = rows(joinTab(launch()), 3);
		for (int i = 1; i <= 3; i++) {
			View v = drawn(list, i);
			assertEquals(View.VISIBLE, v.findViewById(R.id.lilay_myjoin_no_data_image).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.lilay_myjion_more).getVisibility());
		}
	}

	/** J38: by time, by book, a keyword search (an empty one refused), cancel, open one. */
	@Test
	public void myCommentsByTimeByBookAndSearch() {
		newReader();
		participate();
		drawn(rows(joinTab(launch()), 3), 1).findViewById(R.id.lilay_myjion_more).performClick();
		MyBookCommentActivity screen = next(MyBookCommentActivity.class);
		ListView list = rows(screen, 6);
		assertEquals("我的评论", text(screen, R.id.base_title_tv));
		assertEquals("评论6", text(drawn(list, 1), R.id.tv_my_book_comment_list_content));
		// Row 2 is comment 5, which went to BOOKS[1].
		assertEquals("对《江南烟雨录》做了评论", text(drawn(list, 2), R.id.tv_my_book_comment_list_range));

		screen.findViewById(R.id.tv_my_bookcomment_bookname).performClick();
		// By book, the six comments fall into two rows of three, one per book.
		list = rows(screen, 2);
		View book = drawn(list, 1);
		assertEquals(3, ((ListView) book.findViewById(R.id.listview_comment_name_item_content)).getCount());
		screen.findViewById(R.id.tv_my_bookcomment_time).performClick();
		rows(screen, 6);

		TextView search = (TextView) screen.findViewById(R.id.tv_my_book_comment_search);
		ShadowToast.reset();
		search.performClick();
		// An empty keyword is refused with a toast.
		assertEquals("请输入关键字", toast());
		type(screen, R.id.et_my_book_comment_search_keyword, "月光");
		search.performClick();
		list = rows(screen, 1);
		// After a search the button reads 取消; pressing it again clears the search and restores all
		// six.
		assertEquals("取消", search.getText().toString());
		assertEquals("评论4 月光", text(drawn(list, 1), R.id.tv_my_book_comment_list_content));
		// Clicking position 1 with id 1 opens that comment's details.
		list.performItemClick(drawn(list, 1), 1, 1);
		assertTrue(text(details(), R.id.tv_cedetails_main_content).contains("评论4 月光"));
		search.performClick();
		rows(screen, 6);
		assertEquals("搜索", search.getText().toString());
	}

	/** J39: my recommendations and my corrections, each opening its entry. */
	@Test
	public void myRecommendationsAndCorrections() {
		newReader();
		participate();
		View errors = drawn(rows(joinTab(launch()), 3), 2);
		errors.findViewById(R.id.lilay_myjion_more).performClick();
		FindErrorActivity found = next(FindErrorActivity.class);
		ListView list = rows(found, 3);
		assertEquals("我的纠错", text(found, R.id.base_title_tv));
		// Row 3 is the oldest correction, 错字1 on page 11 of BOOKS[0].
		assertEquals("对《柯南·道尔探案精选》第11页 做了纠错", text(drawn(list, 3), R.id.tv_my_book_comment_list_range));
		list.performItemClick(drawn(list, 3), 3, 3);
		assertTrue(text(details(), R.id.tv_cedetails_main_content).contains("错字1"));

		drawn(rows(joinTab(launch()), 3), 3).findViewById(R.id.lilay_myjion_more).performClick();
		RecommendBookActivity recs = next(RecommendBookActivity.class);
		list = rows(recs, 3);
		assertEquals("我的推荐", text(recs, R.id.base_title_tv));
		// The recommendations' order is not fixed, so the three row texts are joined and each
		// title is looked for.
		String shown = "";
		for (int i = 1; i <= 3; i++) {
			shown += text(drawn(list, i), R.id.tv_my_book_comment_list_content);
		}
		for (String name : new String[] { "柯南·道尔探案精选", "江南烟雨录", "山河旧梦" }) {
			assertTrue(shown, shown.contains("我推荐了《" + name + "》"));
		}
		list.performItemClick(drawn(list, 3), 3, 3);
		Intent book = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(java.util.Arrays.asList(BOOKS).contains(book.getStringExtra("bookId")));
	}

	/** J15: the author deletes a comment and a correction; the server no longer holds them. */
	@Test
	public void authorDeletesOwnCommentAndCorrection() {
		newReader();
		participate();
		ListView list = rows(joinTab(launch()), 3);
		drawn(list, 1).findViewById(R.id.lilay_myjion_first_data).performClick();
		CEDetailsActivity d = details();
		// The author sees the delete button.
		assertEquals(View.VISIBLE, d.findViewById(R.id.base_top_right_tv).getVisibility());
		ShadowToast.reset();
		delete(d);
		assertEquals("删除成功", toast());
		assertTrue(d.isFinishing());
		assertEquals(1, JoinActivity.myjoinSwichType);
		// The server count drops from six to five.
		assertEquals(5, myComments());

		drawn(list, 2).findViewById(R.id.lilay_myjion_first_data).performClick();
		d = details();
		ShadowToast.reset();
		delete(d);
		assertEquals("删除成功", toast());
		// Three corrections less the one deleted.
		assertEquals(2, CustomApp.app.readInterface.getBookErrorCorrection(CustomApp.app.getLoginMemcard(), "", 1, 15,
				CustomApp.app.getLoginToken()).getResults().size());
		// A fresh tab shows 评论5 first, since 评论6 was the one deleted.
		ListView again = rows(joinTab(launch()), 3);
		assertEquals("评论5", text(drawn(again, 1), R.id.tv_myjoin_fist_content));
	}

	/** An entry already gone when the delete is confirmed: the server's refusal shows and the screen stays. */
	@Test
	public void deletingAGoneCommentShowsTheRefusal() {
		newReader();
		participate();
		drawn(rows(joinTab(launch()), 3), 1).findViewById(R.id.lilay_myjion_first_data).performClick();
		CEDetailsActivity d = details();
		// Page 1 of size 1 is the newest comment, the one open on the details screen; it is
		// deleted directly on the server first.
		String commid = CustomApp.app.readInterface.getBookComment(CustomApp.app.getLoginMemcard(), "", "", 1, 1,
				CustomApp.app.getLoginToken()).getResults().get(0).getCommid();
		CustomApp.app.readInterface.delBookCommentByID(CustomApp.app.getLoginMemcard(), commid,
				CustomApp.app.getLoginToken());
		ShadowToast.reset();
		delete(d);
		// The server's reason follows the colon.
		assertEquals("删除失败:书评不存在", toast());
		assertFalse(d.isFinishing());
		// Still five: only the direct delete removed one.
		assertEquals(5, myComments());
	}

	/** J18/J37: an avatar in the dynamics tab opens that reader's participation, without delete. */
	@Test
	public void otherReadersParticipationFromDynamics() {
		newReader();
		// The first reader's memcard is kept before newReader switches to a second reader.
		String other = CustomApp.app.getLoginMemcard();
		CustomApp.app.readInterface.reportRecommendBook(other, BOOKS[1], CustomApp.app.getLoginToken());
		CustomApp.app.readInterface.reportCommentBook(other, BOOKS[1], CustomApp.app.getLoginToken(), "他的评论", "3", "7",
				"2");
		newReader();
		ReadMainActivity main = launch();
		main.findViewById(R.id.read_main_bottom_dynamic_tv).performClick();
		ListView list = (ListView) rows(tab(main, ReaderDynamicActivity.class), 10);
		// Adapter item 1 must belong to the other reader.
		assertEquals(other, ((DynamicResult.DynamicInfo) list.getAdapter().getItem(1)).getDmc_uid());
		drawn(list, 1).findViewById(R.id.imageViewHead).performClick();
		// Tapping the avatar records the other reader in localUserId and opens a new tab group for
		// them.
		assertEquals(other, CustomApp.app.localUserId);
		ReadMainActivity his = next(ReadMainActivity.class);
		JoinActivity join = joinTab(his);
		assertEquals("TA的参与", text(join, R.id.base_title_tv));
		ListView rows = rows(join, 3);
		assertEquals("TA推荐了《江南烟雨录》", text(drawn(rows, 3), R.id.tv_myjoin_fist_content));
		drawn(rows, 1).findViewById(R.id.lilay_myjion_first_data).performClick();
		CEDetailsActivity d = details();
		assertEquals("TA的评论", text(d, R.id.base_title_tv));
		// The chapter comes from the 3 passed when the comment was made.
		assertEquals("第3章", text(d, R.id.tv_cedetails_capter));
		// The viewer is not the author, so there is no delete button.
		assertEquals(View.GONE, d.findViewById(R.id.base_top_right_tv).getVisibility());
	}
}
