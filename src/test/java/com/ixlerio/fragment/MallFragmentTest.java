package com.ixlerio.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void theShopPagesAsItScrollsAndItsRowsCallAndBuy() throws Exception {
		AppTestSupport.signIn(server, "13600000801", "gouwu");
		MainActivity main = AppTestSupport.openMain();
		main.findViewById(R.id.layout_menu_buy).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		final LoadMoreListView list = (LoadMoreListView) main.findViewById(R.id.listview_frg_mall);
		// Rows come 10 to a page: the first page gives 10, and each drag asks for the next. The
		// third page brings only 3, for 23 in all.
		AppTestSupport.waitFor(() -> rows(list) == 10);
		AppTestSupport.scrollToEnd(list);
		AppTestSupport.waitFor(() -> rows(list) == 20);
		AppTestSupport.scrollToEnd(list);
		AppTestSupport.waitFor(() -> rows(list) == 23);
		TextView footer = (TextView) main.findViewById(R.id.footview_text);
		assertEquals("没有更多数据了", footer.getText().toString());
		// Once the footer shows the end text, another drag must send no request. The server's log
		// count of listProduct calls is taken before the drag and again after a short sleep that
		// gives a stray request time to arrive.
		int requests = server.count("/listProduct.htm");
		AppTestSupport.scrollToEnd(list);
		Thread.sleep(300);
		assertEquals(requests, server.count("/listProduct.htm"));

		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.linear_cell_goods_pre).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008000001", call.getDataString());
		row.findViewById(R.id.linear_cell_goods_after).performClick();
		assertEquals("tel:4008000002", shadowOf(main).getNextStartedActivity().getDataString());
		row.findViewById(R.id.text_cell_goods_buy).performClick();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("https://item.taobao.com/item.htm?id=5200", buy.getDataString());

		// With the shopping app's package installed, the same buy tap opens its own scheme instead
		// of the web address.
		PackageInfo taobao = new PackageInfo();
		taobao.packageName = "com.taobao.taobao";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(taobao);
		row.findViewById(R.id.text_cell_goods_buy).performClick();
		assertEquals("taobao://item.taobao.com/item.htm?id=5200", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/**
	 * The adapter's count includes the footer view, so it is taken off to count product rows.
	 */
	private static int rows(LoadMoreListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}
}
