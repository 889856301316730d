/*
 * Polls the kernel ARP table every 300 ms on its own thread until an entry appears, then reports
 * that entry's IP address to a handler and ends. The address comes from the first line after the
 * header in /proc/net/arp and is posted once under key "ip" with MSG_WIFI_CONNECTED_SUCESS.
 * stopRun ends the loop only after a poll that found nothing, so an address that has already been
 * found is still posted.
 */
package com.ixlerio.wifimeasure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlerio.activity.MeasureActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class HotspotNetDevice extends Thread {
    private Handler handler = null;
    private volatile boolean running;

    public HotspotNetDevice(Handler hd) {
        handler = hd;
    }

    @Override
    public void run() {
        // Because the flag is set inside run, a stopRun call made before the thread starts is
        // overwritten.
        running = true;
        while (true) {
            String ip_str = firstDeviceIp();
            if (ip_str != null) {
                if (handler != null) {
                    try {
                        // Extra 300 ms pause after an entry appears, before posting MSG_WIFI_CONNECTED_SUCESS with
                        // key "ip".
                        sleep(300);
                    } catch (InterruptedException e) {

                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("ip", ip_str);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = MeasureActivity.MSG_WIFI_CONNECTED_SUCESS;
                    handler.sendMessage(message);

                }
                // The loop ends after the first entry is found, even when there is no handler to
                // post it to.
                break;
            }
            if (!running) break;
            try {
                sleep(300);
            } catch (InterruptedException e) {

            }
        }
    }

    public void stopRun() {
        running = false;
    }

    /**
     * Returns the IP of the first ARP entry, or null when the table has no entries or reading it
     * fails.
     */
    public static String firstDeviceIp() {
        BufferedReader br = null;
        String line = null;
        try {
            // 获取这个文件就可以获取arp的一些信息
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            // Skips the column header row.
            br.readLine();
            if ((line = br.readLine()) == null) {
                return null;
            }
            // 按空格分割，第一列为IP地址
            String[] splits = line.split(" ");
            System.err.println(line);
            // Entries are padded with runs of spaces, but the IP starts each line, so splits[0]
            // holds it.
            return splits[0];
        } catch (Exception e) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
        }
        return null;

    }

}
