/*
 * Runs one weighing session against a scale that serves its own Wi-Fi hotspot: it scans, joins the
 * hotspot named from the saved device number, opens a TCP client to the scale and saves the
 * reading it returns. Each stage posts a message code to the activity's handler, and messageHand
 * advances to the next stage or shows a reconnect button on failure. The progress bar, the
 * reconnect counter and the scan poller are fields that these handler cases, the background
 * threads and the click listeners all share. A cached slide list feeds a looping banner with one
 * dot per slide.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.adapter.LaunchViewPagerAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.common.MyGsonBuilder;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.helpers.JsonResultHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.SlideInfo;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.AutoScrollViewPager;
import com.ixlerio.wifimeasure.TCPClient;
import com.ixlerio.wifimeasure.WifiHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 测量详情页
 */
public class MeasureActivity extends BaseActivity {

	/**
	 * Banner whose pages come from slideInfos; dotLayout holds one indicator per slide.
	 */
	private AutoScrollViewPager autoScrollViewPager;// 轮播
	private LinearLayout dotLayout;
	private LaunchViewPagerAdapter pagerAdapter;
	/**
	 * Stays an empty list when no cache file exists or it fails to parse, so the adapter and the
	 * dot loops never see null.
	 */
	private List<SlideInfo> slideInfos = new ArrayList<SlideInfo>();
	/**
	 * Message codes handled in messageHand; the scanner, the connect step and the TCP client send
	 * them through the shared handler.
	 */
	public static final int MSG_WIFI_SCAN_SUCESS = 1110;// wifi扫描成功
	public static final int MSG_WIFI_SCAN_TIMEOUT = 1111;// wifi扫描超时
	public static final int MSG_WIFI_CONNECTED_SUCESS = 1112;// wifi连接成功
	public static final int MSG_WIFI_DEVICE_AP_LOST = 1113;// wifi连接的设备热点丢失
	public static final int MSG_WIFI_RECIVE_DATA = 1114;// 正确的测量数据
	public static final int MSG_WIFI_CONNECTED_CREAT = 1115;// 连接wifi关联设备
	public static final int MSG_WIFI_CONNECTED_FAIL = 1116;// wifi连接失败
	public static final int MSG_UPDATEPROGRESS = 1117;// 更新进度条
	// The scale's address on its own hotspot; a setting, as DataProvider.HOST is.
	public static String SCALE_IP = "192.168.7.1";
	/**
	 * Port that acceptData passes to TCPClient with SCALE_IP.
	 */
	public static int SCALE_PORT = 8040;

	private ImageView backImageView;
	private WifiHelper mWifiHelper;
	private ProgressBar progressBar;
	private ScanProcess scanProcess;
	/**
	 * Base progress counted up by the fillView thread; step is added on top of it for each stage.
	 */
	private int progress;
	private UserInfo userInfo;
	/**
	 * Device number from preferences; the hotspot SSID is "HYD" plus its last 6 characters, and
	 * the password is its last 8 in upper case.
	 */
	private String mDevice = "";
	private TextView msgTextView;// 提示信息
	private TextView reconnectedTextView;// 重新连接按钮
	private TextView logTextView;//消息日志
	private ScrollView scrollView;//消息日志滚动框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDevice = PreferenceHelper.getString("device", "");
		// Reads the cached slide JSON and keeps its "results" part; a parse error clears the list,
		// and a null result from Gson is replaced with an empty list.
		String result = FileHelper.getStringFromFile(Constants.ViewDataCachePath, "sildeinfo");
		if (result != null) {
			try {
				result = JsonResultHelper.getSuccessData(result, "results");
				Gson gson = new MyGsonBuilder().createGson();
				Type type = new TypeToken<List<SlideInfo>>() {
				}.getType();
				slideInfos = gson.fromJson(result, type);
			} catch (Exception e) {
				if (slideInfos == null) {
					slideInfos = new ArrayList<SlideInfo>();
				}
				slideInfos.clear();

			}
			if (slideInfos == null) {
				slideInfos = new ArrayList<SlideInfo>();
			}
		}
		// slideInfos is set before the superclass onCreate runs.
		super.onCreate(savedInstanceState);
	}

	public void initViewFromXML() {
		setSwipeBackEnable(false);
		setContent(R.layout.activity_measure);
		setTitelBar(R.layout.titlebar_measure);
		msgTextView = (TextView) findViewById(R.id.text_act_measure);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		reconnectedTextView = (TextView) findViewById(R.id.text_act_reconnted);
		autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.viewpager_act_measure);
		dotLayout = (LinearLayout) findViewById(R.id.lin_act_measure_dot);
		logTextView=(TextView) findViewById(R.id.text_act_log);
		scrollView=(ScrollView) findViewById(R.id.scrollview_act_log);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_act_measure);
	}

	@Override
	protected void messageHand(Message msg) {
		super.messageHand(msg);
		switch (msg.what) {
		case MSG_WIFI_SCAN_SUCESS:// wifi扫描成功
			// The poller is stopped before connecting so it sends no further success or timeout
			// messages.
			if (scanProcess != null) {
				scanProcess.stop();
				scanProcess = null;
			}
			msgTextView.setText("wifi热点扫描成功,热点连接中...");
			logTextView.append("wifi热点扫描成功,热点连接开始\n");
			// The progress bar then shows progress + 15; once the counter thread has reached 51
			// that is 66.
			step=15;
			handler.sendEmptyMessage(MSG_UPDATEPROGRESS);
			connectWeight();// 扫描wifi热点成功，连接wifi
			System.err.println("--------------MSG_WIFI_SCAN_SUCESS");
			break;
		case MSG_WIFI_SCAN_TIMEOUT:
			if (scanProcess != null) {
				scanProcess.stop();
				scanProcess = null;
			}
			progressBar.setProgress(0);
			msgTextView.setText("无线网络搜索超时，请重新连接");
			logTextView.append("无线网络搜索超时，请重新连接\n");
			reconnectedTextView.setVisibility(View.VISIBLE);
			System.err.println("-------------- MSG_WIFI_SCAN_TIMEOUT");
			break;
		case MSG_WIFI_CONNECTED_SUCESS:// 连接wifi成功
			WifiInfo wifiInfo = WifiHelper.getWifiInfo();
			String ssid = wifiInfo.getSSID();
			// Quotes are stripped because getSSID returns the name wrapped in double quotes; a
			// different network is dropped and the user is asked to retry.
			String hydssid = "HYD"
					+ mDevice.substring(mDevice.length() - 6);
			if (ssid.replace("\"", "").equals(hydssid)) {
				step=50;
				handler.sendEmptyMessage(MSG_UPDATEPROGRESS);
				logTextView.append("连接成功，监听数据，听到滴声之后，请光脚上秤测量\n");
				System.err.println("-------------- MSG_WIFI_CONNECTED_SUCESS");
				msgTextView.setText("连接成功，监听数据，听到滴声之后，请光脚上秤测量");
			} else {
				WifiHelper.disconnectWifi(wifiInfo.getNetworkId());
				msgTextView
						.setText("连接到非指定热点 1.请检查称是否已关闭\n2.请检查是否有其他手机与称建立连接\n重启称并重新连接");
				logTextView
						.append("连接到非指定热点，1.请检查称是否已关闭 2.请检查是否有其他手机与称建立连接\n");
				reconnectedTextView.setVisibility(View.VISIBLE);
			}
			break;
		case MSG_WIFI_DEVICE_AP_LOST:// 指定的热点在wifi列表中找不到
			msgTextView.setText("1.请检查称是否已关闭\n2.请检查设备号是否正确");
			logTextView.append("指定热点不存在，1.请检查称是否已关闭 2.请检查设备号是否正确\n");
			System.err.println("-------------- MSG_WIFI_DEVICE_AP_LOST");
			if (scanProcess != null) {
				scanProcess.stop();
				scanProcess = null;
			}
			reconnectedTextView.setVisibility(View.VISIBLE);
			break;
		case MSG_WIFI_RECIVE_DATA:// 收到的测量数据，保存数据并退出测量界面
			// The reading arrives as a hex string under the "tcp_rec" key; the hotspot is dropped
			// first so the phone leaves the scale's network.
			WifiHelper.disconnectWifi(WifiHelper.getNetworkId());
			String rec = msg.getData().getString("tcp_rec");
			MeasureData md = new MeasureData();
			md.dateFromHex(rec);
			md.setUid(userInfo.getUid());
			Calendar calendar = Calendar.getInstance();
			// Milliseconds are zeroed, so the stored time is whole seconds.
			calendar.set(Calendar.MILLISECOND, 0);
			md.setMeasureTime(calendar.getTimeInMillis());
			// When the parsed fat equals 6553.5 it becomes 51 for vat of 5 or more and 4 for vat
			// below 3; vat from 3 up to below 5 leaves it as it is.
			if (md.getFat() == 6553.5) {
				if (md.getVat() >= 5) {
					md.setFat(51);
				} else if (md.getVat() < 3) {
					md.setFat(4);
				}
			}
			// Body age is age plus 3.5*(0.196 + 0.251*d - 0.002*d*d), where d is fat minus an
			// age-based reference. For example sex 0, age 30, fat 25: reference 29.748, d =
			// -4.748, adjustment -3.64, result 26.36, rounded to 26. Results at or below 18 become
			// 18; any sex other than 0 or 1 leaves body age unset.
			if (userInfo.getSex() == 0) {
				float s = (float) (22.968 + 0.226 * userInfo.getAge());
				float offset = md.getFat() - s;
				float bodyage = (float) (3.5 * (0.196 + 0.251 * offset - 0.002
						* offset * offset));
				float last = userInfo.getAge() + bodyage;
				int p = Math.round(last);
				if(p<=18){
					p=18;
				}
				md.setBodyAge(p);
			} else if (userInfo.getSex() == 1) {
				float s = (float) (12.097 + 0.322 * userInfo.getAge());
				float offset = md.getFat() - s;
				float bodyage = (float) (3.5 * (0.196 + 0.251 * offset - 0.002
						* offset * offset));
				float last = userInfo.getAge() + bodyage;
				int p = Math.round(last);
				if(p<=18){
					p=18;
				}
				md.setBodyAge(p);
			}
			// Stored as unsynced; the broadcast tells listeners that a measurement completed, then
			// the page closes.
			md.setIssync(false);
			DBProvider.getinstance(MeasureActivity.this).addMeasureData(md);
			sendBroadcast(new Intent("action_measure_complete"));
			finish();

			break;
		case MSG_WIFI_CONNECTED_CREAT:// 匹配并且建立连接
			logTextView.append("匹配并建立建立连接中\n");
			// Waits 6 seconds for the association to settle, then checks it. An SSID of null or an
			// IP of 0 means no address yet, and a wrong SSID means another network was joined;
			// both retry through reconnect until autoReconnect exceeds 10.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					WifiInfo wifiInfo = WifiHelper.getWifiInfo();
					String ssid = wifiInfo.getSSID();
					int ip = wifiInfo.getIpAddress();
					System.err.println("---pp-----" + ip);
					logTextView.append("wifi连接ip---" + ip + "\n");
					String ipaddress = Formatter.formatIpAddress(ip);
					System.err.println("----pp----" + ipaddress);
					logTextView.append("wifi连接ip---" + ipaddress + "\n");
					System.err.println("-----ssid-------" + ssid);
					logTextView.append("wifi连接ssid---" + ssid + "\n");
					if (ssid == null || ip == 0) {
						logTextView.append("获取ip地址失败\n");
						if (autoReconnect > 10) {
							logTextView.append("自动重连超过次数，请重新连接\n");
							msgTextView.setText("自动重连超过次数，请手动重新连接");
							reconnectedTextView.setVisibility(View.VISIBLE);
						} else {
							WifiHelper.disconnectWifi(WifiHelper
									.getNetworkId());
							reconnect();
						}
					} else {
						String hydssid = "HYD"
								+ mDevice
										.substring(mDevice.length() - 6);
						ssid = ssid.replace("\"", "");
						if (ssid.equals(hydssid)) {
							msgTextView.setText("连接配置设置成功,与秤建立通讯中....");
							logTextView.append("连接配置设置成功,与秤建立通讯中....\n");
							step=30;
							handler.sendEmptyMessage(MSG_UPDATEPROGRESS);
							// The TCP client starts only after the SSID matches, and
							// MSG_WIFI_RECIVE_DATA is sent back from it.
							acceptData();
							System.err
							.println("-------------- MSG_WIFI_CONNECTED_CREAT");
						} else {
							WifiHelper.disconnectWifi(wifiInfo
									.getNetworkId());
							if (autoReconnect > 10) {
								logTextView.append("自动重连超过次数，请重新连接\n");
								msgTextView.setText("自动重连超过次数，请手动重新连接");
								reconnectedTextView.setVisibility(View.VISIBLE);
							} else {
								logTextView.append("wifi连接到" + ssid + "\n");
								logTextView.append("未连接到指定热点，自动重连接中\n");
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										reconnect();
									}
								}, 2 * 1000);
							}

						}
					}

				}
			}, 6 * 1000);

			break;
		case MSG_WIFI_CONNECTED_FAIL:// 连接失败
			msgTextView.setText("wifi连接失败");
			reconnectedTextView.setVisibility(View.VISIBLE);
			logTextView.append("wifi连接失败\n");
			System.err.println("-------------- MSG_WIFI_CONNECTED_FAIL");
			break;
		case MSG_UPDATEPROGRESS:
			// Sets progress plus the current stage step; called both by stage messages and by the
			// counter thread.
			progressBar.setProgress(progress+step);
			break;
		default:
			break;
		}
	}

	public void initData() {
		userInfo = ((MainApplication) getApplication()).getUserInfo();
		mWifiHelper = new WifiHelper();
	}

	public void fillView() {
		// Needs at least 8 characters, because the password uses the last 8; shorter numbers only
		// show an error and no scan starts.
		if (mDevice != null && mDevice.length() >= 8) {
			logTextView.append("开始HYD"+mDevice.substring(mDevice.length() - 6)+"\n");
			scanProcess = new ScanProcess();
			scanProcess.start();
			// Raises progress by one every 100 ms until it passes 50, about 5 seconds, giving
			// motion while scanning.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						while (progress <= 50) {
							progress++;
							handler.sendEmptyMessage(MSG_UPDATEPROGRESS);
							Thread.sleep(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			logTextView.append("开始 设备号写错误\n");
			showToast("设备号写错误,请在设置中填写正确的设备号！");
			msgTextView.setText("设备号写错误,请在设置中填写正确的设备号！");
		}
		pagerAdapter = new LaunchViewPagerAdapter(MeasureActivity.this,
				slideInfos);
		autoScrollViewPager.setAdapter(pagerAdapter);
		autoScrollViewPager.setCycle(true);
		autoScrollViewPager.setInterval(5000);
		autoScrollViewPager.startAutoScroll();
		initdot();

	}

	public void initListener() {
		autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Highlights the dot whose index equals the current page; a missing child view is
				// skipped.
				for (int i = 0; i < slideInfos.size(); i++) {
					ImageView imageView = (ImageView) dotLayout.getChildAt(i);
					if (imageView == null) {
						continue;
					}
					if (i == arg0) {
						imageView.setImageResource(R.drawable.register_dot_select);
					} else {
						imageView
								.setImageResource(R.drawable.register_dot);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});
		reconnectedTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logTextView.append("手动重连开始\n");
				// A manual retry resets the automatic retry budget; the button is disabled for 100
				// ms to absorb repeated taps.
				autoReconnect = 0;
				reconnectedTextView.setEnabled(false);
				reconnectedTextView.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						reconnectedTextView.setEnabled(true);
					}
				}, 100);
				reconnect();
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 5秒内连续点击三次显示消息日志
		msgTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap more than 5 seconds after the first one of a series starts a new count;
				// the third tap inside the window reveals the log view.
				if(clickCount==0||System.currentTimeMillis()-clickStartTime>=5000){
					clickCount=1;
					clickStartTime=System.currentTimeMillis();
				}else{
					clickCount++;
					if(clickCount>2){
						scrollView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}

	private int clickCount=0;
	private long clickStartTime;
	/**
	 * 连接wifi
	 */
	private void connectWeight() {
		// Connects to the first scan result whose SSID matches the expected name, using WPA. A
		// failed attempt sends MSG_WIFI_CONNECTED_FAIL and keeps looking; if no result matches,
		// MSG_WIFI_DEVICE_AP_LOST is also sent.
		if (mDevice != null && !mDevice.equals("")
				&& mDevice.length() >= 8) {
			ScanResult result = null;
			if (WifiHelper.getScanResults() != null) {
				boolean find=false;
				logTextView.append("匹配wifi热点\n");
				for (int i = 0; i < WifiHelper.getScanResults().size(); i++) {
					result = WifiHelper.getScanResults().get(i);
					System.err.println("--------------ssid----------"
							+ result.SSID);
					logTextView.append("--ssid--"+result.SSID+"\n");

					if (result.SSID
							.equals("HYD"
									+ mDevice
											.substring(mDevice.length() - 6))) {
						if (WifiHelper
								.connectWifi(
										result.SSID,
										mDevice
												.substring(
														mDevice.length() - 8)
												.toUpperCase(),
										WifiHelper.WifiCipherType.WIFICIPHER_WPA)) {
							handler.sendEmptyMessage(MSG_WIFI_CONNECTED_CREAT);
							find=true;
							break;
						} else {
							handler.sendEmptyMessage(MSG_WIFI_CONNECTED_FAIL);
						}
					}
				}
				if (!find) {
					handler.sendEmptyMessage(MSG_WIFI_DEVICE_AP_LOST);
				}
			} else {
				// With no scan results yet, the method calls itself again.
				connectWeight();
			}

		} else {
			showToast("设备号填写错误，请在设置中填写设备号！");
			msgTextView.setText("设备号填写错误，请在设置中填写设备号！");
			logTextView.append("设备号填写错误，请在设置中填写设备号！\n");
		}
	}

	/**
	 * Incremented by every reconnect call, automatic or manual; the auto-retry paths stop when it
	 * is greater than 10.
	 */
	private int autoReconnect = 0;// 自动重连次数

	/**
	 * 重新连接
	 */
	public void reconnect() {
		// Stops any running poller, drops the current network, starts a fresh scan and clears step
		// so the bar falls back to the counter value alone.
		logTextView.append("\n");
		logTextView.append("\n");
		logTextView.append("\n");
		logTextView.append("重连开始。。。\n");
		autoReconnect++;
		if (scanProcess != null) {
			scanProcess.stop();
			scanProcess = null;
		}
		WifiHelper.disconnectWifi(WifiHelper.getNetworkId());
		mWifiHelper = new WifiHelper();
		msgTextView.setText("wifi热点扫描中...");
		logTextView.append("wifi热点扫描中...！\n");
		scanProcess = new ScanProcess();
		scanProcess.start();
		step=0;
	}

	/**
	 * 接收数据
	 */
	private void acceptData() {
		// The client is kept in a field so onDestroy can stop it.
		client = new TCPClient(userInfo, handler, SCALE_IP, SCALE_PORT);
		client.start();
	}
	private TCPClient client;

	/**
	 * Polls scan results every 20 ms on its own thread. Creating one turns Wi-Fi on and starts a
	 * scan, and start must be called to begin polling.
	 */
	class ScanProcess implements Runnable {

		/**
		 * Volatile because stop is called from the handler thread while run reads the flag on the
		 * poll thread.
		 */
		public volatile boolean running = false;
		private long startTime = 0;
		private Thread thread = null;

		ScanProcess() {
			logTextView.append("打开wifi\n");
			WifiHelper.OpenWifi();
			logTextView.append("开始扫描wifi列表\n");
			WifiHelper.startScan();
		    step=5;
		    handler.sendEmptyMessage(MSG_UPDATEPROGRESS);
		}

		@Override
		public void run() {
			while (running) {

				// Once 10 seconds have passed since start, the timeout message is sent on each
				// pass until stop clears running.
				if ((System.currentTimeMillis() - startTime) > 10 * 1000) {// 搜索超时
					handler.sendEmptyMessage(MSG_WIFI_SCAN_TIMEOUT);
				}

				// Any non-empty result list counts as success; whether the wanted hotspot is in it
				// is checked later in connectWeight.
				if (WifiHelper.getScanResults() != null
						&& !WifiHelper.getScanResults().isEmpty()) {
					handler.sendEmptyMessage(MSG_WIFI_SCAN_SUCESS);
					running = false;
				}
				try {
					Thread.sleep(20);
				} catch (Exception e) {
				}
			}
		}

		public void start() {
			thread = new Thread(this);
			running = true;
			startTime = System.currentTimeMillis();
			thread.start();
		}

		public void stop() {
			// Ends the loop after its current sleep; the thread itself is not interrupted.
			running = false;
			thread = null;
			startTime = 0;
		}
	}

	// 画小点
	private void initdot() {

		// Rebuilds one dot per slide with the first one selected, matching the first page shown.
		dotLayout.removeAllViews();
		for (int i = 0; i < slideInfos.size(); i++) {
			ImageView imageView = new ImageView(MeasureActivity.this);
			if (i == 0) {
				imageView.setImageResource(R.drawable.register_dot_select);
			} else {
				imageView.setImageResource(R.drawable.register_dot);
			}
			int padding = CommonFuncationHelper.dip2px(MeasureActivity.this, 5);
			imageView.setPadding(padding, padding, padding, padding);
			dotLayout.addView(imageView, i);
		}
	}

	/**
	 * Extra progress for the current stage: 5 after the scan starts, 15 after scan success, 30
	 * after SSID check, 50 after connect success, 0 after reconnect.
	 */
	private int step=0;//进度条递增长度
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the TCP client only while its thread is alive, then stops the poller and leaves
		// the scale's network.
		if (client != null) {
			if(client.isAlive()){
				client.stopRun();
				client=null;
			}
		}
		if (scanProcess != null) {
			scanProcess.stop();
			scanProcess = null;
		}
		WifiHelper.disconnectWifi(WifiHelper.getNetworkId());
	}
}
