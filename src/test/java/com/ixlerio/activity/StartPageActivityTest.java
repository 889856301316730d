/*
 * Tests the start screen, which after a delay moves to the welcome screen or, with a stored login,
 * to MainActivity. setUp resets the database and starts the server, and each test advances the
 * main looper by 1.5 s so the delayed move runs. The first test also checks that the cache
 * directories and upload.png exist afterwards and that device info is read without the phone-state
 * permission. The second stores a registered user and its login in the database and preferences,
 * then checks that MainFragment shows the user's nick.
 */
package com.ixlerio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.gson.Gson;

import com.ixlerio.AppTestSupport;
import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.StandInServer;
import com.ixlerio.fragment.MainFragment;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		StandInServer.start();
	}

	@Test
	public void withoutALoginTheZoomLeadsToTheWelcomeScreen() throws Exception {
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		// 1.5 s of looper time lets the delayed move to the next screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(UserVerifyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// Each cache directory from Constants must exist after the start screen has run.
		for (String dir : new String[] { Constants.CameraTempFilePath, Constants.FileCachePath,
				Constants.ImageCachePath, Constants.ViewDataCachePath }) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		// upload.png in the file cache must be non-empty.
		assertTrue(new File(Constants.FileCachePath + "upload.png").length() > 0);

		// Without the phone-state permission the device facts are read all the same.
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Reading device info again with the permission off must still set the phone type to the
		// build's model.
		app.getDeviceInfo();
		assertEquals(android.os.Build.MODEL, app.getPhoneType());
	}

	@Test
	public void withAStoredLoginTheMainScreenShowsTheUsersHome() throws Exception {
		StandInServer server = StandInServer.start();
		// Registers on the server and keeps its JSON reply, which is parsed as the user.
		String reply = server.register("13900000201", "home1", "pwd");
		UserInfo user = new Gson().fromJson(reply, UserInfo.class);
		// The user is stored locally and marked logged in, so the start screen chooses
		// MainActivity.
		DBProvider.getinstance(RuntimeEnvironment.getApplication()).addUser(user);
		PreferenceHelper.putString("uid", user.getUid());
		PreferenceHelper.putBoolean("islogin", true);

		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Half a second of looper time, then a poll until MainFragment fills the content frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof MainFragment);
		TextView name = (TextView) main.findViewById(R.id.text_frg_main_username);
		assertEquals("home1", name.getText().toString());
	}
}
