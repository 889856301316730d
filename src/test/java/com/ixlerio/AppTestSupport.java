package com.ixlerio;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixlerio.activity.LoginActivity;

import com.ixlerio.db.DatabaseManager;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: a fresh local database for each test (the app keeps it in statics)
 * and waiting on the main looper for replies that come from other threads.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Forgets the database of an earlier test; the next DBProvider call opens this test's one. */
	public static void resetDatabase() throws Exception {
		setStatic(DBProvider.class, "dbProvider", null);
		setStatic(DatabaseManager.class, "instance", null);
	}

	/** Starts the login screen (from intent, when given), types tel and pwd and taps login. */
	public static LoginActivity login(Intent intent, String tel, String pwd) {
		LoginActivity activity = (intent == null ? Robolectric.buildActivity(LoginActivity.class)
				: Robolectric.buildActivity(LoginActivity.class, intent)).setup().get();
		((EditText) activity.findViewById(R.id.edit_act_login_name)).setText(tel);
		((EditText) activity.findViewById(R.id.edit_act_login_pwd)).setText(pwd);
		activity.findViewById(R.id.text_act_login_login).performClick();
		return activity;
	}

	/** Runs the main looper until condition holds, for at most 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (true) {
			looper.idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
