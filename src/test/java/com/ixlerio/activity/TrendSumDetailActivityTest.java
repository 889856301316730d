/*
 * Checks that TrendSumDetailActivity sorts the ticked records by measure time before summing them.
 * The rows, the start and end times, the day count and each metric change all run from the
 * earliest record to the latest. One button toggles the chart panel, which shows a single line for
 * whichever metric button was tapped last. The share dialog is exercised three ways: a screenshot
 * with a send intent, no SMS app, and no WeChat client. The static record helper also builds the
 * uploads in TTrendSumListActivityTest.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrendSumDetailActivityTest {

	/**
	 * One day in milliseconds, used to place records whole days apart.
	 */
	private static final long DAY = 86400000L;
	private static final long START = 1700000000000L;

	@Test
	public void theTrendSumsUpTheTickedRecordsInTimeOrderAndChartsEachMetric() throws Exception {
		UserInfo user = new UserInfo();
		user.setNick("qushitu");
		((MainApplication) RuntimeEnvironment.getApplication()).setUserInfo(user);
		ArrayList<MeasureData> ticked = new ArrayList<MeasureData>();
		// The records go into the intent out of time order, so the row and time assertions below
		// pass only if the activity sorts them.
		ticked.add(record(START + 10 * DAY + 5000, 68f, 24f, 5f, 50f));
		ticked.add(record(START, 70f, 25f, 6f, 50f));
		ticked.add(record(START + 4 * DAY, 69.5f, 24.6f, 6f, 50.2f));
		TrendSumDetailActivity detail = Robolectric.buildActivity(TrendSumDetailActivity.class,
				new Intent().putExtra("selectDatas", ticked)).setup().get();

		assertEquals("qushitu", text(detail, R.id.text_title));
		ListView rows = (ListView) detail.findViewById(R.id.listview_sumdetail);
		assertEquals(START, ((MeasureData) rows.getAdapter().getItem(0)).getMeasureTime());
		assertEquals(START + 10 * DAY + 5000, ((MeasureData) rows.getAdapter().getItem(2)).getMeasureTime());
		SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals(minutes.format(new Date(START)), text(detail, R.id.text_act_sumdetail_start));
		assertEquals(minutes.format(new Date(START + 10 * DAY + 5000)), text(detail, R.id.text_act_sumdetail_end));
		// The span is 10 days plus 5 seconds and shows as 10 days, so part of a day is not
		// counted.
		assertEquals("测量历时10天", text(detail, R.id.text_act_trendsumdetail_day));
		// Each change is latest minus earliest: weight 68 - 70 = -2.0, fat 24 - 25 = -1.0, vat 5 -
		// 6 = -1.0 and lbm 50 - 50 = 0.0.
		assertEquals("-2.0", text(detail, R.id.text_act_trendsumdetail_downweight));
		assertEquals("-1.0", text(detail, R.id.text_act_trendsumdetail_downfat));
		assertEquals("-1.0", text(detail, R.id.text_act_trendsumdetail_downvat));
		assertEquals("0.0", text(detail, R.id.text_act_trendsumdetail_downmusle));
		// fat 68 * 24% - 70 * 25% = -1.18 kg; muscle rate 50/68 - 50/70 = +2.10 points
		assertEquals("脂肪变化-1.18公斤,肌肉率变化+2.10%", text(detail, R.id.text_act_sumdetail_change));

		View chart = detail.findViewById(R.id.layout_act_sumdetail_chart);
		assertEquals(View.GONE, chart.getVisibility());
		detail.findViewById(R.id.image_act_trendsumdetail_chat).performClick();
		assertEquals(View.VISIBLE, chart.getVisibility());
		LineChartView lines = (LineChartView) detail.findViewById(R.id.chart_act_sumdetail);
		// These arrays line up by index with the buttons: fat, vat, muscle, then weight.
		int[] buttons = { R.id.rellayout_trend_fat, R.id.rellayout_trend_vat, R.id.rellayout_trend_musle, R.id.rellayout_trend_weight };
		String[] colours = { "#f86c28", "#ea68a2", "#e22836", "#49c5f1" };
		float[][] ranges = { { 6, 60 }, { 1, 9 }, { 10, 180 }, { 20, 180 } };
		// The first points are the earliest record's values, so the chart also follows time order;
		// the right edge of 3 equals the record count.
		float[] firsts = { 25f, 6f, 50f, 70f };
		for (int i = 0; i < buttons.length; i++) {
			detail.findViewById(buttons[i]).performClick();
			Line line = lines.getLineChartData().getLines().get(0);
			assertEquals(1, lines.getLineChartData().getLines().size());
			assertEquals(Color.parseColor(colours[i]), line.getColor());
			assertEquals(3, line.getValues().size());
			assertEquals(firsts[i], line.getValues().get(0).getY(), 0.001f);
			Viewport range = lines.getMaximumViewport();
			assertEquals(ranges[i][0], range.bottom, 0.001f);
			assertEquals(ranges[i][1], range.top, 0.001f);
			assertEquals(3f, range.right, 0.001f);
			// The tapped metric button takes the selected background.
			assertEquals(R.drawable.tenddetail_back, shadowOf(detail.findViewById(buttons[i]).getBackground()).getCreatedFromResId());
		}
		detail.findViewById(R.id.image_act_trendsumdetail_chat).performClick();
		assertEquals(View.GONE, chart.getVisibility());

		detail.findViewById(R.id.image_act_trendsumdetail_share).performClick();
		AppTestSupport.clickInDialog(R.id.layout_dialog_share_sms);
		// The SMS choice writes screenshot.png into the image cache and then starts an ACTION_SEND
		// intent.
		assertTrue(new File(Constants.ImageCachePath + "screenshot.png").length() > 0);
		assertEquals(Intent.ACTION_SEND, shadowOf(detail).getNextStartedActivity().getAction());
		// With checkActivities(true), Robolectric makes startActivity throw when no activity
		// resolves the intent, so the same SMS choice now ends in the toast checked below.
		shadowOf(detail.getApplication()).checkActivities(true);
		detail.findViewById(R.id.image_act_trendsumdetail_share).performClick();
		AppTestSupport.clickInDialog(R.id.layout_dialog_share_sms);
		assertEquals("未找到短信应用", ShadowToast.getTextOfLatestToast());
		// Checking is turned off again before the WeChat choice.
		shadowOf(detail.getApplication()).checkActivities(false);
		detail.findViewById(R.id.image_act_trendsumdetail_share).performClick();
		AppTestSupport.clickInDialog(R.id.layout_dialog_share_wechat);
		String noWechat = detail.getString(R.string.ssdk_wechat_client_inavailable);
		// The expected message is read from the app's string resources, and the toast is waited
		// for rather than checked at once.
		AppTestSupport.waitFor(() -> noWechat.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Builds a record for uid "1" with the given time, weight, fat, vat and lbm; every other field
	 * keeps the MeasureData default.
	 */
	static MeasureData record(long time, float weight, float fat, float vat, float lbm) {
		MeasureData data = new MeasureData();
		data.setUid("1");
		data.setMeasureTime(time);
		data.setW(weight);
		data.setFat(fat);
		data.setVat(vat);
		data.setLbm(lbm);
		return data;
	}

	private static String text(TrendSumDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
