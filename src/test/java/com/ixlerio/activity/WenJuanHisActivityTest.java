/*
 * Walks the questionnaire history in WenJuanHisActivity. One link starts a new inquiry form. The
 * analysis and inquiry-analysis links open their detail screens with the wid taken from the tapped
 * link. The inquiry is answered on the test server between the form link and the analysis links,
 * and the inquiry detail's suggest button passes on the same wid.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WenJuanHisActivityTest {

	@Test
	public void theHistoryOpensEachAnalysisAndANewInquiry() throws Exception {
		AppTestSupport.resetDatabase();
		StandInServer server = StandInServer.start();
		UserInfo me = AppTestSupport.signIn(server, "13300002101", "lishi2101");
		// A program request with param=zengji comes first; the analysis page opened later is
		// expected to contain the matching term.
		server.get("fits_program.htm?os=android&uid=" + me.getUid() + "&param=zengji");
		ActivityController<WenJuanHisActivity> controller = Robolectric.buildActivity(WenJuanHisActivity.class,
				new Intent().putExtra("uid", me.getUid())).setup();
		WenJuanHisActivity history = controller.get();
		WebView page = (WebView) history.findViewById(R.id.webview_act_webview);

		AppTestSupport.tapLink(server, page, "action=wenjuanKaidan");
		Intent inquiry = shadowOf(history).getNextStartedActivity();
		assertEquals(ADDXWKDActivity.class.getName(), inquiry.getComponent().getClassName());
		String form = server.get("wenjuanKaidan.htm?uid=" + me.getUid());
		// The (?s) flag lets .* cross the form's lines, and the greedy prefix picks the last href
		// ending in answer=3; &amp; is unescaped before that answer is sent.
		String answer = form.replaceAll("(?s).*href=\"(http://api\\.webapp\\.example[^\"]*answer=3)\".*", "$1").replace("&amp;", "&");
		server.page(answer);
		// Pausing and resuming runs the history's lifecycle callbacks the way returning from the
		// form would.
		controller.pause().resume();

		String wenjuan = AppTestSupport.tapLink(server, page, "action=wenjuanAnalysis");
		Intent analysis = shadowOf(history).getNextStartedActivity();
		assertEquals(WenJuanDetailActivity.class.getName(), analysis.getComponent().getClassName());
		// Because .* is greedy, the wid is whatever follows the last "wid=" in the tapped URL; a
		// URL ending in &wid=17 gives 17.
		assertEquals(wenjuan.replaceAll(".*wid=", ""), analysis.getStringExtra("wid"));
		WenJuanDetailActivity detail = Robolectric.buildActivity(WenJuanDetailActivity.class, analysis).setup().get();
		WebView detailPage = (WebView) detail.findViewById(R.id.webview_act_webview);
		assertTrue(server.page(shadowOf(detailPage).getLastLoadedUrl()).contains("增肌"));

		String kaidan = AppTestSupport.tapLink(server, page, "action=wenjuanKaidanAnalysis");
		Intent order = shadowOf(history).getNextStartedActivity();
		assertEquals(XWKDDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(kaidan.replaceAll(".*wid=", ""), order.getStringExtra("wid"));
		XWKDDetailActivity orderDetail = Robolectric.buildActivity(XWKDDetailActivity.class, order).setup().get();
		WebView orderPage = (WebView) orderDetail.findViewById(R.id.webview_act_webview);
		assertTrue(server.page(shadowOf(orderPage).getLastLoadedUrl()).contains("运动量很多"));
		orderDetail.findViewById(R.id.image_title_suggest).performClick();
		Intent comment = shadowOf(orderDetail).getNextStartedActivity();
		assertEquals(XWKDSuggestActivity.class.getName(), comment.getComponent().getClassName());
		// The suggest screen gets the same wid as the inquiry detail it came from.
		assertEquals(order.getStringExtra("wid"), comment.getStringExtra("wid"));
	}
}
