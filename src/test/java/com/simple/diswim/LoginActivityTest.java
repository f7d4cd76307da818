package com.simple.diswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.StrictMode;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

	/** J1: match spinner, empty-field toasts, the service's "1", "2" and "0" answers, remember me. */
	@Test
	public void logsInWithTheServiceAnswers() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Spinner match = (Spinner) activity.findViewById(R.id.spn_match);
		assertEquals(2, match.getCount());
		assertEquals("2023年春季游泳邀请赛", match.getItemAtPosition(0).toString());

		assertEquals("请填写用户名", login(activity, "", "coach456"));
		assertEquals("请输入密码", login(activity, "coach", ""));
		assertEquals("用户名或密码错误，请重新登录！", login(activity, "coach", "admin123"));
		assertEquals("您没有查询-[2023年春季游泳邀请赛]-的权限！", login(activity, "coach", "coach456"));

		((CheckBox) activity.findViewById(R.id.cb_remember_me)).performClick();
		match.setSelection(1);
		login(activity, "coach", "coach456");
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("M002", main.getStringExtra("matchNo"));
		assertEquals("2024年秋季游泳锦标赛", main.getStringExtra("matchName"));
		assertTrue(activity.isFinishing());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.cb_remember_me)).isChecked());
		assertEquals("coach", ((EditText) again.findViewById(R.id.edt_id)).getText().toString());
		assertEquals("coach456", ((EditText) again.findViewById(R.id.edt_pwd)).getText().toString());
	}

	/**
	 * LoginActivity's VM policy ends the process when a leaked SQLite object is finalized. Here one JVM holds
	 * the other tests' app runs too: their leftovers are finalized before, and the policy is lifted after.
	 */
	@Before
	public void finalizeLeftovers() {
		System.gc();
		System.runFinalization();
	}

	@After
	public void laxVmPolicy() {
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	/** Types the fields, taps 登录 and waits for the answer; returns the latest toast. */
	private static String login(final LoginActivity activity, String id, String pwd) throws Exception {
		((EditText) activity.findViewById(R.id.edt_id)).setText(id);
		((EditText) activity.findViewById(R.id.edt_pwd)).setText(pwd);
		ShadowToast.reset();
		final Button btn = (Button) activity.findViewById(R.id.btn_login);
		btn.performClick();
		waitFor(() -> activity.isFinishing() || (btn.isEnabled() && ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}
}
