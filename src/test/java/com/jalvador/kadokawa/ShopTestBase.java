/*
 * Each test gets a fresh ShopServer on a free port, read from the stubs folder, and the server is
 * stopped after the test. The helpers share one pattern: the app works on its own threads and
 * posts results to the main looper, so waitFor alternates idle() with a short sleep until a
 * condition holds. openNext, dialogMessage and answerDialog read what Robolectric recorded about
 * started intents and the latest AlertDialog, so they see only the newest one.
 */
package com.jalvador.kadokawa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalvador.kadokawa.more.LoginActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/**
 * Starts the shop server's stand-in for each test and points the app at it: jalvador.url for the
 * shop's calls, the JVM's http proxy for pictures on the hosts that the code names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer(new File("stubs"));
		// Port 0 lets the system pick a free port; start returns the port actually bound, which
		// the properties below then name.
		int port = server.start(0);
		System.setProperty("jalvador.url", "http://127.0.0.1:" + port + "/");
		// These properties are JVM-wide and set before any activity starts; the proxy pair affects
		// HTTP clients that read it, such as HttpURLConnection.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, while the app's worker threads do their part. */
	protected static void waitFor(String what, BooleanSupplier done) {
		// Gives up after 15 s with a failure naming what, so a missing result fails the test
		// instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The condition is checked right after idle(), so a result posted in the last pass is
			// still seen even once the deadline has passed.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static HomeActivity startHome() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The next activity that the app asked to start, started as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openNext(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		}
		// setup() takes the activity through create, start, resume and visible, as the system
		// would for this intent.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The message of the dialog shown last, or null. */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog dismissed since it was shown counts as none, which is what loaded() waits for.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for a dialog with this message and presses its button (AlertDialog.BUTTON_POSITIVE, …). */
	protected static void answerDialog(String message, int button) {
		waitFor("dialog " + message, () -> message.equals(dialogMessage()));
		// The latest dialog is the one whose message just matched; idle() then runs what the click
		// posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills in LoginActivity as a user would and presses 登录; returns the activity. */
	protected static LoginActivity login(Intent intent, String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.txtUserName)).setText(username);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Logs the member in and closes the success dialog. */
	protected static LoginActivity login(Intent intent) {
		// These must match a member in the server's data, or the wait for 登录成功 times out.
		LoginActivity login = login(intent, "test", "123456");
		answerDialog("登录成功", AlertDialog.BUTTON_POSITIVE);
		return login;
	}
}
