package com.ixlerio;

import android.os.Looper;

import com.ixlerio.db.DatabaseManager;
import com.ixlerio.provider.DBProvider;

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
