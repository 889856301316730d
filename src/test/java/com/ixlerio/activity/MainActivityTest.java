/*
 * Covers the main screen: the requests it makes at startup, the side menu and the page each entry
 * shows, two-way record sync, the notice badge, version comparison, the update download and its
 * signature check, leaving with the back key, and the shake that opens the team page. Pages are
 * read from the fragment in fragment_content. Delayed work is advanced by idling Robolectric's
 * main looper. Work on other threads is awaited with AppTestSupport.waitFor. The server's log
 * persists across tests, so request counts are compared with a count taken before the screen
 * opens.
 */
package com.ixlerio.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.Constants;
import com.ixlerio.StandInServer;
import com.ixlerio.bluetooth.BlueToothMeasureActivity;
import com.ixlerio.fragment.DailyFragment;
import com.ixlerio.fragment.MainFragment;
import com.ixlerio.fragment.MallFragment;
import com.ixlerio.fragment.TeamFragment;
import com.ixlerio.fragment.ToolFragment;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void atStartupItFetchesItsDataAndShowsTheHomePage() throws Exception {
		AppTestSupport.signIn(server, "13600000701", "qidong");
		// Each entry is matched as a substring of the server's log lines. "/getVersion" has no
		// ".htm" because the update address is built from the host plus "api/user/getVersion".
		String[] calls = { "/syncData.htm", "/getMyInfo.htm", "/syncData_Zoumadeng.htm", "/noticeNumber.htm", "/getVersion" };
		int[] before = new int[calls.length];
		for (int i = 0; i < calls.length; i++) {
			before[i] = server.count(calls[i]);
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No page is shown right after setup. Advancing the main looper clock by 300 ms runs the
		// delayed step that shows the home page.
		assertNull(page(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(page(main) instanceof MainFragment);
		AppTestSupport.waitFor(() -> FileHelper.checkFileExists(Constants.ViewDataCachePath + "sildeinfo"));
		for (int i = 0; i < calls.length; i++) {
			final int at = i;
			// The loop index is copied into a final local because the lambda cannot capture the
			// changing i.
			AppTestSupport.waitFor(() -> server.count(calls[at]) > before[at]);
		}
		assertTrue(FileHelper.getStringFromFile(Constants.ViewDataCachePath, "sildeinfo").contains("光脚站上秤"));
	}

	@Test
	public void eachMenuEntryTogglesTheMenuAndShowsItsPage() throws Exception {
		AppTestSupport.signIn(server, "13600000711", "caidan");
		MainActivity main = AppTestSupport.openMain();
		// The menu's first child is treated as its open state: VISIBLE after onNavigation(),
		// INVISIBLE once an entry has been chosen.
		View menu = main.findViewById(R.id.layout_menu_home).getRootView().findViewById(R.id.sm_act_main);
		int[] entries = { R.id.layout_menu_daily, R.id.layout_menu_tools, R.id.layout_menu_buy, R.id.layout_menu_home };
		Class<?>[] pages = { DailyFragment.class, ToolFragment.class, MallFragment.class, MainFragment.class };
		for (int i = 0; i < entries.length; i++) {
			main.onNavigation();
			assertEquals(View.VISIBLE, ((ViewGroup) menu).getChildAt(0).getVisibility());
			main.findViewById(entries[i]).performClick();
			// The page swap is posted with a delay, so the main looper is advanced by 400 ms
			// before the fragment is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertEquals(View.INVISIBLE, ((ViewGroup) menu).getChildAt(0).getVisibility());
			assertEquals(pages[i], page(main).getClass());
		}

		// The coach entry opens the questionnaire as a new activity and leaves the home page in
		// place.
		main.findViewById(R.id.layout_menu_coach).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent questionnaire = shadowOf(main).getNextStartedActivity();
		assertEquals(WenJuanActivity.class.getName(), questionnaire.getComponent().getClassName());
		assertTrue(page(main) instanceof MainFragment);

		main.findViewById(R.id.layout_menu_user).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.text_menu_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.text_menu_measure).performClick();
		assertEquals(BlueToothMeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncSendsTheNewRecordsAndBringsThoseOfOtherPhones() throws Exception {
		final UserInfo user = AppTestSupport.signIn(server, "13600000721", "tongbu");
		// Two unsynced records ten minutes apart (1700000000000 and 1700000600000 ms).
		DBProvider.getinstance(app).addMeasureData(record(user.getUid(), 1700000000000L, 70.5f));
		DBProvider.getinstance(app).addMeasureData(record(user.getUid(), 1700000600000L, 70.1f));
		MainActivity main = AppTestSupport.openMain();
		// The preference keyed by the uid holds the last sync time. A value above 0 means a sync
		// has completed.
		AppTestSupport.waitFor(() -> PreferenceHelper.getLong(user.getUid(), 0) > 0);
		assertTrue(DBProvider.getinstance(app).getNoSyncData(user.getUid()).isEmpty());
		assertEquals(2, DBProvider.getinstance(app).getPageData(System.currentTimeMillis(), user.getUid(), 10).size());

		// Another phone deletes the first record; this phone's next sync removes it too.
		server.get("delData.htm?uid=" + user.getUid() + "&os=android&measureTimes=1700000000000");
		// The false argument is passed as it stands. The test only needs this sync to apply the
		// server's deletion locally.
		main.syncData(false);
		AppTestSupport.waitFor(() -> DBProvider.getinstance(app).getPageData(System.currentTimeMillis(), user.getUid(), 10).size() == 1);

		// A second phone of the same user: an empty database and no last sync.
		AppTestSupport.resetDatabase();
		app.deleteDatabase("ixlerio.db");
		PreferenceHelper.putLong(user.getUid(), 0);
		DBProvider.getinstance(app).addUser(user);
		AppTestSupport.openMain();
		AppTestSupport.waitFor(() -> PreferenceHelper.getLong(user.getUid(), 0) > 0);
		List<MeasureData> records = DBProvider.getinstance(app).getPageData(System.currentTimeMillis(), user.getUid(), 10);
		assertEquals(1, records.size());
		// Only the record that survived the deletion comes back, and it arrives flagged as synced.
		assertEquals(1700000600000L, records.get(0).getMeasureTime());
		assertEquals(70.1f, records.get(0).getW(), 0.001f);
		assertTrue(records.get(0).isIssync());
	}

	@Test
	public void theNoticeBadgeShowsACountAndHidesZero() throws Exception {
		UserInfo coach = AppTestSupport.signIn(server, "13600000731", "jiaolian731");
		server.register("13600000732", "zuyuan732", "pwd");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final TextView badge = badge(controller.get());
		// The badge must stay hidden while the notice count is zero, checked after the first count
		// request has been logged.
		AppTestSupport.waitFor(() -> server.count("/noticeNumber.htm") > 0 && badge.getVisibility() == View.GONE);

		String member = server.get("searchUnderUser.htm?uid=" + coach.getUid() + "&tel=13600000732");
		// The member's uid is taken from the "coachUid" field of the search reply. Joining the
		// team creates one notice, and pause/resume makes the screen ask for the count again.
		server.get("joinMyTeam.htm?uid=" + coach.getUid() + "&underUid=" + member.replaceAll(".*\"coachUid\":\"(\\d+)\".*", "$1"));
		controller.pause().resume();
		AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void compareVerOrdersDottedVersions() {
		assertTrue(MainActivity.compareVer("1.0", "1.0.1") < 0);
		// Components are compared as numbers, not text: 2 < 10, so "1.2" is older than "1.10".
		assertTrue(MainActivity.compareVer("1.2", "1.10") < 0);
		assertTrue(MainActivity.compareVer("2.0.0", "1.9.9") > 0);
		assertEquals(0, MainActivity.compareVer("1.0.0", "1.0.0"));
		assertEquals(0, MainActivity.compareVer("1.0.0.5", "1.0.0.1"));
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalledOnlyWhenItsSignatureMatches() throws Exception {
		AppTestSupport.signIn(server, "13600000741", "shengji");
		PackageManager pm = app.getPackageManager();
		PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
		// The installed app is given one signature. Each downloaded archive registered by
		// archive() must match it before an install is started.
		installed.signatures = new Signature[] { new Signature("0a0b0c") };
		// Where the screen keeps the download, fixed when its class was loaded; its storage is there.
		Field fileName = MainActivity.class.getDeclaredField("FILE_NAME");
		fileName.setAccessible(true);
		String apk = (String) fileName.get(null);
		// Creates the grandparent directory of the download path.
		new File(apk).getParentFile().getParentFile().mkdirs();

		installed.versionName = "1.0";
		final int asked = server.count("/getVersion");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// With version "1.0" installed, the test waits for two version requests. It then sleeps
		// and drains the looper so a late reply could still raise a dialog before the check that
		// none is shown.
		AppTestSupport.waitFor(() -> server.count("/getVersion") >= asked + 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		installed.versionName = "0.9";
		// A mismatched signature: the file is still downloaded with the server's content, but no
		// install intent follows.
		archive(apk, new Signature("0d0e0f"));
		download(controller);
		assertEquals("release bluetooth-1.0.apk\n", new String(Files.readAllBytes(new File(apk).toPath()), "UTF-8"));
		assertNull(shadowOf(main).getNextStartedActivity());

		archive(apk, new Signature("0a0b0c"));
		// With a matching signature, the screen starts ACTION_VIEW on the file with the
		// package-archive type.
		download(controller);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getData().toString());

		// An update service that sends its release in pieces, without a declared length.
		HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + updates.getAddress().getPort() + "/";
		updates.createContext("/getVersion", exchange -> {
			byte[] reply = ("{\"status\":1,\"data\":{\"version\":\"1.0\",\"url\":\"" + base + "release.apk\"}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		updates.createContext("/release.apk", exchange -> {
			// A length of 0 makes the JDK HttpServer send a chunked body. The pause between pieces
			// means the download must read to the end of the stream, not just the first bytes
			// available.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write("release ".getBytes("UTF-8"));
			out.flush();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			out.write("streamed\n".getBytes("UTF-8"));
			exchange.close();
		});
		updates.start();
		String offered = DataProvider.UPDATE_VERSION;
		// The update address is pointed at the local service and put back in finally, so later
		// tests in the run still reach the main server.
		DataProvider.UPDATE_VERSION = base + "getVersion";
		try {
			download(controller);
		} finally {
			DataProvider.UPDATE_VERSION = offered;
			updates.stop(0);
		}
		assertEquals("release streamed\n", new String(Files.readAllBytes(new File(apk).toPath()), "UTF-8"));
		assertEquals("file://" + apk, shadowOf(main).getNextStartedActivity().getData().toString());
	}

	@Test
	public void backAsksBeforeLeavingAndCancelKeepsTheScreen() throws Exception {
		AppTestSupport.signIn(server, "13600000751", "tuichu751");
		MainActivity main = AppTestSupport.openMain();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		assertFalse(main.isFinishing());
		AppTestSupport.clickInDialog(R.id.negativeButton);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());

		// This time only ACTION_DOWN is sent, and it is enough to raise the prompt. Confirming it
		// finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppTestSupport.clickInDialog(R.id.positiveButton);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aShakeVibratesAndShowsTheTeamPage() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer is added before the screen opens, so the screen can find the sensor
		// when it starts.
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		UserInfo coach = AppTestSupport.signIn(server, "13600000761", "yaoyiyao");
		server.register("13600000762", "zuyuan762", "pwd");
		// The member's uid is assumed to be the coach's plus one, since it registered right after,
		// e.g. coach 41 gives member 42.
		server.get("joinMyTeam.htm?uid=" + coach.getUid() + "&underUid=" + (Integer.parseInt(coach.getUid()) + 1));
		MainActivity main = AppTestSupport.openMain();
		AppTestSupport.waitFor(() -> ((com.ixlerio.MainApplication) app).getUserInfo().isCoach());

		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A reading of gravity alone (0, 0, 9.8) must not trigger anything. The later reading of
		// 18 on x must vibrate and switch pages.
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 9.8f }).build());
		assertTrue(page(main) instanceof MainFragment);
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 18f, 0f, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(page(main) instanceof TeamFragment);
		// The team page gets the coach's own uid with the "self_" prefix as its "uid" argument.
		assertEquals("self_" + coach.getUid(), page(main).getArguments().getString("uid"));
	}

	/**
	 * Tells Robolectric's PackageManager what package and signature the file at apk holds, so the
	 * screen's signature check sees the given one.
	 */
	private void archive(String apk, Signature signature) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);
	}

	/** Reopens the screen so it checks the version again, and answers its prompt with "现在下载". */
	private static void download(ActivityController<MainActivity> controller) throws Exception {
		// Pausing and resuming makes the screen ask for the version again.
		controller.pause().resume();
		// The wait ends only when the showing dialog has the expected title. Other dialogs may be
		// the latest one first.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title) != null
				&& "发现新版本".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
		AppTestSupport.clickInDialog(R.id.positiveButton);
		// After "download now" is pressed, the latest dialog is the download progress dialog. It
		// closing marks the end of the download.
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		AppTestSupport.waitFor(() -> !progress.isShowing());
	}

	private static TextView badge(MainActivity main) {
		// The badge is the second child of the notice view's parent.
		return (TextView) ((ViewGroup) main.findViewById(R.id.text_act_main_noticeParent).getParent()).getChildAt(1);
	}

	private static Fragment page(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/**
	 * Builds an unsynced record with fixed BMI 22.5 and fat 18.2. Only the uid, time and weight
	 * vary between calls.
	 */
	static MeasureData record(String uid, long time, float weight) {
		MeasureData data = new MeasureData();
		data.setUid(uid);
		data.setMeasureTime(time);
		data.setW(weight);
		data.setBmi(22.5f);
		data.setFat(18.2f);
		return data;
	}

}
