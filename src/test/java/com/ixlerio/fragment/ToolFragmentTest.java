/*
 * Checks the tools page for a signed-in user. The online count it shows must match the server's
 * onlineCount, and its sixth tool must open the inquiry screen for that user's uid.
 */
package com.ixlerio.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.activity.ADDXWKDActivity;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {

	@Test
	public void theToolsPageShowsWhoIsOnlineAndItsSixthToolOpensAnInquiry() throws Exception {
		AppTestSupport.resetDatabase();
		StandInServer server = StandInServer.start();
		UserInfo me = AppTestSupport.signIn(server, "13300001701", "gongju1701");
		MainActivity main = AppTestSupport.openMain();
		ToolFragment tools = (ToolFragment) AppTestSupport.menu(main, R.id.layout_menu_tools);
		final TextView count = (TextView) tools.getView().findViewById(R.id.text_frg_tool_count);
		// The count arrives from the server, so it is parsed only once the suffix shows, e.g.
		// "3人在线" gives 3.
		AppTestSupport.waitFor(() -> count.getText().toString().endsWith("人在线"));
		int online = Integer.parseInt(count.getText().toString().replace("人在线", ""));
		assertTrue(count.getText().toString(), online >= 1);
		// The server's reply is fetched directly and must hold the same number the page shows.
		assertTrue(server.get("vtoolMain.htm").contains("\"onlineCount\":" + online));

		tools.getView().findViewById(R.id.linear_frg_tool_6).performClick();
		Intent inquiry = shadowOf(main).getNextStartedActivity();
		assertEquals(ADDXWKDActivity.class.getName(), inquiry.getComponent().getClassName());
		// The screen is handed the signed-in user's uid as an extra.
		assertEquals(me.getUid(), inquiry.getStringExtra("uid"));
	}
}
