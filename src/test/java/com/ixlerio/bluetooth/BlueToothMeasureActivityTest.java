/*
 * Drives the Bluetooth measuring screen from opening to stored record, against Robolectric's
 * Bluetooth and the test server. Each test first picks bonding with bonded(), then opens the
 * screen with start(), which also starts the connection service. It reads the five-byte order the
 * app writes with readOrder() and answers either with feed() on the socket or with an INCOMING_MSG
 * broadcast built by frame(). Records are checked in the database's unsynced list, and bodyAge()
 * repeats the formula their body age must match.
 */
package com.ixlerio.bluetooth;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.StandInServer;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.fragment.MainFragment;
import com.ixlerio.fragment.MallFragment;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.AutoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth scale is Robolectric's Bluetooth: the adapter, a "HYD-XXXXXX" device, bonded or
 * found by discovery, and its socket, into which the test feeds the scale's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueToothMeasureActivityTest {

	private static final String ADDRESS = "00:11:22:33:44:55";
	private StandInServer server;
	private Application app;
	private BluetoothDevice scale;
	private BluetoothSocket socket;
	/**
	 * Built on the first start() of a test and reused, so later screens in the same test send
	 * their start commands to one service instance.
	 */
	private ServiceController<BluetoothConnController> service;
	private final List<ActivityController<BlueToothMeasureActivity>> screens = new ArrayList<ActivityController<BlueToothMeasureActivity>>();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// The connected-socket list belongs to a singleton; emptying it keeps sockets from an
		// earlier test out of this one.
		BluetoothSocketConfig.getInstance().getConnectedSocketList().clear();
		scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(scale).setName("HYD-A1B2C3");
		// Reads and writes go through this socket's shadow: readOrder() takes the app's output
		// from it and feed() pushes replies into it.
		socket = scale.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// A phone's socket knows its device.
		ReflectionHelpers.setField(socket, "mDevice", scale);
		// The saved device name matches the scale's name only if case is ignored: it is lower case
		// here and upper case on the device.
		PreferenceHelper.putString("device", "hyd-a1b2c3");
	}

	@Test
	public void aBondedScaleMeasuresAndTheHomePageShowsTheRecord() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13400001201", "lanya");
		bonded(true);
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		main.findViewById(R.id.layout_menu_buy).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(page(main) instanceof MallFragment);
		// The intent the measure entry starts is replayed in start() after the main screen is
		// paused and stopped with saved state, as when a new screen covers it.
		main.findViewById(R.id.text_menu_measure).performClick();
		Intent measure = shadowOf(main).getNextStartedActivity();
		mainController.pause().saveInstanceState(new Bundle()).stop();

		final BlueToothMeasureActivity screen = start(measure);
		byte[] order = readOrder();
		// The order's fourth byte is the user's age in hex, the current year minus 1990, so an age
		// of 34 gives "320122a406".
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals(String.format("3201%02xa406", age), hex(order));
		// A full reply: 65.3 becomes 653 and is sent as bytes 8d 02, and the stored record must
		// give back each value frame() scaled by ten.
		feed(frame(65.3f, 24.4f, 22.6f, 55.1f, 8, 49.4f, 1450, 30, 28, 27.5f));
		AppTestSupport.waitFor(() -> screen.isFinishing());

		List<MeasureData> stored = DBProvider.getinstance(app).getNoSyncData(user.getUid());
		assertEquals(1, stored.size());
		MeasureData record = stored.get(0);
		assertEquals(65.3f, record.getW(), 0.001f);
		assertEquals(24.4f, record.getFat(), 0.001f);
		assertEquals(22.6f, record.getBmi(), 0.001f);
		assertEquals(55.1f, record.getTbw(), 0.001f);
		assertEquals(8f, record.getVat(), 0.001f);
		assertEquals(49.4f, record.getLbm(), 0.001f);
		assertEquals(1450, record.getKcal());
		assertEquals(27.5f, record.getSmr(), 0.001f);
		// Body age must equal the formula for sex 1, the user's age and fat 24.4, whatever the
		// frame's body-age byte (30) holds.
		assertEquals(bodyAge(1, user.getAge(), 24.4f), record.getBodyAge());

		mainController.restart().resume();
		assertTrue(page(main) instanceof MainFragment);
		assertEquals("65.3", ((TextView) main.findViewById(R.id.tv_frg_main_weight)).getText().toString());
		// After ten seconds of main-looper time, the record must leave the unsynced list and the
		// server's data for the user must contain the weight.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppTestSupport.waitFor(() -> DBProvider.getinstance(app).getNoSyncData(user.getUid()).isEmpty());
		assertTrue(server.get("getDataByUid.htm?uid=" + user.getUid() + "&stamp=").contains("\"w\":65.3"));
	}

	@Test
	public void anUnpairedScaleIsFoundByDiscovery() throws Exception {
		AppTestSupport.signIn(server, "13400001211", "faxian");
		bonded(false);
		BlueToothMeasureActivity nothing = start(new Intent());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未发现测量设备", ShadowToast.getTextOfLatestToast());
		nothing.finish();
		// The first screen is finished and destroyed before the second start(), so only the second
		// is alive for the broadcasts that follow.
		screens.get(0).pause().stop().destroy();

		// Reset here so a toast from the first round cannot spoil the null check at the end.
		ShadowToast.reset();
		start(new Intent());
		// Finding the scale must lead to a connection and the five-byte order on its socket.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
		assertEquals(5, readOrder().length);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedConnectShowsWhyAndTheReconnectButton() throws Exception {
		AppTestSupport.signIn(server, "13400001221", "shibai");
		bonded(true);
		// Closing the socket and setting a connect exception makes the connection fail with "超时",
		// which the status text must repeat after its prefix.
		socket.close();
		shadowOf(socket).setConnectException(new java.io.IOException("超时"));
		final BlueToothMeasureActivity screen = start(new Intent());
		final TextView reconnect = (TextView) screen.findViewById(R.id.text_act_reconnted);
		AppTestSupport.waitFor(() -> reconnect.getVisibility() == View.VISIBLE);
		assertEquals("连接测量设备失败：超时", ((TextView) screen.findViewById(R.id.text_act_measure)).getText().toString());
		// A tap hides the button at once; the next attempt fails the same way and shows it again.
		reconnect.performClick();
		assertEquals(View.GONE, reconnect.getVisibility());
		AppTestSupport.waitFor(() -> reconnect.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPhoneWithoutBluetoothSaysSoAndCloses() throws Exception {
		AppTestSupport.signIn(server, "13400001291", "wulanya");
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// Finished in onCreate, the screen goes straight to onDestroy.
		ActivityController<BlueToothMeasureActivity> controller = Robolectric.buildActivity(BlueToothMeasureActivity.class).create();
		assertEquals("你的设备不支持蓝牙！", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}

	@Test
	public void aFatErrorIsReplacedByTheVisceralFatRuleAndBodyAgeFollowsTheFormula() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13400001231", "guize");
		user.setAge(35);
		bonded(true);
		BlueToothMeasureActivity screen = start(new Intent());
		// vat, the fat stored for an unreadable fat (0xFFFF), the user's sex
		Object[][] cases = { { 8, 51f, 1 }, { 2, 4f, 1 }, { 4, 6553.5f, 0 }, { 5, 51f, 0 } };
		// frame() multiplies 6553.5 by ten to 65535, so the fat field is ff ff. The stored fat
		// then depends on the case's vat and sex, and in case { 4, 6553.5f, 0 } it stays 6553.5.
		for (int i = 0; i < cases.length; i++) {
			user.setSex((Integer) cases[i][2]);
			String hex = frame(70f, 6553.5f, 25f, 50f, (Integer) cases[i][0], 50f, 1500, 40, 30, 30f);
			// The frame arrives as an INCOMING_MSG broadcast with its hex under "STR", not through
			// the socket.
			app.sendBroadcast(new Intent(BlueToothMeasureActivity.INCOMING_MSG).putExtra("STR", hex));
			shadowOf(Looper.getMainLooper()).idle();
			MeasureData record = DBProvider.getinstance(app).getNoSyncData(user.getUid()).get(i);
			assertEquals(String.valueOf(cases[i][0]), (Float) cases[i][1], record.getFat(), 0.001f);
			assertEquals(bodyAge((Integer) cases[i][2], 35, record.getFat()), record.getBodyAge());
			Thread.sleep(1000);
		}
		// A lean reading never gives a body age under 18.
		user.setSex(1);
		user.setAge(20);
		app.sendBroadcast(new Intent(BlueToothMeasureActivity.INCOMING_MSG).putExtra("STR",
				frame(50f, 3f, 17f, 60f, 1, 45f, 1300, 20, 25, 40f)));
		shadowOf(Looper.getMainLooper()).idle();
		// bodyAge(1, 20, 3) works out as follows: the reference is 18.537, d is -15.537 and the
		// sum rounds to 5, so the floor of 18 applies. Index 4 is the fifth reading of the test.
		assertEquals(18, DBProvider.getinstance(app).getNoSyncData(user.getUid()).get(4).getBodyAge());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theSlideDotsFollowThePage() throws Exception {
		AppTestSupport.signIn(server, "13400001241", "huandeng");
		// The server's slide reply is cached as the file "sildeinfo" before the screen opens; the
		// screen must then show three dots.
		FileHelper.saveStringToFile(Constants.ViewDataCachePath, "sildeinfo", server.get("syncData_Zoumadeng.htm?uid=1&os=android"));
		bonded(true);
		BlueToothMeasureActivity screen = start(new Intent());
		LinearLayout dots = (LinearLayout) screen.findViewById(R.id.lin_act_measure_dot);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.register_dot_select, dot(dots, 0));
		((AutoScrollViewPager) screen.findViewById(R.id.viewpager_act_measure)).setCurrentItem(1, false);
		assertEquals(R.drawable.register_dot_select, dot(dots, 1));
		assertEquals(R.drawable.register_dot, dot(dots, 0));
		assertEquals(R.drawable.register_dot, dot(dots, 2));
	}

	/** The body age the app's formula gives. */
	public static int bodyAge(int sex, int age, float fat) {
		// The reference fat depends on sex: for sex 1 at age 35 it is 12.097 + 0.322 * 35 =
		// 23.367.
		float reference = (float) (sex == 1 ? 12.097 + 0.322 * age : 22.968 + 0.226 * age);
		float d = fat - reference;
		// With fat 24.4 and that reference, d is 1.033 and 3.5 * (0.196 + 0.259 - 0.002) is about
		// 1.59, so age 35 rounds to 37. Any result below 18 is raised to 18.
		return Math.max(18, Math.round(age + (float) (3.5 * (0.196 + 0.251 * d - 0.002 * d * d))));
	}

	/** A reply frame as the scale sends it: six header bytes, then the values, low byte first. */
	public static String frame(float w, float fat, float bmi, float tbw, int vat, float lbm, int kcal, int bodyAge,
			int bmc, float smr) {
		// Ten values, 18 bytes, sit between six zero header bytes and two zero trailing bytes, 26
		// bytes or 52 hex characters in all. Vat and bodyAge take one byte each, so vat 8 gives
		// "08".
		return "000000000000" + two(Math.round(w * 10)) + two(Math.round(fat * 10)) + two(Math.round(bmi * 10))
				+ two(Math.round(tbw * 10)) + String.format("%02x", vat) + two(Math.round(lbm * 10)) + two(kcal)
				+ String.format("%02x", bodyAge) + two(bmc) + two(Math.round(smr * 10)) + "0000";
	}

	private static String two(int value) {
		// Low byte first and 16 bits only: 1450 is 0x05aa and gives "aa05", and any higher bits
		// are dropped.
		return String.format("%02x%02x", value & 0xff, (value >> 8) & 0xff);
	}

	private void bonded(boolean bonded) {
		shadowOf(scale).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		shadowOf(BluetoothAdapter.getDefaultAdapter())
				.setBondedDevices(bonded ? Collections.singleton(scale) : Collections.<BluetoothDevice> emptySet());
	}

	/** Opens the measuring screen and starts the service it asks for, as the system would. */
	private BlueToothMeasureActivity start(Intent intent) {
		ActivityController<BlueToothMeasureActivity> screen = Robolectric.buildActivity(BlueToothMeasureActivity.class, intent).setup();
		// Robolectric records the service intent the screen asked for but does not run the
		// service, so the test builds the service from that intent.
		Intent started = shadowOf(app).getNextStartedService();
		if (service == null) {
			service = Robolectric.buildService(BluetoothConnController.class, started).create();
		}
		// A start command is delivered for each screen, then the main looper runs what the screen
		// and service posted.
		service.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		screens.add(screen);
		return screen.get();
	}

	/** What the app has written to the scale: the order, five bytes. */
	private byte[] readOrder() throws Exception {
		final InputStream sink = shadowOf(socket).getOutputStreamSink();
		// Waits for at least five bytes, then takes all that are available, so extra bytes would
		// show in the length and hex checks.
		AppTestSupport.waitFor(() -> sink.available() >= 5);
		byte[] order = new byte[sink.available()];
		sink.read(order);
		return order;
	}

	private void feed(String hex) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		// The bytes reach the app through the socket's input stream; the flush hands them over
		// before the test waits.
		shadowOf(socket).getInputStreamFeeder().write(bytes);
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops sign extension, so byte -92 prints as "a4".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static int dot(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private static android.support.v4.app.Fragment page(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}
}
