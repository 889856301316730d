/*
 * Checks the home page's day strip, indicator tiles, calendar pick and share menu against records
 * written straight into the database. record() builds a reading with fixed values beside weight
 * and BMI, and at() places it at a whole hour a number of days from today. day() turns a time or a
 * strip item into month/day text, so strip cells are compared by day alone. Each test signs in a
 * new phone number on a reset database and a fresh server before opening the main screen.
 */
package com.ixlerio.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.Constants;
import com.ixlerio.StandInServer;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.activity.TrendSumListActivity;
import com.ixlerio.activity.ZBBMIActivity;
import com.ixlerio.activity.ZBBODYAGEActivity;
import com.ixlerio.activity.ZBFatActivity;
import com.ixlerio.activity.ZBKCALActivity;
import com.ixlerio.activity.ZBLBMActivity;
import com.ixlerio.activity.ZBSMRActivity;
import com.ixlerio.activity.ZBSUMActivity;
import com.ixlerio.activity.ZBVatActivity;
import com.ixlerio.activity.ZBWaterActivity;
import com.ixlerio.activity.ZBWeightActivity;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.calender.CalendarViewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theDayStripShowsEachDaysRecordsAndTheArrowsStepThroughThem() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13500000901", "riqi");
		DBProvider db = DBProvider.getinstance(app);
		// Three readings: today at 20:00 and 08:00, and two days ago at 07:00.
		db.addMeasureData(record(user.getUid(), at(0, 20), 70.2f, 22.1f));
		db.addMeasureData(record(user.getUid(), at(0, 8), 70.8f, 22.4f));
		db.addMeasureData(record(user.getUid(), at(-2, 7), 71.5f, 22.9f));
		MainActivity main = AppTestSupport.openMain();
		GridView strip = (GridView) main.findViewById(R.id.grid_frg_main);
		// The strip holds five days with the selected day in cell 2, so cell 0 is two days
		// earlier.
		assertEquals(5, strip.getAdapter().getCount());
		assertEquals(day(at(0, 12)), day(strip.getAdapter().getItem(2)));
		assertEquals(day(at(-2, 12)), day(strip.getAdapter().getItem(0)));

		// Today opens on its latest reading. The left arrow steps to the earlier one and the right
		// arrow steps back, and each arrow is hidden at its end.
		assertEquals("20:00", text(main, R.id.text_frg_main_time));
		assertEquals("70.2", text(main, R.id.tv_frg_main_weight));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_frg_main_time_left).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.img_frg_main_time_right).getVisibility());
		main.findViewById(R.id.img_frg_main_time_left).performClick();
		assertEquals("08:00", text(main, R.id.text_frg_main_time));
		assertEquals("70.8", text(main, R.id.tv_frg_main_weight));
		assertEquals(View.GONE, main.findViewById(R.id.img_frg_main_time_left).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_frg_main_time_right).getVisibility());
		main.findViewById(R.id.img_frg_main_time_right).performClick();
		assertEquals("20:00", text(main, R.id.text_frg_main_time));

		// Picking cell 0 recentres the strip on two days ago and shows its 07:00 reading.
		strip.performItemClick(null, 0, 0);
		assertEquals(day(at(-2, 12)), day(strip.getAdapter().getItem(2)));
		assertEquals("71.5", text(main, R.id.tv_frg_main_weight));
		assertEquals("07:00", text(main, R.id.text_frg_main_time));
		// Cell 3 is the day after the centre, one day ago, which has no reading. The toast, a 0.0
		// weight, an N/A tag and a hidden time must follow, and the fat tile then opens nothing.
		strip.performItemClick(null, 3, 3);
		assertEquals(day(at(-1, 12)), day(strip.getAdapter().getItem(2)));
		assertEquals("当前日期没有测量数据！", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0", text(main, R.id.tv_frg_main_weight));
		assertEquals("N/A", text(main, R.id.tag_frg_main_weight));
		assertEquals(View.GONE, main.findViewById(R.id.text_frg_main_time).getVisibility());
		main.findViewById(R.id.layout_frg_main_fat).performClick();
		assertEquals("当前日期无数据", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void eachTileOpensItsIndicatorScreenWithTheRecord() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13500000911", "zhibiao");
		DBProvider.getinstance(app).addMeasureData(record(user.getUid(), at(0, 9), 68.4f, 21.7f));
		MainActivity main = AppTestSupport.openMain();
		// tiles and screens are parallel arrays: tile i must open screens[i] with the reading as
		// the "data" extra.
		int[] tiles = { R.id.layout_frg_main_weight, R.id.layout_frg_main_tbw, R.id.layout_frg_main_smr,
				R.id.img_frg_main_sum, R.id.layout_frg_main_fat, R.id.layout_frg_main_vat, R.id.layout_frg_main_lbm,
				R.id.layout_frg_main_bmi, R.id.layout_frg_main_bodyage, R.id.layout_frg_main_kcal };
		Class<?>[] screens = { ZBWeightActivity.class, ZBWaterActivity.class, ZBSMRActivity.class, ZBSUMActivity.class,
				ZBFatActivity.class, ZBVatActivity.class, ZBLBMActivity.class, ZBBMIActivity.class,
				ZBBODYAGEActivity.class, ZBKCALActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(68.4f, ((MeasureData) intent.getSerializableExtra("data")).getW(), 0.001f);
			// Each screen is built from the started intent, and its back button must finish it.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			screen.findViewById(R.id.image_title_back).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void aDayPickedInTheCalendarIsShownWithItsNeighbours() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13500000921", "rili");
		Calendar first = Calendar.getInstance();
		// The reading falls on the first of this month at 10:30.
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 10);
		first.set(Calendar.MINUTE, 30);
		DBProvider.getinstance(app).addMeasureData(record(user.getUid(), first.getTimeInMillis(), 66.6f, 20.5f));
		MainActivity main = AppTestSupport.openMain();
		main.findViewById(R.id.image_frg_main_calendar).performClick();
		ShadowActivity.IntentForResult forDay = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CalendarViewDialog.class.getName(), forDay.intent.getComponent().getClassName());
		// The calendar is started for a result, with isafter false.
		assertFalse(forDay.intent.getBooleanExtra("isafter", true));

		CalendarViewDialog calendar = Robolectric.buildActivity(CalendarViewDialog.class, forDay.intent).setup().get();
		GridView month = (GridView) calendar.findViewById(R.id.calendar_main);
		// The first cell that holds an item is taken as the first of the month; the cells before
		// it hold null.
		int firstCell = 0;
		while (month.getAdapter().getItem(firstCell) == null) {
			firstCell++;
		}
		month.performItemClick(null, firstCell, firstCell);
		assertTrue(calendar.isFinishing());
		// The picked day comes back with result code 90003, which is then handed to the main
		// screen together with the result intent.
		assertEquals(90003, shadowOf(calendar).getResultCode());
		shadowOf(main).receiveResult(forDay.intent, 90003, shadowOf(calendar).getResultIntent());

		GridView strip = (GridView) main.findViewById(R.id.grid_frg_main);
		// The strip must centre on the picked day, with cell 0 two days before it.
		assertEquals(day(first.getTimeInMillis()), day(strip.getAdapter().getItem(2)));
		first.add(Calendar.DATE, -2);
		assertEquals(day(first.getTimeInMillis()), day(strip.getAdapter().getItem(0)));
		// The picked day shows its one reading, weight and time.
		assertEquals("66.6", text(main, R.id.tv_frg_main_weight));
		assertEquals("10:30", text(main, R.id.text_frg_main_time));
	}

	@Test
	public void theShareItemsSendAScreenshotOrOpenTheTrendList() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13500000931", "fenxiang");
		DBProvider.getinstance(app).addMeasureData(record(user.getUid(), at(0, 9), 68.4f, 21.7f));
		MainActivity main = AppTestSupport.openMain();
		// The file the SMS item must write the screenshot into and attach.
		File screenshot = new File(Constants.ImageCachePath + "screenshot.png");

		main.findViewById(R.id.image_frg_main_share).performClick();
		AppTestSupport.clickInDialog(R.id.layout_dialog_share_sms);
		assertTrue(screenshot.length() > 0);
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.android.mms.ui.ComposeMessageActivity", send.getComponent().getClassName());
		// The stream extra must be the file: URI of that screenshot.
		assertEquals("file://" + Constants.ImageCachePath + "screenshot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		// A phone without that messaging app says so.
		shadowOf(app).checkActivities(true);
		main.findViewById(R.id.image_frg_main_share).performClick();
		AppTestSupport.clickInDialog(R.id.layout_dialog_share_sms);
		assertEquals("未找到短信应用", ShadowToast.getTextOfLatestToast());
		// Resolution checks are turned off again, so later starts are recorded without needing a
		// matching activity.
		shadowOf(app).checkActivities(false);

		String noWechat = app.getString(R.string.ssdk_wechat_client_inavailable);
		// Both share items in the loop must end in the client-unavailable toast and a closed share
		// dialog.
		for (int item : new int[] { R.id.layout_dialog_share_wechat, R.id.layout_dialog_share_friends }) {
			// Reset first, so the wait cannot pass on the previous item's toast.
			ShadowToast.reset();
			main.findViewById(R.id.image_frg_main_share).performClick();
			AppTestSupport.clickInDialog(item);
			AppTestSupport.waitFor(() -> noWechat.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}

		main.findViewById(R.id.image_frg_main_share).performClick();
		AppTestSupport.clickInDialog(R.id.text_dialog_share_trend);
		assertEquals(TrendSumListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A reading of weight and BMI, with the other values a scale gives. */
	public static MeasureData record(String uid, long time, float weight, float bmi) {
		MeasureData data = new MeasureData();
		data.setUid(uid);
		data.setMeasureTime(time);
		data.setW(weight);
		data.setBmi(bmi);
		// Fixed values for the rest; the tests vary only uid, time, weight and BMI.
		data.setFat(18.5f);
		data.setTbw(55.1f);
		data.setLbm(52.3f);
		data.setVat(4f);
		data.setSmr(36.2f);
		data.setKcal(1520);
		data.setBodyAge(30);
		return data;
	}

	/** The time at hour o'clock, days from today. */
	static long at(int days, int hour) {
		Calendar calendar = Calendar.getInstance();
		// The day is moved first, then the clock is set to the hour sharp: at(-2, 7) is two days
		// ago at 07:00:00.000.
		calendar.add(Calendar.DATE, days);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** The strip cell's day of a time, as month and day. */
	private static String day(long time) {
		Date date = new Date(time);
		// getMonth() counts from 0, hence the + 1; the year is left out, so only month and day are
		// compared.
		return (date.getMonth() + 1) + "/" + date.getDate();
	}

	private static String day(Object date) {
		// Strip items are Dates, compared here through the same month/day text.
		return day(((Date) date).getTime());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
