/*
 * Holds a single, lazily created set of open Bluetooth sockets, shared by every thread of the
 * controller.
 */
package com.ixlerio.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The Bluetooth sockets that BluetoothConnController holds open.
 */
public class BluetoothSocketConfig {

	private static BluetoothSocketConfig instance;
	/**
	 * Single adds and removes are synchronized. Iterating over the set requires holding its lock,
	 * as the controller's copy does.
	 */
	private final Set<BluetoothSocket> connectedSockets = Collections.synchronizedSet(new HashSet<BluetoothSocket>());

	public static synchronized BluetoothSocketConfig getInstance() {
		if (instance == null) {
			instance = new BluetoothSocketConfig();
		}
		return instance;
	}

	public Set<BluetoothSocket> getConnectedSocketList() {
		return connectedSockets;
	}
}
