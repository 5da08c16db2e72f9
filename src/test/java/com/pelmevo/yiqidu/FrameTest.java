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
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.Callable;

/** J1 start, J2 tabs, J4 exit: the tab group the launcher opens. */
public class FrameTest extends AppTest {

	/** J1; with -Dscreen=FILE it also saves the screen as a PNG (the README's start command). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherOpensHomeWithBooks() throws Exception {
		final ReadMainActivity main = launch();
		final HomeActivity home = tab(main, HomeActivity.class);
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_list).getVisibility());
		assertTrue(((android.widget.LinearLayout) home.findViewById(R.id.everyone_item)).getChildCount() > 0);
		String file = System.getProperty("screen");
		if (file != null) {
			View root = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/** J4: a logged-in reader leaves with two backs; the second ends the process. */
	@Test
	public void backTwiceExits() {
		newReader();
		ReadMainActivity main = launch();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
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
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
			// what the activity's 2-second timer does, so a later back press in this JVM is a first one again
			ReflectionHelpers.setStaticField(ReadMainActivity.class, "isExit", false);
		}
		assertTrue(main.isFinishing());
	}

	/** Without a login one back finishes at once. */
	@Test
	public void loggedOutBackFinishes() {
		CustomApp.app.loginUser = null;
		ReadMainActivity main = launch();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
