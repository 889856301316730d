package com.ixlerio;

import com.ixlerio.activity.WenJuanActivity;
import com.ixlerio.model.MeasureData;
import com.ixlerio.provider.DataProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in API server of stubs/server, started as the README starts it, on a free port of this
 * machine, once per test run; DataProvider.HOST points at it.
 */
public final class StandInServer {

	private static StandInServer instance;
	private final List<String> log = new ArrayList<String>();
	private final String host;

	private StandInServer() throws Exception {
		int port;
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		host = "http://127.0.0.1:" + port + "/";
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process process = new ProcessBuilder(java, "stubs/server/ApiServer.java", String.valueOf(port))
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				process.destroy();
			}
		});
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		Thread pump = new Thread() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						synchronized (log) {
							log.add(line);
							log.notifyAll();
						}
					}
				} catch (IOException e) {
					// the server has stopped
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
		long deadline = System.currentTimeMillis() + 30000;
		synchronized (log) {
			while (!log.toString().contains("listening on")) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0 || !process.isAlive()) {
					throw new IllegalStateException("stand-in server did not start: " + log);
				}
				log.wait(left);
			}
		}
	}

	/** Starts the server on the first call and points the app's server addresses at it. */
	public static synchronized StandInServer start() throws Exception {
		if (instance == null) {
			instance = new StandInServer();
		}
		DataProvider.HOST = instance.host;
		DataProvider.UPDATE_VERSION = instance.host + "api/user/getVersion";
		WenJuanActivity.FITS_HOST = instance.host;
		return instance;
	}

	/** A GET on the server, as a test's own setup; returns the body. */
	public String get(String pathAndQuery) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(host + pathAndQuery).openConnection();
		InputStream in = connection.getInputStream();
		try {
			return new String(readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * The page a WebView asked for at url, fetched as the phone would; the page hosts the app names
	 * (api.*.example, the plan address) all lead to this server.
	 */
	public String page(String url) throws IOException {
		return get(url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1));
	}

	/** Registers a user on the server; returns the reply. */
	public String register(String tel, String nick, String pwd) throws IOException {
		return get("reg.htm?tel=" + tel + "&nick=" + nick + "&pwd=" + pwd
				+ "&sex=1&height=170&birthday=19900101&avatar=&device=&coachTel=");
	}

	/** Stores records of uid on the server, as another phone's sync does. */
	public void upload(String uid, MeasureData... records) throws IOException {
		StringBuilder data = new StringBuilder("[");
		for (MeasureData m : records) {
			data.append(data.length() > 1 ? "," : "").append("{\"w\":").append(m.getW()).append(",\"bmi\":").append(m.getBmi())
					.append(",\"fat\":").append(m.getFat()).append(",\"lbm\":").append(m.getLbm())
					.append(",\"vat\":").append(m.getVat()).append(",\"measureTime\":").append(m.getMeasureTime()).append("}");
		}
		get("syncData.htm?os=android&lastSync=0&uid=" + uid + "&data=" + URLEncoder.encode(data + "]", "UTF-8"));
	}

	/** Registers a member of the coach whose phone is coachTel; returns the member's uid. */
	public String member(String coachTel, String tel, String nick) throws IOException {
		String reply = get("reg.htm?tel=" + tel + "&nick=" + nick + "&pwd=pwd&sex=0&height=160&birthday=19950101&coachTel=" + coachTel);
		return reply.replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
	}

	/** How many log lines hold text. */
	public int count(String text) {
		synchronized (log) {
			int n = 0;
			for (String line : log) {
				if (line.contains(text)) {
					n++;
				}
			}
			return n;
		}
	}

	/** The last code texted to tel, or null. */
	public String lastSms(String tel) {
		synchronized (log) {
			String code = null;
			for (String line : log) {
				if (line.startsWith("SMS " + tel + " ")) {
					code = line.substring(("SMS " + tel + " ").length());
				}
			}
			return code;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
