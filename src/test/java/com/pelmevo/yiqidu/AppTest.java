package com.pelmevo.yiqidu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.Login.LoginUtil;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the app as its users do: the manifest's launcher under Robolectric, CustomApp made by the
 * manifest, the stand-in servers of stubs/ answering on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static int users = 0;

	@BeforeClass
	public static void servers() {
		StandInServer.start();
	}

	/** The host's LocalActivityManager needs the SDK-sandbox check off, as on a device without one. */
	@Before
	public void host() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				(FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Starts the launcher activity of the manifest, as the home screen does. */
	protected ReadMainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return (ReadMainActivity) start(intent);
	}

	/** Builds and shows the activity an intent names. */
	protected Activity start(Intent intent) {
		try {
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
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return (T) start(intent);
	}

	/** The screen shown in a tab of the group. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab(ActivityGroup group, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper, letting worker threads go on, until the condition holds (15 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the text of the app's latest toast (CustomApp.customToast posts it). */
	protected static String toast() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		Toast toast = ShadowToast.getLatestToast();
		View view = toast.getView();
		TextView text = view == null ? null : (TextView) view.findViewById(R.id.toast_tv);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** A new reader registered on the stand-in account server and logged in through the app's own code. */
	protected static String newReader() {
		String mobile = "1390000" + String.format("%04d", ++users);
		String password = "pass" + users;
		CustomApp.app.webConnUtil.registerMethod(mobile, password, "读者" + users, 2);
		WebLogin login = CustomApp.app.webConnUtil.loginMethod(mobile, password, "local", "", "", "", "");
		assertTrue(login.getErrorMsg(), login.getCode() == 0);
		LoginUtil.saveUserInfoToPr(login.getDatas());
		CustomApp.app.regisUser = LoginUtil.loaclRegister(login.getDatas());
		assertTrue("no reading token", CustomApp.app.regisUser != null);
		return mobile;
	}
}
