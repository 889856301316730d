/*
 * Tests password recovery: requesting an SMS code, entering it to reach ModifyPwdActivity, and the
 * countdown on the code button. Each test registers a phone number on the server that
 * StandInServer starts, and requestCode opens PwdForgetActivity and returns once the server holds
 * a code for that number and the button shows its first countdown text. The tests read that code
 * back from the server, which lets the first one complete the reset and log in with the new
 * password.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.standard.bt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PwdForgetActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	/** Asks for a code for tel and waits until the request has finished. */
	private PwdForgetActivity requestCode(final String tel) throws Exception {
		final PwdForgetActivity activity = Robolectric.buildActivity(PwdForgetActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_act_pwdforget_phone)).setText(tel);
		activity.findViewById(R.id.text_act_pwdforget_getcode).performClick();
		// Both conditions are needed: the server must hold the SMS and the button must have
		// switched to its 60-second countdown text.
		AppTestSupport.waitFor(() -> server.lastSms(tel) != null && "60秒后重试".equals(getCodeButton(activity).getText().toString()));
		return activity;
	}

	/**
	 * The view that requests the code and shows the countdown.
	 */
	private static TextView getCodeButton(PwdForgetActivity activity) {
		return (TextView) activity.findViewById(R.id.text_act_pwdforget_getcode);
	}

	@Test
	public void aForgottenPasswordIsReplaced() throws Exception {
		final String tel = "13900000101";
		server.register(tel, "forget1", "oldpwd");
		final PwdForgetActivity forget = requestCode(tel);

		((EditText) forget.findViewById(R.id.edit_act_pwdforget_code)).setText(server.lastSms(tel));
		// The right code leads to ModifyPwdActivity with the phone number as "tel" and the code as
		// "qcode".
		forget.findViewById(R.id.text_act_pwdforget_submit).performClick();
		AppTestSupport.waitFor(() -> forget.isFinishing());
		Intent next = shadowOf(forget).getNextStartedActivity();
		assertEquals(ModifyPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tel, next.getStringExtra("tel"));
		assertEquals(server.lastSms(tel), next.getStringExtra("qcode"));

		// The password page is built from the intent the forget page started, so it gets the same
		// extras.
		final ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, next).setup().get();
		((EditText) modify.findViewById(R.id.edit_act_pwdmodify_pwd)).setText("newpwd");
		((EditText) modify.findViewById(R.id.edit_act_pwdmodify_suerpwd)).setText("newpwd");
		modify.findViewById(R.id.text_act_pwdmodify_submit).performClick();
		AppTestSupport.waitFor(() -> modify.isFinishing());
		// The modify page closes and toasts its success text once the server accepts the new
		// password.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// The old password must now fail: the error toast shows and the login screen stays open.
		final LoginActivity old = AppTestSupport.login(null, tel, "oldpwd");
		AppTestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		final LoginActivity renewed = AppTestSupport.login(null, tel, "newpwd");
		AppTestSupport.waitFor(() -> renewed.isFinishing());
		// The new password logs in, and the login screen finishes with result code 90002.
		assertEquals(90002, shadowOf(renewed).getResultCode());
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() throws Exception {
		final String tel = "13900000102";
		server.register(tel, "forget2", "pwd");
		final PwdForgetActivity forget = requestCode(tel);
		// Picks a code that differs from the one sent: 000000, or 111111 if 000000 was sent.
		String wrong = "000000".equals(server.lastSms(tel)) ? "111111" : "000000";
		((EditText) forget.findViewById(R.id.edit_act_pwdforget_code)).setText(wrong);
		forget.findViewById(R.id.text_act_pwdforget_submit).performClick();
		AppTestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
		// After the error, submit is enabled again for another try.
		assertTrue(forget.findViewById(R.id.text_act_pwdforget_submit).isEnabled());
	}

	@Test
	public void theCodeButtonStaysDisabledUntilTheCountdownEnds() throws Exception {
		String tel = "13900000103";
		server.register(tel, "forget3", "pwd");
		PwdForgetActivity forget = requestCode(tel);
		TextView button = getCodeButton(forget);
		// The button is disabled while the countdown runs.
		assertFalse(button.isEnabled());

		// Advances the main looper clock by 30 s; the text counts down to 30 and the button stays
		// disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("30秒后重试", button.getText().toString());
		assertFalse(button.isEnabled());

		// After the full 60 s the text resets and the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
		assertNotNull(server.lastSms(tel));
	}
}
