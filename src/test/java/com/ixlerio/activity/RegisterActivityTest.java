/*
 * Tests registration through the five pages of RegisterActivity's pager: account details, height,
 * birthday and sex, coach number, device number. The main test starts from the welcome screen,
 * picks an avatar first by camera and then from the gallery, fills each page and checks that
 * registration logs the user in locally, stores the profile in the database and on the server, and
 * that the welcome screen then opens MainActivity. The other tests check the page-one checks made
 * before any request, the taken-phone reply from the server, the coach number rules and the left
 * title button.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlerio.AppTestSupport;
import com.ixlerio.MainApplication;
import com.ixlerio.StandInServer;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.NoScrollViewPager;
import com.ixlerio.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void aNewUserRegistersThroughTheFivePagesAndReachesTheMainScreen() throws Exception {
		UserVerifyActivity welcome = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(welcome);
		welcome.findViewById(R.id.text_act_userverify_register).performClick();
		// The register screen is started for a result, so the welcome screen can be given its
		// result code later.
		ShadowActivity.IntentForResult forRegister = shadow.getNextStartedActivityForResult();
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, forRegister.intent)
				.setup().get();
		final NoScrollViewPager pager = (NoScrollViewPager) register.findViewById(R.id.viewpage_act_register);

		// First avatar by camera: the dialog's camera entry, then a camera reply from answerPhoto.
		register.findViewById(R.id.img_act_register_userlogo).performClick();
		AppTestSupport.clickInDialog(R.id.text_paizhao_dialog);
		AppTestSupport.answerPhoto(register, true);
		AppTestSupport.waitForDialogToClose();
		// Second avatar from the gallery.
		register.findViewById(R.id.img_act_register_userlogo).performClick();
		AppTestSupport.clickInDialog(R.id.text_zhaopian_dialog);
		AppTestSupport.answerPhoto(register, false);
		AppTestSupport.waitForDialogToClose();
		fillPageOne(register, "xinren", "13700000601", "pwd601", "pwd601");
		// The right title button moves on; page one waits for a server check, so the move is
		// polled.
		register.findViewById(R.id.image_title_right).performClick();
		AppTestSupport.waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("身高", text(register, R.id.text_title_act_register));

		register.findViewById(R.id.text_act_register_height).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_dialog_wheel_common)).setCurrentItem(164);
		// Wheel index 164 confirms a height of 165, as the saved profile shows below.
		AppTestSupport.clickInDialog(R.id.positiveButton);
		register.findViewById(R.id.image_title_right).performClick();
		// Height needs no server check, so page 2 is reached at once.
		assertEquals(2, pager.getCurrentItem());

		register.findViewById(R.id.text_act_register_birdthday).performClick();
		// Year wheel index is 100 minus the years since 1992, so 33 years gives index 67; month
		// index 4 and day index 19 give 05 and 20.
		int yearsAgo = 100 - (Calendar.getInstance().get(Calendar.YEAR) - 1992);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_dialog_dataandtime_year)).setCurrentItem(yearsAgo);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_dialog_dataandtime_month)).setCurrentItem(4);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_dialog_dataandtime_day)).setCurrentItem(19);
		AppTestSupport.clickInDialog(R.id.positiveButton);
		assertEquals("1992年05月20日", text(register, R.id.text_act_register_birdthday));
		// Female here is saved as sex 0.
		register.findViewById(R.id.rb_act_register_female).performClick();
		register.findViewById(R.id.image_title_right).performClick();

		((EditText) register.findViewById(R.id.edit_act_register_coach)).setText("13800000602");
		register.findViewById(R.id.image_title_right).performClick();
		// The coach number is accepted and the device page opens.
		assertEquals(4, pager.getCurrentItem());
		((EditText) register.findViewById(R.id.edit_act_register_device)).setText("HYD-A1B2C3");
		// The last page submits the registration, and the screen finishes when it is done.
		register.findViewById(R.id.image_title_right).performClick();
		AppTestSupport.waitFor(() -> register.isFinishing());

		// The welcome screen is given this 90002 below.
		assertEquals(90002, shadowOf(register).getResultCode());
		// Registration leaves the user logged in: uid and islogin in preferences, the device
		// number, and the same uid as the application's current user.
		String uid = PreferenceHelper.getString("uid", "");
		assertTrue(PreferenceHelper.getBoolean("islogin", false));
		assertEquals("HYD-A1B2C3", PreferenceHelper.getString("device", ""));
		assertEquals(uid, ((MainApplication) register.getApplication()).getUserInfo().getUid());
		UserInfo saved = DBProvider.getinstance(register).getUserinfo(uid);
		assertEquals("xinren", saved.getNick());
		assertEquals(165, saved.getHeight());
		assertEquals("19920520", saved.getBirthday());
		assertEquals(0, saved.getSex());
		assertEquals("13800000602", saved.getCoachTel());
		// The server's profile for the uid has the phone and an avatar path under /files/.
		UserInfo onServer = new Gson().fromJson(server.get("getMyInfo.htm?uid=" + uid), UserInfo.class);
		assertEquals("13700000601", onServer.getTel());
		assertTrue(onServer.getAvatar().contains("/files/"));
		// The avatar path is cut from "files/" onward and fetched, so a non-empty reply shows the
		// upload reached the server.
		assertTrue(server.get(onServer.getAvatar().substring(onServer.getAvatar().indexOf("files/"))).length() > 0);

		// Giving the register result to the welcome screen makes it start MainActivity.
		shadow.receiveResult(forRegister.intent, 90002, null);
		Intent main = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void pageOneRefusesBadInputAndATakenPhone() throws Exception {
		server.register("13700000611", "taken611", "pwd");
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		NoScrollViewPager pager = (NoScrollViewPager) register.findViewById(R.id.viewpage_act_register);
		// Counts checkTelAndNick requests so far; the three bad inputs below must not add any.
		int checks = server.count("/checkTelAndNick.htm");

		// A 10-digit phone is refused locally.
		fillPageOne(register, "xinren2", "1370000061", "pwd", "pwd");
		register.findViewById(R.id.image_title_right).performClick();
		assertEquals("请填写正确的手机号，手机号能在你忘记密码时用于获取验证码", ShadowToast.getTextOfLatestToast());
		// Mismatched passwords are refused.
		fillPageOne(register, "xinren2", "13700000612", "pwd", "pwe");
		register.findViewById(R.id.image_title_right).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		// A name with a space is refused.
		fillPageOne(register, "xin ren", "13700000612", "pwd", "pwd");
		register.findViewById(R.id.image_title_right).performClick();
		assertEquals("用户名只能是数字字母和中文", ShadowToast.getTextOfLatestToast());
		// Gives any request that was sent time to reach the server before the count is compared.
		Thread.sleep(300);
		assertEquals(checks, server.count("/checkTelAndNick.htm"));

		// Valid input with a taken phone reaches the server, which refuses it; the pager stays on
		// page 0 and the button is enabled again.
		fillPageOne(register, "xinren2", "13700000611", "pwd", "pwd");
		register.findViewById(R.id.image_title_right).performClick();
		AppTestSupport.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(register.findViewById(R.id.image_title_right).isEnabled());
	}

	@Test
	public void theCoachPageChecksItsNumberAndTheLeftButtonGoesBack() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		NoScrollViewPager pager = (NoScrollViewPager) register.findViewById(R.id.viewpage_act_register);
		// Jumps straight to the coach page, whose field starts with 11111111111.
		pager.setCurrentItem(3);
		EditText coach = (EditText) register.findViewById(R.id.edit_act_register_coach);
		assertEquals("11111111111", coach.getText().toString());

		// A 10-digit number is refused and the page stays at 3.
		coach.setText("1380000061");
		register.findViewById(R.id.image_title_right).performClick();
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(3, pager.getCurrentItem());
		// An empty number is refused too, with a prompt toast.
		coach.setText("");
		register.findViewById(R.id.image_title_right).performClick();
		assertEquals("V教练手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(3, pager.getCurrentItem());
		// An 11-digit number passes to page 4.
		coach.setText("13800000613");
		register.findViewById(R.id.image_title_right).performClick();
		assertEquals(4, pager.getCurrentItem());
		// The given number stands for "no coach" and passes as it is.
		pager.setCurrentItem(3);
		coach.setText("11111111111");
		register.findViewById(R.id.image_title_right).performClick();
		assertEquals(4, pager.getCurrentItem());

		// The left title button steps back one page and restores that page's title.
		register.findViewById(R.id.image_title_left).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("V教练", text(register, R.id.text_title_act_register));
		// On page 0 the left button closes the screen without logging anyone in.
		pager.setCurrentItem(0);
		register.findViewById(R.id.image_title_left).performClick();
		assertTrue(register.isFinishing());
		assertFalse(PreferenceHelper.getBoolean("islogin", false));
	}

	/**
	 * Fills the four page-one fields: name, phone, password and its repeat.
	 */
	private static void fillPageOne(RegisterActivity register, String name, String phone, String pwd, String again) {
		((EditText) register.findViewById(R.id.edit_act_register_username)).setText(name);
		((EditText) register.findViewById(R.id.edit_act_register_phone)).setText(phone);
		((EditText) register.findViewById(R.id.edit_act_register_pwd)).setText(pwd);
		((EditText) register.findViewById(R.id.edit_act_register_surepwd)).setText(again);
	}

	private static String text(RegisterActivity register, int id) {
		return ((TextView) register.findViewById(id)).getText().toString();
	}
}
