/*
 * Drives one Bluetooth measurement with a scale and saves the reading for the current user.
 * fillView turns Bluetooth on, starts the BluetoothConnController service and registers
 * mNotiReceiver. From then on the work is driven by broadcasts: server ready leads to a search for
 * the scale, connection leads to sending the user's profile, and an incoming reading is stored
 * before the activity finishes. The activity and the service talk only through broadcast intents.
 * The progress fields are shared between a counter thread and the handler that redraws the bar,
 * and slideInfos feeds both the pager and its dot row.
 */
package com.ixlerio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.activity.MeasureActivity;
import com.ixlerio.adapter.LaunchViewPagerAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.common.MyGsonBuilder;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.helpers.JsonResultHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.Order;
import com.ixlerio.model.SetOrder;
import com.ixlerio.model.SlideInfo;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.AutoScrollViewPager;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BlueToothMeasureActivity extends BaseActivity {

	// Key to define the preference for key echo
	public static final String KEY_ECHO_PREF = "KEY_ECHO_PREF";
	// Key to define the preference for displaying received message
	public static final String KEY_SHOW_RX_PREF = "KEY_SHOW_RX_PREF";

	// Data received from the scale
	public static final String INCOMING_MSG = "INCOMING_MSG";
	// Data has been sent to the scale
	public static final String OUTGOING_MSG = "OUTGOING_MSG";
	// Notification that the device is connected
	public static final String BTCONNECTED_MSG = "BTCONNECTED_MSG";
	// Server is ready
	public static final String SERVERREADY_MSG = "SERVERREADY_MSG";
	// Contect failue
	public static final String CONTECTFAILUE = "CONTECTFAILUE";
	/**
	 * Request code passed to startActivityForResult when asking the user to turn Bluetooth on;
	 * onActivityResult reacts only to this value.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Extra key that carries the scale's MAC address in the CONNECT_REQUEST_ACTION broadcast.
	 */
	public static final String DEVICE_ADDRESS = "device_address";
	public static final String DISCONNECT_DEVICE_ADDRESS = "disconnected_device_address";
	public static final String ALERT_MSG = "ALERT_MSG";// 警告消息
	private AutoScrollViewPager autoScrollViewPager;
	private LaunchViewPagerAdapter pagerAdapter;

	private LinearLayout dotLayout;

	private List<SlideInfo> slideInfos = new ArrayList<SlideInfo>();

	/**
	 * Expected Bluetooth name of the scale, built in fillView and compared by exact match against
	 * bonded and discovered devices.
	 */
	private String mDevice = "";
	/**
	 * Counts taps on msgTextView inside one five-second window, together with clickStartTime; a
	 * third tap reveals the log panel.
	 */
	private int clickCount = 0;
	private long clickStartTime;// 点击开始时间
	private TextView msgTextView;// 显示当前操作情况
	private ImageView backImageView;
	private TextView logTextView;
	private TextView reconnectedTextView;// 重新连接
	private ProgressBar progressBar;// 进度
	/**
	 * Counted up to 51 by the background thread; the bar shows progress plus step.
	 */
	private int progress;// 记录其实的进度
	/**
	 * Fixed bonus for the current connection stage: 15 when the server is ready, 30 once
	 * connected, 50 after data goes out.
	 */
	private int step;// 步长
	private ScrollView scrollView;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads the cached slide list before super.onCreate runs; a missing file leaves the empty
		// list from the field initializer.
		String content = FileHelper.getStringFromFile(
				Constants.ViewDataCachePath, "sildeinfo");
		if (content != null) {
			try {
				content = JsonResultHelper.getSuccessData(content, "results");
				Gson gson = new MyGsonBuilder().createGson();
				Type type = new TypeToken<List<SlideInfo>>() {
				}.getType();
				slideInfos = gson.fromJson(content, type);

			} catch (Exception e) {
				if (slideInfos == null) {
					slideInfos = new ArrayList<SlideInfo>();
				}
				// On any parse error the list is emptied rather than left half-filled, so the
				// pager and dots show nothing.
				slideInfos.clear();
			}
			if (slideInfos == null)
				slideInfos = new ArrayList<SlideInfo>();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewFromXML() {
		setSwipeBackEnable(false);
		setContent(R.layout.activity_measure);
		setTitelBar(R.layout.titlebar_measure);
		msgTextView = (TextView) findViewById(R.id.text_act_measure);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		reconnectedTextView = (TextView) findViewById(R.id.text_act_reconnted);
		autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.viewpager_act_measure);
		dotLayout = (LinearLayout) findViewById(R.id.lin_act_measure_dot);
		logTextView = (TextView) findViewById(R.id.text_act_log);
		scrollView = (ScrollView) findViewById(R.id.scrollview_act_log);
		msgTextView.setText("");
		progressBar = (ProgressBar) findViewById(R.id.progressbar_act_measure);
	}

	protected void messageHand(Message msg) {
		super.messageHand(msg);
		switch (msg.what) {
		case MeasureActivity.MSG_UPDATEPROGRESS:// 设置进度条
			// Uses the current values, so a stage change shows only when the next update message
			// is handled, e.g. progress 51 with step 30 gives 81.
			progressBar.setProgress(progress + step);
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		userInfo = ((MainApplication) getApplication()).getUserInfo();
	}

	@Override
	public void fillView() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "你的设备不支持蓝牙！", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// enable() returning true lets the service start at once; otherwise the enable
			// request's result starts it later in onActivityResult.
			if (mBluetoothAdapter.enable()) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Sends one update every 100 ms until progress reaches 51, about five
							// seconds of fake advance that does not depend on the Bluetooth work.
							while (progress <= 50) {
								progress++;
								handler.sendEmptyMessage(MeasureActivity.MSG_UPDATEPROGRESS);
								Thread.sleep(100);
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				initController();
			} else {
				// If Bluetooth is not on, request that it be enabled.
				// initController() will then be called during
				// onActivityResult
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}
			regReceiver();
			// The stored device number is upper-cased and only its last six characters are kept,
			// e.g. "ab12cd34ef" gives "HYD-CD34EF"; anything shorter than six characters is
			// reported as wrong.
			mDevice = PreferenceHelper.getString("device", "")
					.toUpperCase();
			if (mDevice == null || mDevice.length() < 6) {
				logTextView.append("开始 设备号写错误\n");
				showToast("设备号写错误,请在设置中填写正确的设备号！");
				msgTextView.setText("设备号写错误,请在设置中填写正确的设备号！");
			} else {
				logTextView.append("开始HYD-"
						+ mDevice.substring(mDevice.length() - 6) + "\n");
				mDevice = "HYD-"
						+ mDevice.substring(mDevice.length() - 6);
			}

			// The pager loops through the slides every five seconds; initdot then builds one dot
			// per slide to match it.
			pagerAdapter = new LaunchViewPagerAdapter(BlueToothMeasureActivity.this, slideInfos);
			autoScrollViewPager.setAdapter(pagerAdapter);
			autoScrollViewPager.setCycle(true);
			autoScrollViewPager.setInterval(5000);
			autoScrollViewPager.startAutoScroll();
			initdot();
		}
	}

	@Override
	public void initListener() {
		autoScrollViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


					@Override
					public void onPageSelected(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// Marks the dot at index arg0 as selected and all the others as plain;
						// missing dot views are skipped.
						for (int j = 0; j < slideInfos.size(); j++) {
							ImageView dotImageView = (ImageView) dotLayout
									.getChildAt(j);
							if (dotImageView != null) {
								if (j == arg0) {
									dotImageView
											.setImageResource(R.drawable.register_dot_select);
								} else {
									dotImageView
											.setImageResource(R.drawable.register_dot);
								}
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
		reconnectedTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkPairedDevices();
				reconnectedTextView.setVisibility(View.GONE);
			}
		});

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BlueToothMeasureActivity.this.finish();
			}
		});
		msgTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new window starts on the first tap or once five seconds have passed since the
				// window began. E.g. taps at 0 s, 2 s and 4 s give counts 1, 2 and 3, which shows
				// the log; a tap at 6 s resets the count to 1.
				if (clickCount == 0
						|| System.currentTimeMillis() - clickStartTime >= 5000) {
					clickCount = 1;
					clickStartTime = System.currentTimeMillis();
				} else {
					clickCount++;
					if (clickCount > 2) {
						scrollView.setVisibility(View.VISIBLE);
					}
				}

			}
		});
	}

	/**
	 * Rebuilds the indicator row from scratch so it always has exactly one dot per slide, with the
	 * first one selected to match page 0.
	 */
	private void initdot() {
		dotLayout.removeAllViews();
		for (int i = 0; i < slideInfos.size(); i++) {
			ImageView dotImageView = new ImageView(this);
			if (i == 0) {
				dotImageView.setImageResource(R.drawable.register_dot_select);
			} else {
				dotImageView.setImageResource(R.drawable.register_dot);
			}

			int padding = CommonFuncationHelper.dip2px(this, 5);
			dotImageView.setPadding(padding, padding, padding, padding);
			dotLayout.addView(dotImageView, i);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each return to the foreground, so turning Bluetooth off while the screen is away
		// prompts the user again.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	/**
	 * Connection is left to the service: this only broadcasts the address, and the result comes
	 * back as BTCONNECTED_MSG or CONTECTFAILUE.
	 */
	private void connectDevice(String address) {
		Intent i = new Intent("CONNECT_REQUEST_ACTION");
		i.putExtra(DEVICE_ADDRESS, address);
		sendBroadcast(i);

	}

	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Set when discovery finds the unbonded scale, so the discovery-finished handler can tell
	 * whether anything matched.
	 */
	private boolean hasNewDevice = false;// 存在测量设备

	/**
	 * 断开所有连接 你也可以单独断开某一个设备的连接
	 */
	private void disconnectDevice() {
		// Sends one disconnect broadcast per socket the shared config reports as connected; an
		// empty set sends nothing.
		BluetoothSocketConfig mSocketConfig = BluetoothSocketConfig
				.getInstance();
		Set<BluetoothSocket> connectedSockets = mSocketConfig
				.getConnectedSocketList();
		if (connectedSockets.size() > 0) {
			for (BluetoothSocket socket : connectedSockets) {
				Intent i = new Intent(
						"DISCONNECT_REQUEST_ACTION");
				i.putExtra(DISCONNECT_DEVICE_ADDRESS,
						socket.getRemoteDevice().getAddress());
				sendBroadcast(i);
			}
		}
	}

	private void sendMsgToWeight() {
		Intent i = new Intent("SEND_MSG_FROM_BT_ACTION");
		SetOrder setOrder = new SetOrder();
		// The profile stores sex one higher than the value the scale order takes, so 1 is
		// subtracted here.
		setOrder.setSex(userInfo.getSex()-1);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		try {
			Date date = dateFormat.parse(userInfo.getBirthday());
			// Date.getYear counts from 1900, so 1900 is added to get the birth year. If the
			// birthday does not parse as yyyyMMdd, neither year nor height is set.
			setOrder.setYear(date.getYear() + 1900);
			setOrder.setHeight(userInfo.getHeight());

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// The hex form is only written to the log panel; the broadcast carries setOrder.toString()
		// with MODE 1.
		String str=Order.Bytes2HexString(setOrder.getHexBytes());
		logTextView.append("发送的数据"+str+"\n");
		
		i.putExtra("MESSAGE",setOrder.toString());
		i.putExtra("MODE", 1);
		sendBroadcast(i);

	}

	private void initController() {
		Intent startIntent = new Intent(this, BluetoothConnController.class);
		startService(startIntent);

	}

	private void regReceiver() {

		// Mixes system discovery actions with the service's own status actions so a single
		// receiver drives the whole flow.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(INCOMING_MSG);
		filter.addAction(OUTGOING_MSG);
		filter.addAction(BTCONNECTED_MSG);
		filter.addAction(SERVERREADY_MSG);
		filter.addAction(ALERT_MSG);
		filter.addAction(CONTECTFAILUE);

		registerReceiver(mNotiReceiver, filter);
	}

	private BroadcastReceiver mNotiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.e("bt", "" + action);
			// When connection is finished, update the status text view

			if (action.equals(BTCONNECTED_MSG)) {
				// Once connected, the user's profile is pushed to the scale right away.
				msgTextView.setText("向称发送数据中。。。");
				step = 30;
				handler.sendEmptyMessage(MeasureActivity.MSG_UPDATEPROGRESS);
				sendMsgToWeight();
				logTextView.append("发送数据中。。。滴声之后请上秤\n");
			} else if (action.equals(INCOMING_MSG)) {

				// The "STR" extra holds the reading as hex, which MeasureData parses. The time is
				// stamped with milliseconds zeroed, so a reading is stored at whole-second
				// precision.
				String content = intent.getExtras().getString("STR");
				MeasureData data = new MeasureData();
				data.dateFromHex(content);
				logTextView.append("收到的数据" + content + "\n");
				data.setUid(userInfo.getUid());
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MILLISECOND, 0);
				data.setMeasureTime(cal.getTimeInMillis());
				// A fat value of exactly 6553.5 is replaced by 51 when vat is 5 or more, by 4 when
				// vat is below 3, and left unchanged for vat values in between.
				if (data.getFat()==6553.5) {
					if (data.getVat()>=5) {
						data.setFat(51.0f);
					}else if (data.getVat()<3) {
						data.setFat(4.0f);
					}
				}
				// Body age is the real age plus 3.5 × (0.196 + 0.251d − 0.002d²), where d is fat
				// minus a reference fat for the age. E.g. sex 0, age 30, fat 25: reference 29.748,
				// d −4.748, correction −3.64, body age rounds to 26. Results of 18 or less become
				// 18, and other sex values leave body age unset.
				if (userInfo.getSex()==0) {
					float	referenceFat=(float) (22.968+0.226*userInfo.getAge());
					float	age=(float) (3.5*(0.196+(0.251*(data.getFat()-referenceFat))-(0.002*(data.getFat()-referenceFat)*(data.getFat()-referenceFat))));
					age=age+userInfo.getAge();
					int ageInt=Math.round(age);
					if (ageInt<=18) {
						ageInt=18;
					}
					data.setBodyAge(ageInt);
				}else if (userInfo.getSex()==1) {
					float	referenceFat=(float) (12.097+0.322*userInfo.getAge());
					float	age=(float) (3.5*(0.196+(0.251*(data.getFat()-referenceFat))-(0.002*(data.getFat()-referenceFat)*(data.getFat()-referenceFat))));
					age=age+userInfo.getAge();
					int ageInt=Math.round(age);
					if (ageInt<=18) {
						ageInt=18;
					}
					data.setBodyAge(ageInt);
				}
				
				// Stored as not yet synced, then the completion broadcast goes out and the screen
				// closes, so each activity records one reading.
				data.setIssync(false);
				DBProvider.getinstance(BlueToothMeasureActivity.this)
						.addMeasureData(data);
				sendBroadcast(new Intent("action_measure_complete"));
				BlueToothMeasureActivity.this.finish();
			} else if (action.equals(OUTGOING_MSG)) {
				// The payload is read but not used; this event only advances the status and
				// progress.
				intent.getExtras().getString("STR");

				step = 50;
				handler.sendEmptyMessage(MeasureActivity.MSG_UPDATEPROGRESS);
				msgTextView.setText("已连接\n"+" 滴声之后请上秤\n");
				logTextView.append("已连接\n");
			} else if (action.equals(SERVERREADY_MSG)) {
				System.err.println("-----serverready------");
				// Existing sockets are dropped before the bonded devices are checked, so the
				// search starts from no connections.
				disconnectDevice();
				msgTextView.setText("服务已准备，检查配对设备");
				step = 15;
				handler.sendEmptyMessage(MeasureActivity.MSG_UPDATEPROGRESS);
				checkPairedDevices();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				System.err.println("---------------" + device.getName());
				// Bonded devices are already tried in checkPairedDevices, so discovery only
				// connects to a new, unbonded device with the expected name.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					if (mDevice.equals(device.getName())) {
						hasNewDevice = true;
						connectDevice(device.getAddress());
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// Only reports failure; the user can retry by tapping reconnect after a failure
				// broadcast.
				if (!hasNewDevice) {
					showToast("未发现测量设备");
				}
			} else if (action.equals(CONTECTFAILUE)) {
				// The service's failure text is shown as is, and the reconnect link appears so the
				// user can run the bonded-device check again.
				String content = intent.getExtras().getString("STR");
				msgTextView.setText(content);
				logTextView.append(content+"\n");
				reconnectedTextView.setVisibility(View.VISIBLE);

			}
		}
	};

	private void checkPairedDevices() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		// Connects to every bonded device whose name equals mDevice, and falls back to discovery
		// only when none matches or nothing is bonded; discovery results arrive as ACTION_FOUND
		// and ACTION_DISCOVERY_FINISHED.
		if (pairedDevices.size() > 0) {
			// Loop through paired devices

			boolean flag = false;

			for (BluetoothDevice device : pairedDevices) {
				System.err.println("------遍历已配对设备------" + device.getName());
				if (mDevice.equals(device.getName())) {
					flag = true;
					connectDevice(device.getAddress());
				}

			}
			if (!flag) {

				System.err.println("------扫描设备------");
				mBluetoothAdapter.startDiscovery();
			}
		} else {
			System.err.println("------扫描设备------");
			mBluetoothAdapter.startDiscovery();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// The connection service needs Bluetooth on, so it starts only when the user agreed.
			if (resultCode == RESULT_OK) {
				initController();
			}
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered only where the device has Bluetooth.
		if (mBluetoothAdapter != null) {
			unregisterReceiver(mNotiReceiver);
		}
		disconnectDevice();
	}
}
