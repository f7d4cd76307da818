/*
 * Tests the login screen against the server. It covers the match spinner, the toasts for empty
 * fields and for each login answer, and remembering the credentials in the userInfo preferences.
 * It also checks that the screen stays responsive while the server stalls and that screens opened
 * after login close their databases. start and login are shared helpers, and login clears the
 * toast record before each tap so the returned text belongs to that attempt.
 */
package com.simple.diswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.simple.srs.SrsServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

	/** Match spinner, empty-field toasts, the service's "1", "2" and "0" answers, remember me and forgetting the password. */
	@Test
	public void logsInWithTheServiceAnswers() throws Exception {
		LoginActivity activity = start();
		Spinner match = (Spinner) activity.findViewById(R.id.spn_match);
		// The server supplies two matches, and the first is at position 0.
		assertEquals(2, match.getCount());
		assertEquals("2023年春季游泳邀请赛", match.getItemAtPosition(0).toString());

		assertEquals("请填写用户名", login(activity, "", "coach456"));
		assertEquals("请输入密码", login(activity, "coach", ""));
		// A wrong password and a match the user may not query each end in a toast and leave the
		// screen open.
		assertEquals("用户名或密码错误，请重新登录！", login(activity, "coach", "admin123"));
		assertEquals("您没有查询-[2023年春季游泳邀请赛]-的权限！", login(activity, "coach", "coach456"));

		((CheckBox) activity.findViewById(R.id.cb_remember_me)).performClick();
		// This user may query the second match, so the login succeeds and MainActivity receives
		// that match's number and name.
		match.setSelection(1);
		login(activity, "coach", "coach456");
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("M002", main.getStringExtra("matchNo"));
		assertEquals("2024年秋季游泳锦标赛", main.getStringExtra("matchName"));
		assertTrue(activity.isFinishing());

		// Because remember me was ticked, a fresh screen fills both fields from the saved
		// preferences.
		LoginActivity again = start();
		assertTrue(((CheckBox) again.findViewById(R.id.cb_remember_me)).isChecked());
		assertEquals("coach", ((EditText) again.findViewById(R.id.edt_id)).getText().toString());
		assertEquals("coach456", ((EditText) again.findViewById(R.id.edt_pwd)).getText().toString());
		((CheckBox) again.findViewById(R.id.cb_remember_me)).performClick();
		// Unticking removes the saved password at once.
		assertFalse(again.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("PASSWORD"));
	}

	/** The match list comes in the background, so a service that holds the request does not hold up the screen. */
	@Test
	public void opensWhileTheServiceIsSlow() throws Exception {
		server.stop();
		// Binds the same port but never answers: the accepted connection is held for ten seconds.
		final ServerSocket slow = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.1"));
		Thread holder = new Thread(() -> {
			try (Socket s = slow.accept()) {
				Thread.sleep(10000);
			} catch (Exception e) {
				// 测试结束时中断
			}
		});
		holder.start();
		try {
			long t0 = System.currentTimeMillis();
			Robolectric.buildActivity(LoginActivity.class).setup();
			// setup must return well within that ten-second hold, which shows the match-list
			// request runs off the main thread.
			assertTrue(System.currentTimeMillis() - t0 < 8000);
		} finally {
			// Interrupting ends the sleep, so the thread and the socket are released before the
			// server is started on the port again.
			holder.interrupt();
			holder.join();
			slow.close();
			server = SrsServer.start(8080);
		}
	}

	/** LoginActivity with its match list loaded. */
	static LoginActivity start() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> ((Spinner) activity.findViewById(R.id.spn_match)).getCount() > 0);
		return activity;
	}

	/** Under LoginActivity's VM policy: screens that end close their databases, a re-created home tab opens none. */
	@Test
	public void screensCloseTheirDatabasesUnderTheAppsPolicy() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		LoginActivity login = start();
		((Spinner) login.findViewById(R.id.spn_match)).setSelection(1);
		login(login, "coach", "coach456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		final ListView home = (ListView) main.findViewById(R.id.home_message_lv);
		final ListView search = (ListView) main.findViewById(R.id.search_item_lv);
		waitFor(() -> home.getAdapter() != null && search.getAdapter() != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Jumping two pages without smooth scrolling destroys the home tab's view, and returning
		// re-creates it.
		pager.setCurrentItem(2, false); // 首页 → 更多: the home tab's view is destroyed
		pager.setCurrentItem(0, false);
		waitFor(() -> ((ListView) main.findViewById(R.id.home_message_lv)).getAdapter() != null);

		leaveWithBack(ScoreSearchActivity.class, SearchScreensTest.click(main, 4),
				a -> ((Spinner) a.findViewById(R.id.spn_group)).getCount() > 0);
		leaveWithBack(MatchInfoActivity.class, new Intent(main, MatchInfoActivity.class).putExtra("matchNo", "M002"),
				a -> ((TextView) a.findViewById(R.id.match_name_tv)).length() > 0);
		for (int i = 0; i < 3; i++) { // a leaked database is finalized over several collections
			System.gc();
			System.runFinalization();
			Thread.sleep(100);
		}
		SearchScreensTest.idle();
		// Six positions are the header, four messages and the footer, so the re-created tab still
		// reads its database after the collections.
		assertEquals(6, ((ListView) main.findViewById(R.id.home_message_lv)).getAdapter().getCount());
	}

	/** Opens a screen, waits until it has loaded, and leaves it with Back; nothing holds it after. */
	private static void leaveWithBack(Class<? extends Activity> c, Intent in, Predicate<Activity> loaded) throws Exception {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, in).setup();
		waitFor(() -> loaded.test(screen.get()));
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.get().isFinishing());
		// Runs the rest of the lifecycle after Back, so the caller's gc loop can look for
		// databases left open.
		screen.pause().stop().destroy();
	}

	/** Types the fields, taps 登录 and waits for the answer; returns the latest toast. */
	private static String login(final LoginActivity activity, String id, String pwd) throws Exception {
		((EditText) activity.findViewById(R.id.edt_id)).setText(id);
		((EditText) activity.findViewById(R.id.edt_pwd)).setText(pwd);
		ShadowToast.reset();
		final Button btn = (Button) activity.findViewById(R.id.btn_login);
		btn.performClick();
		// Done when the screen finishes after a success, or when the button is enabled again and a
		// toast exists after a failure.
		waitFor(() -> activity.isFinishing() || (btn.isEnabled() && ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}
}
