/*
 * Stand-in for the WiFi body-composition scale, a device that can't be had here. It plays the
 * scale's side of a measurement on 127.0.0.1: for each connection it reads the order the app
 * sends (written to its log as "order <hex>") and answers with one measurement frame in a single
 * write, as the scale does once the user has stepped on it.
 *
 * Run: java stubs/scale/WifiScale.java <port> <frame as hex, or a file holding it>
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

public class WifiScale {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String frame = args[1];
        if (new File(frame).isFile()) {
            frame = new String(Files.readAllBytes(new File(frame).toPath()), "UTF-8");
        }
        frame = frame.replaceAll("\\s", "");
        byte[] reply = new byte[frame.length() / 2];
        for (int i = 0; i < reply.length; i++) {
            reply[i] = (byte) Integer.parseInt(frame.substring(i * 2, i * 2 + 2), 16);
        }
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            log("listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket phone = server.accept()) {
                    phone.setSoTimeout(10000);
                    InputStream in = phone.getInputStream();
                    byte[] order = new byte[64];
                    int len = in.read(order);
                    StringBuilder hex = new StringBuilder();
                    for (int i = 0; i < len; i++) {
                        hex.append(String.format("%02x", order[i] & 0xff));
                    }
                    log("order " + hex);
                    phone.getOutputStream().write(reply);
                    phone.getOutputStream().flush();
                    // The app reads the frame and leaves; the scale waits for that.
                    while (in.read(order) != -1) {
                    }
                } catch (SocketTimeoutException e) {
                    // the phone stayed connected; serve the next one
                }
            }
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
