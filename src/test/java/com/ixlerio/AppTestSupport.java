package com.ixlerio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixlerio.MainApplication;
import com.ixlerio.activity.LoginActivity;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.activity.StartPageActivity;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.UserInfo;

import com.ixlerio.db.DatabaseManager;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * A user registered on the server and logged in on this phone, as the login screen leaves it:
	 * prefs "uid" and "islogin", the local database and the app's user; the start screen has made
	 * the app's folders and files.
	 */
	public static UserInfo signIn(StandInServer server, String tel, String nick) throws Exception {
		UserInfo user = new Gson().fromJson(server.register(tel, nick, "pwd"), UserInfo.class);
		user.setPwd("pwd");
		PreferenceHelper.putString("uid", user.getUid());
		PreferenceHelper.putBoolean("islogin", true);
		DBProvider.getinstance(RuntimeEnvironment.getApplication()).addUser(user);
		((MainApplication) RuntimeEnvironment.getApplication()).setUserInfo(user);
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		shadowOf(start).getNextStartedActivity();
		return user;
	}

	/** MainActivity as the start leaves it: opened, its startup calls answered, the home page shown. */
	public static MainActivity openMain() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) != null);
		return main;
	}

	/** Taps a main menu entry and waits the 300 ms the menu takes; returns the page shown. */
	public static Fragment menu(MainActivity main, int entry) {
		main.findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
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

	/**
	 * Plays the camera (when camera, else the gallery) and then the crop screen that activity
	 * started: each writes a picture where it is asked to and answers RESULT_OK.
	 */
	public static void answerPhoto(Activity activity, boolean camera) throws IOException {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult taken = shadow.getNextStartedActivityForResult();
		Uri picked;
		if (camera) {
			picked = taken.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			picture(picked);
			// A camera app may answer with an empty intent; the picture is at EXTRA_OUTPUT.
			shadow.receiveResult(taken.intent, Activity.RESULT_OK, new Intent());
		} else {
			picked = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
			picture(picked);
			shadow.receiveResult(taken.intent, Activity.RESULT_OK, new Intent().setData(picked));
		}
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		org.junit.Assert.assertEquals(picked, crop.intent.getData());
		picture(crop.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	/** Writes a small picture to the file uri. */
	public static void picture(Uri uri) throws IOException {
		FileOutputStream out = new FileOutputStream(uri.getPath());
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Taps the view id in the dialog shown last. */
	public static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Waits until the dialog shown last (the progress dialog of a request) is closed. */
	public static void waitForDialogToClose() throws Exception {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
	}

	/** The user drags the list to its end, where the footer shows, and lets go. */
	public static void scrollToEnd(ListView list) {
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Shows the page webView last loaded, fetched from server, and taps its first link that holds
	 * text, as the page's reader would: the link goes to the screen's WebViewClient. Returns it.
	 */
	public static String tapLink(StandInServer server, WebView webView, String text) throws IOException {
		String page = server.page(shadowOf(webView).getLastLoadedUrl());
		Matcher links = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		while (links.find()) {
			String link = links.group(1).replace("&amp;", "&");
			if (link.contains(text)) {
				shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
				return link;
			}
		}
		throw new AssertionError("no link with " + text + " in " + page);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
