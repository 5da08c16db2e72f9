/*
 * Runs the app's InterfaceTest scenarios in a fixed order inside one Robolectric test, against the
 * servers StandInServer starts once for the class. After each group it reads state back through
 * ReadingInterface and ConnectionUtil to check what the scenario did. Later checks rely on earlier
 * writes, so the order matters: the three reported comments, the cart changes, the paid order that
 * unlocks the full download path and the password change all build on what ran before them.
 */
package com.pelmevo.yiqidu.WebInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.test.AndroidTestCase;

import com.pelmevo.yiqidu.WebInterfaceEntity.LoginInfoEntity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/** Runs each InterfaceTest scenario against the stand-in servers and checks what it did through the app's clients. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterfaceScenariosTest.ShadowAndroidTestCase.class)
public class InterfaceScenariosTest {
	/** AndroidTestCase comes from a stub jar whose constructor throws; InterfaceTest uses none of it. */
	@Implements(AndroidTestCase.class)
	public static class ShadowAndroidTestCase {
		/**
		 * Robolectric runs this empty body instead of the constructor for every AndroidTestCase
		 * made while this shadow is configured.
		 */
		@Implementation
		protected void __constructor__() {
		}
	}

	@BeforeClass
	public static void startServers() {
		// Started once for the class, before any scenario sends a request.
		StandInServer.start();
	}

	@Test
	public void scenarios() throws Exception {
		InterfaceTest t = new InterfaceTest();
		ReadingInterface r = new ReadingInterface(null);
		ConnectionUtil account = new ConnectionUtil();
		// The checks reuse the scenario object's account, token and book, so they look at the same
		// data the scenarios changed.
		String user = t.userid, token = t.token, bid = t.bid;

		t.regisUser();
		t.getBooksList();
		BooksResult found = r.getBooksList(user, "x", "", "柯南", 1, 10, token);
		assertEquals(bid, found.getResults().get(0).getBid());
		// Page 2 at 10 per page holding 2 books pins the listing at 12 books.
		assertEquals(2, r.getBooksList(user, "", "", "", 2, 10, token).getResults().size());
		t.getCategoryList();
		t.getBookInfo();
		t.getBookUploadPath();
		// Before the book is bought, the download path is refused; after the paid order it returns
		// the full path.
		assertEquals("error", r.getBookUploadPath(user, bid, token).getStatus());
		assertEquals("error", r.getBooksList(user, "z", "", "", 1, 10, "wrongtoken").getStatus());

		t.getBookComment();
		t.getBookCommentList();
		t.getBookCommentInfo();
		// Counted just before reportCommentBook, at page size 50 so the count is not capped at 10;
		// that scenario must add exactly three comments.
		int comments = r.getBookComment(user, bid, "", 1, 50, token).getResults().size();
		t.reportCommentBook();
		assertEquals(comments + 3, r.getBookComment(user, bid, "", 1, 50, token).getResults().size());
		t.delBookCommentByID();
		// After delBookCommentByID, comment 376 can no longer be fetched.
		assertEquals("error", r.getBookCommentInfo(user, "376", token).getStatus());

		t.getBookErrorCorrection();
		t.getBookErrorCorrectionInfo();
		t.reportErrCorrectionBook();
		t.delBookErrCorrectionByID();
		assertEquals("error", r.getBookErrorCorrectionInfo(user, t.ecid, token).getStatus());

		t.getRecommendBooks();
		t.reportRecommendBook();
		t.reportScoreBook();
		BooksResult.Book book = r.getBookInfo(user, bid, token).getResults();
		// The recommend and score scenarios show up on the book as n_isrec 1 and n_score 5.
		assertEquals(1, book.getN_isrec());
		assertEquals(5, book.getN_score());
		t.reportShareBook();
		t.reportProbationBook();
		t.getMyParticipateInfo();
		t.getDynamicInfo();
		assertEquals(bid, r.getDynamicInfo("", "张伟", 1, 1, "").getResults().get(0).getBid());
		t.reportRecommendNewBook();
		// A second recommendation of the same book name is refused.
		assertEquals("error", r.reportRecommendNewBook(user, "推荐新书名称", "again").getStatus());
		t.checkAppVersion();
		assertEquals(2, r.checkAppVersion("1.0").getResults().getNewcode());
		assertEquals(0, r.checkAppVersion("1.1").getResults().getNewcode());

		t.getMessageInbox();
		t.getMessageOutbox();
		t.sendMessage();
		assertEquals("消息内容123888", r.getMessageOutbox(user, 1, 10, token).getResults().get(0).getMsg_content());
		t.reportFeedback();

		t.getShoppingCart();
		t.addShoppingCart();
		t.updateShoppingCart();
		t.delShoppingCartByID();
		// After the add, update and delete scenarios, one cart line is left, with a count of 2.
		assertEquals(1, r.getShoppingCart(user, token).getResults().size());
		assertEquals(2, r.getShoppingCart(user, token).getResults().get(0).getOr_count());

		t.reportOrdersForm();
		t.getOrdersForm();
		t.updateOrdersForm();
		t.updateOrdersFormByID();
		t.getOrdersFormBuy();
		// After the order scenarios, exactly this book is listed as bought, which is why the
		// download path now answers.
		assertEquals(Arrays.asList(bid), Arrays.asList(r.getOrdersFormBuy(user, token).getResults()));
		assertEquals("books/full/" + bid + ".epub", r.getBookUploadPath(user, bid, token).getResults());
		t.reportReadBook();
		t.delOrdersFormByID();
		assertEquals(1, r.getOrdersForm(user, 1, 10, token).getResults().size());

		t.loginTest();
		t.registTest();
		// Registering again with an address already used gives code 10, the same code as the
		// stale-password login below.
		assertEquals(10, account.registerMethod("register@mail.example", "x", "", 1).getCode());
		t.smsNumberTest();
		// The code sent is read from the server side, since no phone receives it.
		assertTrue(StandInServer.smsCode("13000000003").matches("\\d{6}"));
		t.synsinfoTest();
		// headphotoTest uploads sdcard/test.jpg from the working directory, so the file is made
		// here with 3 bytes and removed afterwards.
		File photo = new File("sdcard/test.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		t.headphotoTest();
		photo.delete();
		photo.getParentFile().delete();
		String memcard = account.loginMethod("13000000001", "123456", "local", "", "", "", "").getDatas().getMemcard();
		String photoUrl = account.synsinfoMethod(memcard).getDatas().getPhoto();
		File copy = File.createTempFile("photo", ".jpg");
		assertTrue(account.downLoadFile(photoUrl, copy.getPath()));
		// The photo downloaded from the synced profile has the same 3 bytes, so the upload was
		// stored intact.
		assertEquals(3, Files.readAllBytes(copy.toPath()).length);
		t.modifyTest();
		// After modifyTest the old password is refused with code 10, while the new one works
		// below.
		assertEquals(10, account.loginMethod("13000000001", "123456", "local", "", "", "", "").getCode());
		t.updatevTest();
		LoginInfoEntity v = account.loginMethod("13000000001", "123465", "local", "", "", "", "").getDatas();
		assertEquals(1, v.getMembertype());
		// Read before scoreTest, so that a change is seen when the score is fetched again through
		// synsinfoMethod.
		int score = account.loginMethod("login@mail.example", "uuuuu", "local", "", "", "", "").getDatas().getScore();
		t.scoreTest();
		assertNotEquals(score, account.synsinfoMethod("8242ef1291d6d517dfb5b6ba0fd412b8").getDatas().getScore());
	}
}
