/*
 * Runs the scale link as a started service that other code reaches only through broadcasts. The
 * receiver runs on the main thread and hands connect and send off to new threads. Each connect
 * thread becomes the reader for its socket. Open sockets live in the shared set in
 * BluetoothSocketConfig. close removes a socket from the set and closes it, which ends its reader.
 * onDestroy unregisters the receiver and closes every socket still in the set.
 */
package com.ixlerio.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixlerio.model.Order;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Talks to the scale over Bluetooth for BlueToothMeasureActivity, through broadcasts. Once started
 * it sends SERVERREADY_MSG. On CONNECT_REQUEST_ACTION it opens a serial (RFCOMM) socket to the
 * device address and sends BTCONNECTED_MSG, or CONTECTFAILUE with the reason in "STR"; on
 * SEND_MSG_FROM_BT_ACTION it writes MESSAGE, a hex string, as bytes and sends OUTGOING_MSG; what it
 * reads it sends as INCOMING_MSG with the bytes as hex in "STR"; on DISCONNECT_REQUEST_ACTION it
 * closes that device's socket.
 */
public class BluetoothConnController extends Service {

	/**
	 * This is the standard Serial Port Profile UUID used for RFCOMM links.
	 */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CONNECT_REQUEST_ACTION".equals(action)) {
				connect(intent.getStringExtra(BlueToothMeasureActivity.DEVICE_ADDRESS));
			} else if ("DISCONNECT_REQUEST_ACTION".equals(action)) {
				disconnect(intent.getStringExtra(BlueToothMeasureActivity.DISCONNECT_DEVICE_ADDRESS));
			} else if ("SEND_MSG_FROM_BT_ACTION".equals(action)) {
				send(intent.getStringExtra("MESSAGE"));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CONNECT_REQUEST_ACTION");
		filter.addAction("DISCONNECT_REQUEST_ACTION");
		filter.addAction("SEND_MSG_FROM_BT_ACTION");
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command sends the ready broadcast again. START_NOT_STICKY keeps the system
		// from restarting the service after it is killed.
		sendBroadcast(new Intent(BlueToothMeasureActivity.SERVERREADY_MSG));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; all traffic goes through broadcasts.
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		// The loop walks a copy of the set because close removes each socket from the live set.
		for (BluetoothSocket socket : sockets()) {
			close(socket);
		}
		super.onDestroy();
	}

	private void connect(final String address) {
		// Each connect gets its own thread, which then blocks in read for as long as the socket
		// stays open.
		new Thread() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					// Discovery is cancelled because a running discovery slows or breaks the
					// connect attempt.
					adapter.cancelDiscovery();
					socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
					socket.connect();
				} catch (IOException e) {
					// socket stays null if the failure came before the socket was created, for
					// example from a bad address.
					if (socket != null) {
						close(socket);
					}
					broadcast(BlueToothMeasureActivity.CONTECTFAILUE, "连接测量设备失败：" + e.getMessage());
					return;
				}
				// A socket is added only after connect succeeds, so send and disconnect only see
				// connected sockets.
				BluetoothSocketConfig.getInstance().getConnectedSocketList().add(socket);
				broadcast(BlueToothMeasureActivity.BTCONNECTED_MSG, null);
				read(socket);
			}
		}.start();
	}

	private void read(BluetoothSocket socket) {
		try {
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// copyOf trims the buffer to the bytes actually read. For example, 7 bytes become
				// a 14-character hex string.
				broadcast(BlueToothMeasureActivity.INCOMING_MSG, Order.Bytes2HexString(Arrays.copyOf(buffer, len)));
			}
		} catch (IOException e) {
			// the socket was closed
		}
		// This runs when the stream ends or a read fails, for example after disconnect closed the
		// socket. Calling close again is harmless.
		close(socket);
	}

	private void send(final String hex) {
		// Each byte takes two hex characters, so "A1FF" gives {0xA1, 0xFF}. With an odd length,
		// the last character is dropped. Parsing runs on the receiver's thread, so a non-hex pair
		// throws there, before any thread starts.
		final byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		new Thread() {
			@Override
			public void run() {
				// The same bytes go to every connected socket. A failed write closes that socket
				// and the loop goes on to the next.
				for (BluetoothSocket socket : sockets()) {
					try {
						socket.getOutputStream().write(bytes);
					} catch (IOException e) {
						close(socket);
					}
				}
				// OUTGOING_MSG is sent even when no socket exists or every write failed.
				broadcast(BlueToothMeasureActivity.OUTGOING_MSG, hex);
			}
		}.start();
	}

	private void disconnect(String address) {
		for (BluetoothSocket socket : sockets()) {
			if (socket.getRemoteDevice().getAddress().equals(address)) {
				close(socket);
			}
		}
	}

	/**
	 * Copying iterates the synchronized set, so it must hold the set's own lock. Callers then loop
	 * over the copy without a lock.
	 */
	private static ArrayList<BluetoothSocket> sockets() {
		synchronized (BluetoothSocketConfig.getInstance().getConnectedSocketList()) {
			return new ArrayList<BluetoothSocket>(BluetoothSocketConfig.getInstance().getConnectedSocketList());
		}
	}

	private static void close(BluetoothSocket socket) {
		BluetoothSocketConfig.getInstance().getConnectedSocketList().remove(socket);
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void broadcast(String action, String str) {
		Intent intent = new Intent(action);
		// When str is null, the intent has no "STR" extra at all.
		if (str != null) {
			intent.putExtra("STR", str);
		}
		sendBroadcast(intent);
	}
}
