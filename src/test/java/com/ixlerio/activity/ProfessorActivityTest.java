/*
 * Checks the expert screen and the service list it opens, against data from the server
 * StandInServer starts. The test signs in, waits for the expert strip to fill, compares the first
 * expert's details and pie chart, selects the second expert and waits for its details to replace
 * the first's, then returns to the first and follows its buy button. The service list is then
 * checked to load a first page of ten rows and two more on scrolling.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.HorizontalListView;
import com.ixlerio.view.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.view.PieChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfessorActivityTest {

	@Test
	public void theExpertsShowOneByOneAndBuyOpensTheirServicesPageByPage() throws Exception {
		AppTestSupport.resetDatabase();
		StandInServer server = StandInServer.start();
		AppTestSupport.signIn(server, "13300002301", "zhuanjia2301");
		final ProfessorActivity experts = Robolectric.buildActivity(ProfessorActivity.class).setup().get();
		final HorizontalListView strip = (HorizontalListView) experts.findViewById(R.id.hlistview_act_professor);
		// Experts load asynchronously; three are expected, and the loading overlay is hidden once
		// they are shown.
		AppTestSupport.waitFor(() -> strip.getAdapter().getCount() == 3);
		assertEquals(View.GONE, experts.findViewById(R.id.rel_act_professor_loading).getVisibility());
		assertEquals("王营养", text(experts, R.id.text_act_professor_name));
		assertEquals("服务过128人", text(experts, R.id.text_act_professor_buynum));
		assertEquals("吃对了，瘦下来才不反弹", text(experts, R.id.text_act_professor_sign));
		assertEquals("王营养  注册营养师", text(experts, R.id.text_act_professor_sub));
		assertEquals(3, ((HorizontalListView) experts.findViewById(R.id.hlistview_act_buyer)).getAdapter().getCount());
		assertEquals(3, ((HorizontalListView) experts.findViewById(R.id.hlistview_act_pic)).getAdapter().getCount());
		PieChartData pie = ((PieChartView) experts.findViewById(R.id.chart_act_professor)).getPieChartData();
		// Both slices and the centre text come from the first expert: 35 and 65, with 35 shown as
		// "35.0%".
		assertEquals(35f, pie.getValues().get(0).getValue(), 0.001f);
		assertEquals(65f, pie.getValues().get(1).getValue(), 0.001f);
		assertEquals("35.0%", pie.getCenterText1());

		// Position and id 1 select the second expert; the overlay shows while its details load.
		strip.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, experts.findViewById(R.id.rel_act_professor_loading).getVisibility());
		AppTestSupport.waitFor(() -> "李教练  健身教练".equals(text(experts, R.id.text_act_professor_sub)));
		assertEquals(View.GONE, experts.findViewById(R.id.rel_act_professor_loading).getVisibility());
		// The second expert has four pictures, against three for the first.
		assertEquals(4, ((HorizontalListView) experts.findViewById(R.id.hlistview_act_pic)).getAdapter().getCount());

		// Going back to position 0 shows the first expert's name again without a wait.
		strip.performItemClick(null, 0, 0);
		assertEquals("王营养", text(experts, R.id.text_act_professor_name));
		experts.findViewById(R.id.linear_act_professor_buy).performClick();
		Intent services = shadowOf(experts).getNextStartedActivity();
		assertEquals(ServicerListActivity.class.getName(), services.getComponent().getClassName());
		// The buy button passes the selected expert's id as "eid"; the default -1 would show it
		// missing.
		assertEquals(1, services.getIntExtra("eid", -1));
		ServicerListActivity list = Robolectric.buildActivity(ServicerListActivity.class, services).setup().get();
		final LoadMoreListView rows = (LoadMoreListView) list.findViewById(R.id.listview_frg_mall);
		// Rows are counted with the helper from TrendSumListActivityTest: 10 on the first page, 12
		// after scrolling to the end, and the footer then shows its no-more-data text.
		AppTestSupport.waitFor(() -> TrendSumListActivityTest.count(rows) == 10);
		AppTestSupport.scrollToEnd(rows);
		AppTestSupport.waitFor(() -> TrendSumListActivityTest.count(rows) == 12);
		assertEquals("没有更多数据了", text(list, R.id.footview_text));
	}

	/**
	 * Reads the text of the TextView with the given id.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
