/*
 * Drives one inquiry from its form to the coach's comment on it. The activity gets the signed-in
 * user's uid as its "uid" extra and shows the form in its WebView. Link taps go through
 * AppTestSupport. Robolectric's WebView does not fetch pages, so the test asks the server for each
 * loaded URL itself to check what the page would show. The comment screen's share dialog is then
 * tried for SMS, with and without an app to receive it, and for WeChat.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.Constants;
import com.ixlerio.StandInServer;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new inquiry, its analysis, and the coach's comment on it with its share items. */
@RunWith(RobolectricTestRunner.class)
public class ADDXWKDActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		// The database is reset first so earlier tests leave no accounts behind. start() only
		// launches the server on its first call but re-points the app's hosts every time.
		server = StandInServer.start();
	}

	@Test
	public void anAnswerLoadsItsAnalysisWhoseSuggestionIconOpensTheComment() throws Exception {
		UserInfo me = AppTestSupport.signIn(server, "13300002001", "xunwen2001");
		ADDXWKDActivity inquiry = Robolectric.buildActivity(ADDXWKDActivity.class, new Intent().putExtra("uid", me.getUid())).setup().get();
		WebView page = (WebView) inquiry.findViewById(R.id.webview_act_webview);
		View suggest = inquiry.findViewById(R.id.image_title_suggest);
		// The form's URL is kept so later asserts can tell whether a tap navigated away or was
		// ignored.
		String form = shadowOf(page).getLastLoadedUrl();
		assertEquals(View.GONE, suggest.getVisibility());

		// An ordinary link of the form does nothing here.
		AppTestSupport.tapLink(server, page, "wenjuanKaidan.htm?uid");
		assertEquals(form, shadowOf(page).getLastLoadedUrl());
		// The returned value is compared with the WebView's last URL, so a match shows that the
		// answer link loaded in the same WebView.
		String answer = AppTestSupport.tapLink(server, page, "answer=2");
		assertEquals(answer, shadowOf(page).getLastLoadedUrl());
		assertTrue(server.page(answer).contains("运动量一般"));
		assertEquals(View.VISIBLE, suggest.getVisibility());

		suggest.performClick();
		Intent comment = shadowOf(inquiry).getNextStartedActivity();
		assertEquals(XWKDSuggestActivity.class.getName(), comment.getComponent().getClassName());
		// Pulls the digits after "wid=" out of the answer URL, e.g. "...?wid=57&answer=2" gives
		// "57". A URL without wid would come back whole and fail the next assert.
		String wid = answer.replaceAll(".*wid=(\\d+).*", "$1");
		assertEquals(wid, comment.getStringExtra("wid"));
		XWKDSuggestActivity suggestion = Robolectric.buildActivity(XWKDSuggestActivity.class, comment).setup().get();
		WebView commentPage = (WebView) suggestion.findViewById(R.id.webview_act_webview);
		assertTrue(server.page(shadowOf(commentPage).getLastLoadedUrl()).contains("针对“运动量一般”"));
		suggestion.findViewById(R.id.image_title_share).performClick();
		AppTestSupport.clickInDialog(R.id.layout_dialog_share_sms);
		assertTrue(new File(Constants.ImageCachePath + "screenshot.png").length() > 0);
		assertEquals(Intent.ACTION_SEND, shadowOf(suggestion).getNextStartedActivity().getAction());
		// With checkActivities(true), Robolectric refuses intents that no installed activity
		// handles, so the next SMS share must show the "no SMS app" toast instead of starting one.
		shadowOf(suggestion.getApplication()).checkActivities(true);
		suggestion.findViewById(R.id.image_title_share).performClick();
		AppTestSupport.clickInDialog(R.id.layout_dialog_share_sms);
		assertEquals("未找到短信应用", ShadowToast.getTextOfLatestToast());
		shadowOf(suggestion.getApplication()).checkActivities(false);
		suggestion.findViewById(R.id.image_title_share).performClick();
		AppTestSupport.clickInDialog(R.id.layout_dialog_share_friends);
		String noWechat = suggestion.getString(R.string.ssdk_wechat_client_inavailable);
		// The WeChat toast is awaited with waitFor rather than read at once, so it may appear
		// after the click returns.
		AppTestSupport.waitFor(() -> noWechat.equals(ShadowToast.getTextOfLatestToast()));

		AppTestSupport.tapLink(server, page, "gowendaKaidanHistory");
		assertTrue(inquiry.isFinishing());
	}
}
