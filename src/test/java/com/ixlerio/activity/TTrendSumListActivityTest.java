/*
 * Checks the coach-side record list for one member. Records uploaded to the test server under the
 * member's uid show newest first, ten rows per page, and paging stops with the end-of-list footer
 * once all twelve are loaded. Two ticked rows then open TTrendSumDetailActivity through the chart
 * button, and the test builds that screen from the captured intent to check its title and totals.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TTrendSumListActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void aMembersRecordsComeFromTheServerPageByPageAndOpenTheirTrend() throws Exception {
		AppTestSupport.signIn(server, "13500001101", "jiaolian1101");
		// The registration reply is parsed from JSON into UserInfo only to get the member's uid,
		// because the member owns these records rather than the signed-in user.
		UserInfo member = new com.google.gson.Gson().fromJson(server.register("13500001102", "zuyuan1102", "pwd"), UserInfo.class);
		MeasureData[] records = new MeasureData[12];
		for (int i = 0; i < records.length; i++) {
			// Records are an hour apart with weights 60 to 71, so record 11 is both the newest and
			// the heaviest.
			records[i] = TrendSumDetailActivityTest.record(1700000000000L + i * 3600000L, 60f + i, 20f, 3f, 45f);
		}
		server.upload(member.getUid(), records);

		final TTrendSumListActivity list = Robolectric.buildActivity(TTrendSumListActivity.class,
				new Intent().putExtra("uid", member.getUid())).setup().get();
		final LoadMoreListView rows = (LoadMoreListView) list.findViewById(R.id.listview_act_trendsumlist);
		// These rows come from the server, so the first page is checked only after ten rows are
		// counted; the top row then holds weight 71, the newest record.
		AppTestSupport.waitFor(() -> TrendSumListActivityTest.count(rows) == 10);
		assertEquals(71f, ((MeasureData) rows.getAdapter().getItem(0)).getW(), 0.001f);
		AppTestSupport.scrollToEnd(rows);
		AppTestSupport.waitFor(() -> TrendSumListActivityTest.count(rows) == 12);
		assertEquals(60f, ((MeasureData) rows.getAdapter().getItem(11)).getW(), 0.001f);
		final TextView footer = (TextView) list.findViewById(R.id.footview_text);
		// A third scroll finds nothing left to load, and only the footer text shows that paging
		// has ended.
		AppTestSupport.scrollToEnd(rows);
		AppTestSupport.waitFor(() -> "没有更多数据了".equals(footer.getText().toString()));
		assertEquals(12, TrendSumListActivityTest.count(rows));

		// Rows 0 and 11 hold the newest and the oldest record, 11 hours apart, which the detail
		// shows as 0 days and a weight change of 71 - 60 = 11.0.
		TrendSumListActivityTest.tick(rows, 0);
		TrendSumListActivityTest.tick(rows, 11);
		list.findViewById(R.id.image_act_trendsumlist_chat).performClick();
		Intent trend = shadowOf(list).getNextStartedActivity();
		assertEquals(TTrendSumDetailActivity.class.getName(), trend.getComponent().getClassName());
		assertEquals(2, ((List<?>) trend.getSerializableExtra("selectDatas")).size());
		TTrendSumDetailActivity detail = Robolectric.buildActivity(TTrendSumDetailActivity.class, trend).setup().get();
		// The title is the member's nick, not the coach's.
		assertEquals("zuyuan1102", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
		assertEquals("测量历时0天", ((TextView) detail.findViewById(R.id.text_act_trendsumdetail_day)).getText().toString());
		assertEquals("11.0", ((TextView) detail.findViewById(R.id.text_act_trendsumdetail_downweight)).getText().toString());
	}
}
