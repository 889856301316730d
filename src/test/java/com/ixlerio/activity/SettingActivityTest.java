/*
 * Tests the settings screen opened from MainActivity's menu: editing the profile and logging out.
 * Rows are disabled until the action button switches to edit mode; each row then opens a dialog
 * whose positive button applies the value, and a second click on the action button saves. The
 * first test checks the saved profile in the application, the database and on the server, and that
 * the menu shows the new nick. The second checks that logout finishes settings with result code
 * 90001 and that MainActivity, given that result, finishes and opens the welcome screen.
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
import com.ixlerio.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void anEditedProfileIsSavedOnTheServerAndShownInTheMenu() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13700000621", "laoming");
		MainActivity main = AppTestSupport.openMain();
		main.findViewById(R.id.text_menu_setting).performClick();
		ShadowActivity.IntentForResult forSetting = shadowOf(main).getNextStartedActivityForResult();
		// The menu entry starts settings for a result with request code 2.
		assertEquals(2, forSetting.requestCode);
		final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, forSetting.intent).setup().get();
		// Before editing, the screen shows the profile signIn created: nick, sex, height 170 and
		// birthday 19900101.
		assertEquals("laoming", text(setting, R.id.text_act_setting_nick));
		assertEquals("男", text(setting, R.id.text_act_setting_sex));
		assertEquals("170厘米", text(setting, R.id.text_act_setting_height));
		assertEquals("1990年01月01日", text(setting, R.id.text_act_setting_birthday));
		// Rows are disabled outside edit mode.
		assertFalse(setting.findViewById(R.id.layout_act_setting_nick).isEnabled());

		// The first click enters edit mode and relabels the button.
		setting.findViewById(R.id.text_act_setting_action).performClick();
		assertEquals("保存", text(setting, R.id.text_act_setting_action));
		assertTrue(setting.findViewById(R.id.layout_act_setting_nick).isEnabled());
		setting.findViewById(R.id.layout_act_setting_nick).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_edit)).setText(" ");
		// A blank nick is refused with a toast and the dialog stays open.
		AppTestSupport.clickInDialog(R.id.positiveButton);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_edit)).setText("xiaoming2");
		AppTestSupport.clickInDialog(R.id.positiveButton);
		// One click on the sex row changes the sex, saved as 0 below.
		setting.findViewById(R.id.layout_act_setting_sex).performClick();
		setting.findViewById(R.id.layout_act_setting_height).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_dialog_wheel_common)).setCurrentItem(179);
		// Wheel index 179 confirms a height of 180.
		AppTestSupport.clickInDialog(R.id.positiveButton);
		setting.findViewById(R.id.layout_act_setting_brithday).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_dialog_dataandtime_month)).setCurrentItem(2);
		// Month index 2, with the other wheels left alone, turns 19900101 into 19900301.
		AppTestSupport.clickInDialog(R.id.positiveButton);
		setting.findViewById(R.id.layout_act_setting_coachtel).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_edit)).setText("13800000622");
		AppTestSupport.clickInDialog(R.id.positiveButton);
		// A new avatar by camera; after the save its path contains /files/.
		setting.findViewById(R.id.layout_act_setting_userlogo).performClick();
		AppTestSupport.clickInDialog(R.id.text_paizhao_dialog);
		AppTestSupport.answerPhoto(setting, true);
		AppTestSupport.waitForDialogToClose();
		setting.findViewById(R.id.layout_act_setting_device).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_edit)).setText("HYD-123456");
		AppTestSupport.clickInDialog(R.id.positiveButton);
		// The device number goes to preferences as soon as its dialog is confirmed, before the
		// save.
		assertEquals("HYD-123456", PreferenceHelper.getString("device", ""));

		// The second click saves; when done, the button shows its edit label again.
		setting.findViewById(R.id.text_act_setting_action).performClick();
		AppTestSupport.waitFor(() -> "编辑".equals(text(setting, R.id.text_act_setting_action)));
		// The saved values show up in the application's current user, the database and the server
		// profile.
		UserInfo saved = ((MainApplication) setting.getApplication()).getUserInfo();
		assertEquals("xiaoming2", saved.getNick());
		assertEquals(0, saved.getSex());
		assertEquals(180, saved.getHeight());
		assertEquals("19900301", saved.getBirthday());
		assertEquals("13800000622", saved.getCoachTel());
		assertTrue(saved.getAvatar().contains("/files/"));
		assertEquals("xiaoming2", DBProvider.getinstance(setting).getUserinfo(user.getUid()).getNick());
		assertEquals(180, new Gson().fromJson(server.get("getMyInfo.htm?uid=" + user.getUid()), UserInfo.class).getHeight());
		assertFalse(setting.findViewById(R.id.layout_act_setting_nick).isEnabled());
		// The menu on the still-open main screen picks up the new nick asynchronously.
		AppTestSupport.waitFor(() -> "xiaoming2".equals(text(main, R.id.text_menu_username)));
	}

	@Test
	public void logoutClosesTheMainScreenAndOpensTheWelcomeScreen() throws Exception {
		AppTestSupport.signIn(server, "13700000631", "tuichu");
		MainActivity main = AppTestSupport.openMain();
		// The user row of the menu opens settings as well.
		main.findViewById(R.id.layout_menu_user).performClick();
		ShadowActivity.IntentForResult forSetting = shadowOf(main).getNextStartedActivityForResult();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, forSetting.intent).setup().get();

		setting.findViewById(R.id.layout_act_setting_exit).performClick();
		// Logout first asks for confirmation in a dialog.
		assertEquals("是否退出登录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		AppTestSupport.clickInDialog(R.id.positiveButton);
		// Confirming finishes settings with code 90001 and clears islogin and the application's
		// current user.
		assertTrue(setting.isFinishing());
		assertEquals(90001, shadowOf(setting).getResultCode());
		assertFalse(PreferenceHelper.getBoolean("islogin", true));
		assertNull(((MainApplication) setting.getApplication()).getUserInfo());

		// Given code 90001, the main screen finishes and starts the welcome screen.
		shadowOf(main).receiveResult(forSetting.intent, 90001, null);
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UserVerifyActivity.class.getName(), next.getComponent().getClassName());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
