/*
 * Robolectric tests of the launcher's tab group: launch() gives the ReadMainActivity host and
 * tab(main, type) returns the activity of the tab currently shown, both inherited from AppTest.
 * Tests click the bottom-bar views and check which activity the host then shows. The back-key
 * tests send key events through the shown tab's window and drive the static isExit flag of
 * ReadMainActivity, which persists across tests and so is reset by hand. backTwiceExits also swaps
 * the JVM security manager to catch the exit call.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.pelmevo.yiqidu.FrameGroup.BooksActivity;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.FrameGroup.ReaderDynamicActivity;
import com.pelmevo.yiqidu.MyJoin.JoinActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.Callable;

/** J1 start, J2 tabs, J4 exit: the tab group the launcher opens. */
public class FrameTest extends AppTest {
	/**
	 * Bottom-bar order used by backTwiceExits; the main tab comes last, so the final back presses
	 * of that test go through the home tab's window.
	 */
	private static final int[] TABS = { R.id.read_main_bottom_books_tv, R.id.read_main_bottom_join_tv,
			R.id.read_main_bottom_dynamic_tv, R.id.read_main_bottom_main_tv };

	/** J1; with -Dscreen=FILE it also saves the screen as a PNG (the README's start command). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherOpensHomeWithBooks() throws Exception {
		final ReadMainActivity main = launch();
		final HomeActivity home = tab(main, HomeActivity.class);
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		// The home list counts its first two positions as header rows, as HomeTest's 2 + n
		// positions show, so a count above 2 means at least one book row has arrived.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_list).getVisibility());
		assertTrue(((android.widget.LinearLayout) home.findViewById(R.id.everyone_item)).getChildCount() > 0);
		// Only set when the run asks for a screenshot; NATIVE graphics mode is what makes draw()
		// paint real pixels into the bitmap rather than a blank one.
		String file = System.getProperty("screen");
		if (file != null) {
			View root = main.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, so the PNG matches the emulated
			// screen; PNG is lossless, so the quality 100 has no effect.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/** J2 */
	@Test
	public void tabsSwitchScreens() {
		newReader();
		ReadMainActivity main = launch();
		main.findViewById(R.id.read_main_bottom_books_tv).performClick();
		assertTrue(tab(main, Activity.class) instanceof BooksActivity);
		main.findViewById(R.id.read_main_bottom_join_tv).performClick();
		assertTrue(tab(main, Activity.class) instanceof JoinActivity);
		// Opening the join tab must leave the logged-in memcard equal to the app's localUserId.
		assertEquals(CustomApp.app.getLoginMemcard(), CustomApp.app.localUserId);
		main.findViewById(R.id.read_main_bottom_dynamic_tv).performClick();
		assertTrue(tab(main, Activity.class) instanceof ReaderDynamicActivity);
		main.findViewById(R.id.read_main_bottom_main_tv).performClick();
		assertTrue(tab(main, Activity.class) instanceof HomeActivity);
	}

	/** J4: back on any tab asks for a second press, which ends the process. */
	@Test
	public void backTwiceExits() {
		newReader();
		ReadMainActivity main = launch();
		for (int tab : TABS) {
			main.findViewById(tab).performClick();
			ShadowToast.reset();
			back(main);
			// A first back on any tab only shows the confirm toast and leaves the host running.
			assertEquals("再按一次退出程序", toast());
			assertFalse(main.isFinishing());
			// what the activity's 2-second timer does, so the next back press is a first one again
			ReflectionHelpers.setStaticField(ReadMainActivity.class, "isExit", false);
		}
		// isExit is false after the loop, so this is a first press again; the next press is the
		// one that must exit.
		back(main);
		SecurityManager before = System.getSecurityManager();
		// checkPermission is a no-op so everything else, including putting the old manager back,
		// stays allowed; only checkExit throws, carrying the status so the test can require exit
		// code 0.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(main);
			// Reached only if the second back returned without calling System.exit.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager and the static flag are restored even on failure, since both outlive
			// this test in the same JVM.
			System.setSecurityManager(before);
			ReflectionHelpers.setStaticField(ReadMainActivity.class, "isExit", false);
		}
		// finish() ran before the intercepted exit, so the host is already finishing.
		assertTrue(main.isFinishing());
	}

	/** Without a login one back finishes at once. */
	@Test
	public void loggedOutBackFinishes() {
		// With loginUser null the double-press guard is skipped and a single back finishes the
		// host.
		CustomApp.app.loginUser = null;
		ReadMainActivity main = launch();
		main.findViewById(R.id.read_main_bottom_dynamic_tv).performClick();
		back(main);
		assertTrue(main.isFinishing());
	}

	/** Presses back as a person does: down and up through the window of the tab shown, where a device's focus is. */
	private void back(ReadMainActivity main) {
		View window = tab(main, Activity.class).getWindow().getDecorView();
		// Both down and up are sent so the key reaches whichever of the two the activity handles.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
