/*
 * Drives TrendSumListActivity over records stored in the local database for the signed-in user.
 * The first test scrolls through every page, then checks that one tick is refused and that two
 * ticks open the trend detail. The second runs edit mode's delete and delete-all and checks the
 * list, the database and the test server, which holds only the records marked synced. The count
 * and tick helpers are package-visible, and TTrendSumListActivityTest reuses them.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.fragment.MainFragmentTest;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrendSumListActivityTest {

	/**
	 * Base measure time; stored records sit whole hours after it.
	 */
	private static final long BASE = 1700000000000L;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void theListPagesAsItScrollsAndTwoTickedRowsOpenTheTrend() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13500001001", "qushi");
		// Stores 25 local records, none of them synced.
		store(user, 25, 0);
		TrendSumListActivity list = Robolectric.buildActivity(TrendSumListActivity.class).setup().get();
		LoadMoreListView rows = (LoadMoreListView) list.findViewById(R.id.listview_act_trendsumlist);
		// Unlike the server-backed list, this local first page is present right after setup: ten
		// rows, newest first, so row 0 is record 24.
		assertEquals(10, count(rows));
		assertEquals(BASE + 24 * 3600000L, ((MeasureData) rows.getAdapter().getItem(0)).getMeasureTime());
		// Each scroll loads up to ten more: 10 to 20, then the last 5 bring it to 25, and a third
		// scroll adds nothing.
		for (int expected : new int[] { 20, 25, 25 }) {
			AppTestSupport.scrollToEnd(rows);
			// Half a second of main-looper time lets the page load finish before the rows are
			// counted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(expected, count(rows));
		}
		assertEquals("没有更多数据了", ((TextView) list.findViewById(R.id.footview_text)).getText().toString());

		tick(rows, 3);
		list.findViewById(R.id.image_act_trendsumlist_chat).performClick();
		// A single ticked row is refused with a toast; a second tick is needed to chart.
		assertEquals("至少两条数据", ShadowToast.getTextOfLatestToast());
		tick(rows, 7);
		list.findViewById(R.id.image_act_trendsumlist_chat).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(TrendSumDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((List<?>) detail.getSerializableExtra("selectDatas")).size());
	}

	@Test
	public void tickedRowsAndThenTheLoadedOnesAreDeletedHereAndOnTheServer() throws Exception {
		UserInfo user = AppTestSupport.signIn(server, "13500001011", "shanchu");
		// Stores 12 records with the newest three synced; store returns those three newest first,
		// and they are uploaded so the server holds them too.
		MeasureData[] synced = store(user, 12, 3);
		server.upload(user.getUid(), synced);
		final TrendSumListActivity list = Robolectric.buildActivity(TrendSumListActivity.class).setup().get();
		LoadMoreListView rows = (LoadMoreListView) list.findViewById(R.id.listview_act_trendsumlist);
		View deleteBar = list.findViewById(R.id.layout_act_trendsumlist_delet);
		TextView edit = (TextView) list.findViewById(R.id.text_act_sumlist_edit);

		// Delete with nothing ticked only shows a toast.
		list.findViewById(R.id.text_act_sumlsit_del).performClick();
		assertEquals("您还未选择数据", ShadowToast.getTextOfLatestToast());
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, deleteBar.getVisibility());
		tick(rows, 0);
		tick(rows, 1);
		tick(rows, 5);
		// Rows 0, 1 and 5 hold records 11, 10 and 6, and the label counts the three ticks.
		assertEquals("删除（3)", ((TextView) list.findViewById(R.id.text_act_sumlsit_del)).getText().toString());
		list.findViewById(R.id.text_act_sumlsit_del).performClick();
		assertEquals("是否删除3条记录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		// The server's delete count is read before confirming so that the wait below detects the
		// new request.
		int deletes = server.count("/delData.htm");
		AppTestSupport.clickInDialog(R.id.positiveButton);
		// Three of the ten loaded rows go, leaving 7 on screen and 12 - 3 = 9 in the database; the
		// list is not refilled to ten.
		assertEquals(7, count(rows));
		assertEquals(9, stored(user));
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, deleteBar.getVisibility());
		AppTestSupport.waitFor(() -> server.count("/delData.htm") > deletes);
		String left = server.get("getDataByUid.htm?uid=" + user.getUid() + "&stamp=");
		// Rows 0 and 1 were synced[0] and synced[1], so both leave the server; synced[2] is record
		// 9, which was not ticked and stays.
		assertFalse(left.contains("\"measureTime\":" + synced[0].getMeasureTime()));
		assertFalse(left.contains("\"measureTime\":" + synced[1].getMeasureTime()));
		assertTrue(left.contains("\"measureTime\":" + synced[2].getMeasureTime()));

		// "Delete all" takes the loaded rows; the older ones come back into the list.
		edit.performClick();
		tick(rows, 5);
		// Delete all removes the 7 loaded rows whatever is ticked, so records 0 and 1 remain and
		// row 0 becomes BASE plus one hour; synced[2] was loaded, so the server ends up with no
		// records.
		list.findViewById(R.id.text_act_sumlsit_alldel).performClick();
		AppTestSupport.clickInDialog(R.id.positiveButton);
		assertEquals(2, stored(user));
		assertEquals(2, count(rows));
		assertEquals(BASE + 3600000L, ((MeasureData) rows.getAdapter().getItem(0)).getMeasureTime());
		AppTestSupport.waitFor(() -> !server.get("getDataByUid.htm?uid=" + user.getUid() + "&stamp=").contains("measureTime"));
		// No tick outlives the rows it was on.
		list.findViewById(R.id.text_act_sumlsit_del).performClick();
		assertEquals("您还未选择数据", ShadowToast.getTextOfLatestToast());

		// With the last rows deleted, paging on finds nothing more.
		edit.performClick();
		tick(rows, 0);
		tick(rows, 1);
		list.findViewById(R.id.text_act_sumlsit_del).performClick();
		AppTestSupport.clickInDialog(R.id.positiveButton);
		assertEquals(0, count(rows));
		// Runs the pending main-looper tasks so the deletion settles before the scroll.
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.scrollToEnd(rows);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("没有更多数据了", ((TextView) list.findViewById(R.id.footview_text)).getText().toString());
	}

	/** count records of user, an hour apart from BASE, the newest synced ones of them marked synced. */
	private static MeasureData[] store(UserInfo user, int count, int synced) {
		// Slot count - 1 - i puts the newest synced record first; with count 12 and synced 3,
		// records 11, 10 and 9 land in slots 0, 1 and 2.
		MeasureData[] newest = new MeasureData[synced];
		for (int i = 0; i < count; i++) {
			// Weight drops a tenth per record, from 70 for record 0; fat stays at 22.
			MeasureData data = MainFragmentTest.record(user.getUid(), BASE + i * 3600000L, 70f - i / 10f, 22f);
			data.setIssync(i >= count - synced);
			if (data.isIssync()) {
				newest[count - 1 - i] = data;
			}
			DBProvider.getinstance(RuntimeEnvironment.getApplication()).addMeasureData(data);
		}
		return newest;
	}

	private static int stored(UserInfo user) {
		// Reads one page of up to 100 records older than Long.MAX_VALUE, which covers every record
		// these tests store.
		return DBProvider.getinstance(RuntimeEnvironment.getApplication()).getPageData(Long.MAX_VALUE, user.getUid(), 100).size();
	}

	static int count(LoadMoreListView rows) {
		// The adapter's count includes the footer views, so they are subtracted to leave only data
		// rows.
		return rows.getAdapter().getCount() - rows.getFooterViewsCount();
	}

	/** Taps the check box of the row at position. */
	static void tick(LoadMoreListView rows, int position) {
		rows.setSelection(position);
		// A short idle lets the list lay out after setSelection, because child views exist only
		// for visible rows and are indexed from the first visible position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		((CheckBox) row.findViewById(R.id.cb_cell_sumlist)).performClick();
	}
}
