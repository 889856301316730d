/*
 * Exercises the login screen against the test server: a correct login, empty fields refused before
 * any request, a rejection message from the server, a second login after a password change, a
 * reply that arrives after the screen is gone, and filling the form from accounts already in the
 * local database. The server's log is shared and keeps growing across tests. Checks on requests
 * therefore compare a count taken before the action with one taken after it.
 */
package com.ixlerio.activity;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void anExistingUserLogsIn() throws Exception {
		server.register("13900000001", "login1", "secret1");
		final LoginActivity activity = AppTestSupport.login(null, "13900000001", "secret1");
		// The login request runs off the main thread, so the test polls until the screen finishes
		// instead of asserting at once.
		AppTestSupport.waitFor(() -> activity.isFinishing());
		// 90002 is the result code this screen sets after a successful login. Preferences and the
		// user table are then expected to hold the account.
		assertEquals(90002, shadowOf(activity).getResultCode());
		String uid = PreferenceHelper.getString("uid", "");
		assertFalse(uid.isEmpty());
		assertTrue(PreferenceHelper.getBoolean("islogin", false));
		UserInfo saved = DBProvider.getinstance(activity).getUserinfo(uid);
		assertEquals("13900000001", saved.getTel());
		assertEquals("login1", saved.getNick());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeSending() throws Exception {
		int before = server.count("/login.htm");
		LoginActivity activity = AppTestSupport.login(null, "", "secret");
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		AppTestSupport.login(null, "13900000002", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// The pause gives any request sent by mistake time to reach the server log before the
		// counts are compared.
		Thread.sleep(300);
		assertEquals(before, server.count("/login.htm"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		server.register("13900000003", "login3", "right");
		final LoginActivity activity = AppTestSupport.login(null, "13900000003", "wrong");
		AppTestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertFalse(PreferenceHelper.getBoolean("islogin", false));
		// The login button must be enabled again after a failure, or the user could not retry.
		assertTrue(activity.findViewById(R.id.text_act_login_login).isEnabled());
	}

	@Test
	public void aSecondLoginUpdatesTheSavedAccount() throws Exception {
		final String tel = "13900000004";
		server.register(tel, "login4", "first");
		final LoginActivity first = AppTestSupport.login(null, tel, "first");
		AppTestSupport.waitFor(() -> first.isFinishing());
		// Asking for a "pwd" code makes the server log a line "SMS <tel> <code>". lastSms reads
		// that code back so changepwd can set the new password.
		server.get("getQcodeByTel.htm?tel=" + tel + "&type=pwd");
		server.get("changepwd.htm?tel=" + tel + "&qcode=" + server.lastSms(tel) + "&pwd=second");
		final LoginActivity second = AppTestSupport.login(null, tel, "second");
		AppTestSupport.waitFor(() -> second.isFinishing());
		List<UserInfo> users = DBProvider.getinstance(second).getUsers();
		// A single row shows that the second login updated the saved account rather than adding a
		// duplicate.
		assertEquals(1, users.size());
		assertEquals("second", users.get(0).getPwd());
	}

	@Test
	public void aReplyToAClosedScreenIsDropped() throws Exception {
		server.register("13900000005", "login5", "pwd5");
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		final int logins = server.count("/login.htm");
		((EditText) activity.findViewById(R.id.edit_act_login_name)).setText("13900000005");
		((EditText) activity.findViewById(R.id.edit_act_login_pwd)).setText("pwd5");
		activity.findViewById(R.id.text_act_login_login).performClick();
		// The screen is destroyed before its reply can arrive.
		controller.pause().stop().destroy();
		// The test waits until the server has logged the request. It then sleeps and drains the
		// main looper, so a posted reply would have been handled before the asserts check that
		// nothing was saved.
		AppTestSupport.waitFor(() -> server.count("/login.htm") > logins);
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(PreferenceHelper.getBoolean("islogin", false));
		assertTrue(DBProvider.getinstance(activity).getUsers().isEmpty());
	}

	@Test
	public void theSavedAccountsFillTheForm() throws Exception {
		DBProvider db = DBProvider.getinstance(org.robolectric.RuntimeEnvironment.getApplication());
		db.addUser(user("501", "13900000501", "first", "pwd501"));
		db.addUser(user("502", "13900000502", "second", "pwd502"));
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.img_act_login_select).performClick();

		// popupWindow is private, so reflection is the only way to reach the popup.
		Field field = LoginActivity.class.getDeclaredField("popupWindow");
		field.setAccessible(true);
		PopupWindow popup = (PopupWindow) field.get(activity);
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.list_popwindow);
		assertEquals(2, list.getAdapter().getCount());
		String second = ((TextView) list.getAdapter().getView(1, null, list)).getText().toString();
		assertTrue(second.contains("13900000502"));

		// Position 1 is the second saved account. Clicking it should copy its tel and password
		// into the form and close the popup.
		list.performItemClick(null, 1, 1);
		assertEquals("13900000502", ((EditText) activity.findViewById(R.id.edit_act_login_name)).getText().toString());
		assertEquals("pwd502", ((EditText) activity.findViewById(R.id.edit_act_login_pwd)).getText().toString());
		assertFalse(popup.isShowing());
	}

	private static UserInfo user(String uid, String tel, String nick, String pwd) {
		UserInfo user = new UserInfo();
		user.setUid(uid);
		user.setTel(tel);
		user.setNick(nick);
		user.setPwd(pwd);
		return user;
	}
}
