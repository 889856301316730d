/*
 * Runs one exchange with a measuring server on its own thread. It retries connecting every 100 ms,
 * then resends a settings order built from the user's sex, birth year and height until a write
 * succeeds, then polls for the first reply. After the send it posts MSG_WIFI_CONNECTED_SUCESS; the
 * first non-empty read is posted as hex under key "tcp_rec" with MSG_WIFI_RECIVE_DATA, and then
 * the socket is closed. stopRun clears the flag every loop checks, which ends the current phase
 * and skips the later ones.
 */
package com.ixlerio.wifimeasure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlerio.activity.MeasureActivity;
import com.ixlerio.model.Order;
import com.ixlerio.model.SetOrder;
import com.ixlerio.model.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TCPClient extends Thread {

    private Handler handler = null;
    private volatile boolean running;

    private DataInputStream din;
    private DataOutputStream dou;

    private UserInfo userInfo;

    private Socket tcp_socket = null;
    private SocketAddress remoteAddr;
    /**
     * Set only by tcp_connect; while it is false, send_data and recv_data return at once without
     * touching the streams.
     */
    private boolean conn_success;

    public TCPClient(UserInfo userInfo, Handler hd, String ip, int port) {
        handler = hd;
        this.userInfo = userInfo;
        // The ip and port are combined into the remote address once, here, and every connect
        // attempt reuses it.
        remoteAddr = new InetSocketAddress(ip, port);
    }

    @Override
    public void run() {

        // Because the flag is set inside run, a stopRun call made before the thread starts is
        // overwritten and does not stop it.
        running = true;
        while (running) {
            boolean ok = tcp_connect();
            if (ok) break;
            try {
                sleep(100);
            } catch (InterruptedException e) {
            }
        }
        try {
            sleep(100);
        } catch (InterruptedException e) {
        }

        // The order is rebuilt from userInfo on every attempt, so a retry sends the same bytes.
        while (running) {
            SetOrder setOrder = new SetOrder();
            // The order takes the stored sex minus one, so a stored 1 is sent as 0.
            setOrder.setSex(userInfo.getSex()-1);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

            try {
                // The birthday must be in yyyyMMdd form; if parsing fails, year and height are not
                // set here but the order is still sent.
                Date date = simpleDateFormat.parse(userInfo.getBirthday());
                // Date.getYear counts from 1900, so adding 1900 gives the calendar year.
                setOrder.setYear(date.getYear() + 1900);
                setOrder.setHeight(userInfo.getHeight());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // This hex is only logged; the send below calls getHexBytes again.
            String strHex = Order.Bytes2HexString(setOrder.getHexBytes());
            System.err.println("TCPClient------------------" + strHex);

            boolean ok = send_data(setOrder.getHexBytes());

            if (ok) {
                break;
            }
            try {
                sleep(100);
            } catch (InterruptedException e) {
            }
        }
        System.err.println("TCPClient------------------send");
        //发送给activity连接已经告诉服务器测试者资料; after stopRun nothing was sent
        if (running) {
            handler.sendEmptyMessage(MeasureActivity.MSG_WIFI_CONNECTED_SUCESS);
        }

        // Only the first non-empty read is reported; any part of the reply that arrives after it
        // is never read.
        while (running) {
            byte[] data = recv_data();
            if (data != null && data.length > 0) {
                System.err.println("TCPClient------------------rec");

                String strHex = Order.Bytes2HexString(data);
                System.err.println("TCPClient receive:" + strHex);
                noticeActivity(MeasureActivity.MSG_WIFI_RECIVE_DATA, strHex);

                break;
            }
            try {
                sleep(100);
            } catch (InterruptedException e) {
            }
        }
        try {
            tcp_socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * 通知acitivity执行某一步操作
     */
    private void noticeActivity(int what, String strHex) {

        Bundle bundle = new Bundle();
        bundle.putString("tcp_rec", strHex);
        Message message = new Message();
        message.setData(bundle);
        message.what = what;
        handler.sendMessage(message);
    }

    public void stopRun() {
        running = false;
    }

    /**
     * Each attempt creates a new socket with a 5000 ms connect timeout, and the streams are opened
     * only after the connect succeeds.
     */
    private boolean tcp_connect() {
        conn_success = false;
        try {
            tcp_socket = new Socket();
            tcp_socket.connect(remoteAddr, 5000);
            din = new DataInputStream(tcp_socket.getInputStream());
            dou = new DataOutputStream(tcp_socket.getOutputStream());
            conn_success = true;
        } catch (IOException e) {
            // A failed attempt's socket is closed before the next one is made.
            try {
                tcp_socket.close();
            } catch (IOException e1) {
            }
        }
        return conn_success;
    }

    /**
     * The read does not wait for data: available() gives the bytes already buffered, and the
     * method returns null when none are waiting, when not connected, or on an I/O error.
     */
    private byte[] recv_data() {
        byte[] data = null;
        if (!conn_success) {
            return data;
        }
        try {
            int num = din.available();
            if (num > 0) {
                data = new byte[num];
                din.read(data);
            }
        } catch (IOException e) {
            data = null;
        }
        return data;
    }

    /**
     * Writes and flushes all the bytes, returning false if not connected or if any exception is
     * thrown.
     */
    public boolean send_data(byte[] data) {
        boolean ok = false;
        if (!conn_success) {
            return false;
        }
        try {
            dou.write(data);
            dou.flush();
            ok = true;
        } catch (Exception e) {
        }
        return ok;
    }

}
