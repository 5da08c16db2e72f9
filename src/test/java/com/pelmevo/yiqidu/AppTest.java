/*
 * Base class for the app's end-to-end tests under Robolectric. It starts the servers once,
 * prepares the platform before each test, and gives subclasses helpers that launch screens and
 * follow the activities the app asks for. Its waits run the main looper while worker threads
 * answer. Readers are registered and logged in through CustomApp.app.webConnUtil and LoginUtil,
 * and static counters keep their mobile numbers distinct across the whole run. A test that calls
 * launch relies on the @After hook joining the launcher's update thread, or else that answer lands
 * in a later test.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.Login.LoginUtil;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebInterfaceEntity.LoginInfoEntity;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the app as its users do: the manifest's launcher under Robolectric, CustomApp made by the
 * manifest, the stand-in servers of stubs/ answering on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabActivity.class)
public abstract class AppTest {
	/**
	 * Static, so it keeps rising across every test in the JVM. newReader turns it into the mobile
	 * suffix, the password and the nickname.
	 */
	private static int users = 0;
	/**
	 * This is newMobile's counter. Its numbers start with 1371 while newReader's start with
	 * 1390000, so the two ranges never meet.
	 */
	private static int numbers = 0;
	private ReadMainActivity launched;

	@BeforeClass
	public static void servers() {
		// Runs once before the first test of each concrete subclass, because JUnit applies
		// @BeforeClass per test class.
		StandInServer.start();
	}

	/** The host's LocalActivityManager needs the SDK-sandbox check off, as on a device without one. */
	@Before
	public void host() {
		// Wraps the current flag set in a fake, turns the one sandbox flag off and puts the fake
		// into the static field the platform reads. This repeats before every test.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				(FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// Runs only in native graphics mode. A 1×1 ARGB_8888 bitmap is exactly 4 bytes, the size
		// of the buffer allocated, so the copy touches java.nio once on the test thread.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			// The native runtime keeps the JNIEnv of the thread that loaded it: its first use of
			// java.nio's buffers must be on this thread, not on an app's worker (else it aborts at times).
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		}
	}

	/** Starts the launcher activity of the manifest, as the home screen does. */
	protected ReadMainActivity launch() {
		// The package manager returns the manifest's launcher, and the cast fails if that is no
		// longer a ReadMainActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return launched = (ReadMainActivity) start(intent);
	}

	/** Lets the start's update check end within its test, so its answer is not posted into the next one. */
	@After
	public void updateChecked() throws InterruptedException {
		// Reads the activity's private field named update by reflection, so renaming that field
		// breaks every test that launches. It waits up to 15 s, then idles so the posted answer
		// runs now.
		if (launched != null) {
			((Thread) ReflectionHelpers.getField(launched, "update")).join(15000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Builds and shows the activity an intent names. */
	protected Activity start(Intent intent) {
		try {
			// The component's class name decides the type. setup() takes the activity through
			// create, start and resume until it is visible.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity the app asked for last, failing if it asked for none. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> type) {
		// Removes the recorded intent, so each request can be taken only once. The class name must
		// match exactly, so a subclass fails.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return (T) start(intent);
	}

	/** The screen shown in a tab of the group. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab(ActivityGroup group, Class<T> type) {
		// Idles first so a pending tab switch completes. The type is used only for the unchecked
		// cast, so a wrong screen shows up as a ClassCastException at the caller.
		shadowOf(Looper.getMainLooper()).idle();
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper, letting worker threads go on, until the condition holds (15 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) {
		// One deadline covers the whole wait. Each pass runs pending main-looper work, checks the
		// condition, then sleeps 20 ms so worker threads can move on.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// This AssertionError is an Error, not an Exception, so it passes the catch below
				// unwrapped. Only exceptions thrown by the condition or by sleep are wrapped.
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the text of the app's latest toast (CustomApp.customToast posts it). */
	protected static String toast() {
		// Any toast satisfies the wait, including one left from earlier, so callers reset
		// ShadowToast first, as clickForToast does.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		Toast toast = ShadowToast.getLatestToast();
		View view = toast.getView();
		// Toasts with a custom view are read from R.id.toast_tv; without such a view, the shadow's
		// plain text is used.
		TextView text = view == null ? null : (TextView) view.findViewById(R.id.toast_tv);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** A new reader registered on the stand-in account server and logged in through the app's own code. */
	protected static String newReader() {
		// The fifth reader gets 13900000005, password pass5 and nickname 读者5. Past 9999 readers,
		// %04d gives five digits and the number grows longer.
		String mobile = "1390000" + String.format("%04d", ++users);
		String password = "pass" + users;
		CustomApp.app.webConnUtil.registerMethod(mobile, password, "读者" + users, 2);
		WebLogin login = CustomApp.app.webConnUtil.loginMethod(mobile, password, "local", "", "", "", "");
		assertTrue(login.getErrorMsg(), login.getCode() == 0);
		// Both steps are needed: the profile is saved locally, and the reader is registered with
		// the reading service, whose result the next assert checks.
		LoginUtil.saveUserInfoToPr(login.getDatas());
		CustomApp.app.regisUser = LoginUtil.localRegister(login.getDatas());
		assertTrue("no reading token", CustomApp.app.regisUser != null);
		return mobile;
	}

	/** A mobile number no other test uses. */
	protected static String newMobile() {
		// nanoTime % 10000 + 10000 gives a five-digit value, and substring(1) keeps its last four
		// digits: 7 becomes 10007, then 0007. So the third call can give 13710030007.
		return "1371" + String.format("%03d", ++numbers) + String.valueOf(System.nanoTime() % 10000 + 10000).substring(1);
	}

	/** The logged-in reader's profile on the account server. */
	protected static LoginInfoEntity profile() {
		// Each call sends a fresh sync request for the logged-in memcard; nothing is cached
		// between calls.
		return CustomApp.app.webConnUtil.synsinfoMethod(CustomApp.app.getLoginMemcard()).getDatas();
	}

	/** The logged-in reader's points on the account server. */
	protected static int points() {
		return profile().getScore();
	}

	/** The text of a TextView inside a view. */
	protected static String text(View parent, int id) {
		// Throws if the id is absent or is not a TextView; inside waitUntil, that throw becomes
		// the wrapped failure.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of a TextView of a screen. */
	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Types text into a field of a screen. */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks a view and waits for the toast it brings. */
	protected static String clickForToast(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return toast();
	}

	/** Pauses and resumes a screen, as leaving it and coming back does. */
	protected static void revisit(Activity a) {
		// Only pause and resume are called; onStop and onRestart are not, so code in those
		// callbacks is not exercised.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	/** Waits until a view of the screen is visible. */
	protected static void shown(final Activity screen, final int id) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Waits until a TextView of the screen shows this text. */
	protected static void waitForText(final Activity screen, final int id, final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, id).equals(text);
			}
		});
	}

	/** Waits until no progress dialog (com.ZalmeTec's, with its tvMsg) shows. */
	protected static void waitForProgress() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Dismissed dialogs stay in the shown list, hence the isShowing check. tvMsg marks
				// the progress dialogs among them.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && d.findViewById(com.ZalmeTec.R.id.tvMsg) != null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Waits until the app has asked to start an activity (leaving the request for next()). */
	protected static void waitForStart() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
	}

	/** The class and book id of the activity the app asked for last. */
	protected static String started() {
		// Consumes the intent. A start without a bookId extra reads as the class name followed by
		// null.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent.getComponent().getClassName() + " " + intent.getStringExtra("bookId");
	}

	/** What the system does when a screen started for a result finishes. */
	protected static void returnTo(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		// Robolectric matches done's starting intent to the request code the caller used, then
		// delivers done's result code and data to the caller's onActivityResult.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Holds once the screen is finishing. */
	protected static Callable<Boolean> finishing(final Activity screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		};
	}

	/** Holds once an alert dialog has been shown. */
	protected static Callable<Boolean> dialogShown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		};
	}

	/** Waits until the list's adapter holds rows rows. */
	protected static void rows(final ListView list, final int rows) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Needs the exact count, so a list that overshoots never satisfies the wait and
				// times out.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/** Waits until the screen's list holds n rows besides the refresh header, and gives the list. */
	protected static ListView rows(Activity screen, int n) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The refresh header is item 0 of the adapter, so n = 5 waits for 6 items.
		rows(list, n + 1);
		return list;
	}

	/** Scrolls the last row into sight, which loads the next page, and waits for rows rows. */
	protected static void loadMore(ListView list, int rows) {
		// Selecting the last adapter position drives the scroll that asks for the next page. rows
		// is the new total, header included.
		list.setSelection(list.getAdapter().getCount() - 1);
		rows(list, rows);
	}

	/** The view showing this position of the list. */
	protected static View row(ListView list, int position) {
		// Children exist only for visible rows, so a position scrolled out of sight gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Row i (from 1, after the header) as the list's adapter draws it. */
	protected static View drawn(ListView list, int i) {
		// Builds a fresh view with no recycled one, so rows that are off screen can be inspected
		// too.
		return list.getAdapter().getView(i, null, list);
	}

	/** The launcher's home tab, once its list holds the two shelves and five books. */
	protected HomeActivity home() {
		// 2 + 5 = 7 rows: the two shelf rows and the five books the server returns.
		HomeActivity home = tab(launch(), HomeActivity.class);
		rows((ListView) home.findViewById(android.R.id.list), 2 + 5);
		return home;
	}

	/** Opens the book bid from the home tab's list and waits until its details show. */
	protected BookDetailsActivity details(HomeActivity home, String bid) {
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// More than the two shelf rows means at least one book has arrived.
				return list.getAdapter() != null && list.getCount() > 2;
			}
		});
		// Every position holding the bid is clicked, so a book listed twice asks for two starts.
		for (int p = 0; p < list.getCount(); p++) {
			Object book = list.getItemAtPosition(p);
			if (book instanceof BooksResult.Book && bid.equals(((BooksResult.Book) book).getBid())) {
				list.performItemClick(null, p, p);
			}
		}
		BookDetailsActivity details = next(BookDetailsActivity.class);
		waitUntil(loaded(details));
		return details;
	}

	/** Holds once the details screen shows the book's name. */
	protected static Callable<Boolean> loaded(final BookDetailsActivity details) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) details.findViewById(R.id.book_detail_name_tv)).getText().length() > 0;
			}
		};
	}

	/** My centre, opened by the home tab's top-left button (not waiting for its profile). */
	protected MyCenterActivity openCenter(ReadMainActivity main) {
		tab(main, HomeActivity.class).getLeftTopTv().performClick();
		return next(MyCenterActivity.class);
	}

	/** My centre from the home tab, once its profile has come (no progress dialog left). */
	protected MyCenterActivity center(ReadMainActivity main) {
		MyCenterActivity center = openCenter(main);
		// The profile request shows a progress dialog, and that dialog closing marks the profile
		// as arrived.
		waitForProgress();
		return center;
	}
}
