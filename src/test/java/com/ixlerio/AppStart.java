package com.ixlerio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixlerio.activity.MeasureActivity;
import com.ixlerio.activity.StartPageActivity;
import com.ixlerio.activity.WenJuanActivity;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: launches StartPageActivity as a phone's launcher does, against the
 * stand-in server (-Dhost, default http://127.0.0.1:8080/), starts each screen the app asks for,
 * then writes target/screen.png and prints the class of the screen reached. The phone's storage
 * (settings and database) is kept in target/phone between runs. -Dlogin=phone:password types that
 * login on the welcome screen. The WiFi scale is looked for on 127.0.0.1 (-Dscale.port, default
 * 8040), where stubs/scale plays it. Run with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	private static final String[] STORAGE = { "shared_prefs", "databases" };

	@Test
	public void start() throws Exception {
		DataProvider.HOST = System.getProperty("host", "http://127.0.0.1:8080/");
		DataProvider.UPDATE_VERSION = DataProvider.HOST + "api/user/getVersion";
		WenJuanActivity.FITS_HOST = DataProvider.HOST;
		MeasureActivity.SCALE_IP = "127.0.0.1";
		MeasureActivity.SCALE_PORT = Integer.getInteger("scale.port", 8040);
		File phone = new File("target/phone");
		File data = RuntimeEnvironment.getApplication().getDataDir();
		copy(phone, data);

		Activity screen = follow(Robolectric.buildActivity(StartPageActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
		String login = System.getProperty("login");
		if (login != null && screen.findViewById(R.id.text_act_userverify_login) != null) {
			screen.findViewById(R.id.text_act_userverify_login).performClick();
			Intent forLogin = shadowOf(screen).getNextStartedActivity();
			Activity loginScreen = AppTestSupport.login(forLogin, login.split(":")[0], login.split(":")[1]);
			settle();
			shadowOf(screen).receiveResult(forLogin, shadowOf(loginScreen).getResultCode(),
					shadowOf(loginScreen).getResultIntent());
			screen = follow(screen);
		}

		View view = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		copy(data, phone);
		System.out.println("Screen reached: " + screen.getClass().getName() + " (target/screen.png)");
	}

	/** Runs the app until it has settled, then starts the screen it asked for, as often as it asks. */
	private static Activity follow(Activity activity) throws Exception {
		while (true) {
			settle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				return activity;
			}
			activity = launch(next);
		}
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = AppStart.class.getClassLoader()
				.loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Three seconds of the app's time, with its server replies. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}

	private static void copy(File from, File to) throws IOException {
		for (String dir : STORAGE) {
			File[] files = new File(from, dir).listFiles();
			if (files == null) {
				continue;
			}
			new File(to, dir).mkdirs();
			for (File file : files) {
				Files.copy(file.toPath(), new File(new File(to, dir), file.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
