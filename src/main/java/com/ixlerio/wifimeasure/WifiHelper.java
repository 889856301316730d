package com.ixlerio.wifimeasure;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixlerio.MainApplication;

import java.util.List;

/**
 * The phone's WiFi, for joining the scale's own hotspot. A new instance takes the WifiManager of
 * the application context.
 */
public class WifiHelper {

	private static WifiManager wifiManager;

	/** How a network is secured; the scale's hotspot uses WPA. */
	public enum WifiCipherType {
		WIFICIPHER_WPA
	}

	public WifiHelper() {
		wifiManager = (WifiManager) MainApplication.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public static WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	public static int getNetworkId() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	public static void disconnectWifi(int netId) {
		wifiManager.disableNetwork(netId);
		wifiManager.disconnect();
	}

	public static void OpenWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public static void startScan() {
		wifiManager.startScan();
	}

	/**
	 * The last scan's networks; null before a scan has any.
	 */
	public static List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	/**
	 * Joins the WPA network ssid with password; true when the phone took the network.
	 */
	public static boolean connectWifi(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int netId = wifiManager.addNetwork(config);
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}
}
