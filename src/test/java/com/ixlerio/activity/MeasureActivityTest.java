/*
 * Drives the measure screen of the WiFi build end to end under Robolectric. setUp resets the
 * database, starts the HTTP server through StandInServer and relabels the app, then each test
 * signs a user in and stores a device number in preferences before opening MeasureActivity. The
 * first test sets the shadow WiFi manager's scan results, checks which hotspot and key the screen
 * joins, then reports that connection so the app talks to a scale process on loopback and stores
 * the reading it sends. The second test checks the refusal of a short device number and the
 * page-dot indicator.
 */
package com.ixlerio.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.Constants;
import com.ixlerio.StandInServer;
import com.ixlerio.bluetooth.BlueToothMeasureActivityTest;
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
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WiFi scale: Robolectric's WiFi for the scan and the join of its hotspot, and the stand-in
 * scale of stubs/scale on 127.0.0.1 for the measurement.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {

	private StandInServer server;
	private Application app;
	private ShadowWifiManager wifi;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// The shadow of the WifiManager lets the test set scan results and connection info and
		// read back which network the app enabled.
		wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		// The WiFi build of the app: its label has no "蓝牙".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nonLocalizedLabel = "体脂秤WiFi版";
	}

	@Test
	public void theWifiScaleIsJoinedAndItsMeasurementStored() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13400001301", "wuxian");
		// For this device number the assertions below expect the hotspot "HYD1B2C3D" to be joined
		// with the key "0A1B2C3D".
		PreferenceHelper.putString("device", "HYD-0A1B2C3D");
		// Builds the frame the scale process sends, using the helper from
		// BlueToothMeasureActivityTest; several of its values come back in the stored record
		// below.
		String frame = BlueToothMeasureActivityTest.frame(58.2f, 6553.5f, 21.4f, 52.3f, 6, 44.1f, 1320, 28, 24, 33.1f);
		// Must run before the screen opens, since scale() sets the address and port the screen
		// connects to.
		List<String> scaleLog = scale(frame);
		// Two networks are visible; only the one named after the device is expected to be joined.
		wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeWifi", "aa:aa:aa:aa:aa:aa", "[WPA2-PSK]", -50, 2412),
				ShadowScanResult.newInstance("HYD1B2C3D", "bb:bb:bb:bb:bb:bb", "[WPA2-PSK]", -40, 2437)));

		MainActivity main = AppTestSupport.openMain();
		main.findViewById(R.id.text_menu_measure).performClick();
		// The click only records the start intent; the test builds the activity from it itself.
		Intent measure = shadowOf(main).getNextStartedActivity();
		assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
		final MeasureActivity screen = Robolectric.buildActivity(MeasureActivity.class, measure).setup().get();
		// The join happens off the test thread, so the test polls until a network has been
		// enabled.
		AppTestSupport.waitFor(() -> wifi.getLastEnabledNetwork() != null);
		// first is the id of the last enabled network, used to look up the configuration the app
		// added.
		WifiConfiguration joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		// SSID and key are held in double quotes, the form WifiConfiguration uses for text values.
		assertEquals("\"HYD1B2C3D\"", joined.SSID);
		assertEquals("\"0A1B2C3D\"", joined.preSharedKey);

		// The phone is on the scale's hotspot and has an address there.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HYD1B2C3D");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.7.2"));
		shadowOf(info).setNetworkId(wifi.getLastEnabledNetwork().first);
		wifi.setConnectionInfo(info);
		// Advances the main looper clock by six seconds so that delayed work posted by the screen
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The screen finishes itself once the measurement has been handled.
		AppTestSupport.waitFor(() -> screen.isFinishing());

		// The scale must have received this age as two hex digits: with an age of 35, %02x writes
		// "23".
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		// The pump thread may still be appending, so the log is read under its lock.
		synchronized (scaleLog) {
			assertTrue(scaleLog.toString(), scaleLog.contains(String.format("order 3201%02xa406", age)));
		}
		// Only records not yet synced are read for the user, and exactly one is expected.
		List<MeasureData> stored = DBProvider.getinstance(app).getNoSyncData(user.getUid());
		assertEquals(1, stored.size());
		MeasureData record = stored.get(0);
		assertEquals(58.2f, record.getW(), 0.001f);
		// Fat is expected as 51, a value that appears nowhere in the frame, and the same 51 goes
		// into the expected body age.
		assertEquals(51f, record.getFat(), 0.001f);
		assertEquals(21.4f, record.getBmi(), 0.001f);
		assertEquals(6f, record.getVat(), 0.001f);
		assertEquals(44.1f, record.getLbm(), 0.001f);
		assertEquals(33.1f, record.getSmr(), 0.001f);
		// bodyAge is the helper from BlueToothMeasureActivityTest, called with 1, the user's age
		// and the fat.
		assertEquals(BlueToothMeasureActivityTest.bodyAge(1, user.getAge(), 51f), record.getBodyAge());
		// The main screen updates after the measure screen closes, so the shown weight is polled.
		AppTestSupport.waitFor(() -> "58.2".equals(((TextView) main.findViewById(R.id.tv_frg_main_weight)).getText().toString()));
	}

	@Test
	public void aShortDeviceNumberIsRefusedAndTheSlideDotsFollowThePage() throws Exception {
		AppTestSupport.signIn(server, "13400001311", "duanhao");
		// Six characters without the "HYD-" form; the screen shows its refusal text instead of
		// measuring.
		PreferenceHelper.putString("device", "1B2C3D");
		// Caches the server's reply to the slide request under the name "sildeinfo" before the
		// screen opens.
		FileHelper.saveStringToFile(Constants.ViewDataCachePath, "sildeinfo", server.get("syncData_Zoumadeng.htm?uid=1&os=android"));
		MeasureActivity screen = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		assertEquals("设备号写错误,请在设置中填写正确的设备号！", ((TextView) screen.findViewById(R.id.text_act_measure)).getText().toString());

		// One ImageView per page: the current page's dot uses register_dot_select and the others
		// register_dot.
		LinearLayout dots = (LinearLayout) screen.findViewById(R.id.lin_act_measure_dot);
		assertEquals(R.drawable.register_dot_select, dot(dots, 0));
		((AutoScrollViewPager) screen.findViewById(R.id.viewpager_act_measure)).setCurrentItem(2, false);
		// After the jump to page 2 without smooth scrolling, the selection has moved from dot 0 to
		// dot 2 at once.
		assertEquals(R.drawable.register_dot_select, dot(dots, 2));
		assertEquals(R.drawable.register_dot, dot(dots, 0));
	}

	/**
	 * Returns the drawable resource id a dot was created from, through its Robolectric shadow; i
	 * must be a valid child index.
	 */
	private static int dot(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	/** Starts the stand-in scale with frame on a free port and points the app at it; its log lines. */
	private static List<String> scale(String frame) throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed at once so the scale process
		// can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// The java launcher of the JVM running the tests, which runs the single source file
		// directly.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Arguments are the port and the frame; stderr is merged into stdout so all output reaches
		// the log.
		final Process process = new ProcessBuilder(java, "stubs/scale/WifiScale.java", String.valueOf(port), frame)
				.redirectErrorStream(true).start();
		// The hook destroys the process when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		final List<String> log = new ArrayList<String>();
		// Copies each output line into log until the stream ends; an IOException just ends the
		// copying.
		Thread pump = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					synchronized (log) {
						log.add(line);
					}
				}
			} catch (java.io.IOException e) {
				// the scale has stopped
			}
		});
		// Daemon, so a blocked read never keeps the JVM alive.
		pump.setDaemon(true);
		pump.start();
		// Waits up to 30 seconds, checking every 50 ms, for a line containing "listening"; a
		// timeout fails with the output collected so far.
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			synchronized (log) {
				if (log.toString().contains("listening")) {
					break;
				}
			}
			if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("stand-in scale did not start: " + log);
			}
			Thread.sleep(50);
		}
		// The screen connects to these static fields, so they must point at the new process before
		// it opens.
		MeasureActivity.SCALE_IP = "127.0.0.1";
		MeasureActivity.SCALE_PORT = port;
		return log;
	}
}
