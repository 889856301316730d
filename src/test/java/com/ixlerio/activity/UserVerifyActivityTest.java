/*
 * Checks the welcome screen. Its carousel advances by itself, with the dot row following the page.
 * The register link opens RegisterActivity, and the login link opens LoginActivity for a result. A
 * successful login's result, handed back by the test, makes the welcome screen start MainActivity
 * and finish.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.AutoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserVerifyActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	private static int dotResource(UserVerifyActivity activity, int dot) {
		// Returns the resource id that the dot image at the given index was created from.
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.lin_act_userverify_dot);
		return shadowOf(((ImageView) dots.getChildAt(dot)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theCarouselTurnsOnItsOwn() {
		UserVerifyActivity welcome = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
		AutoScrollViewPager pager = (AutoScrollViewPager) welcome.findViewById(R.id.viewpage_act_userverify);
		assertEquals(6, pager.getAdapter().getCount());
		// The pager starts at item 1 while dot 0 is selected, so item n matches dot n - 1 among
		// the 6 items.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.userverify_select, dotResource(welcome, 0));

		// 3.1 seconds of main-looper time brings exactly one turn, to item 2 and dot 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.userverify_select, dotResource(welcome, 1));
		assertEquals(R.drawable.userverify_nomal, dotResource(welcome, 0));
	}

	@Test
	public void aLoginFromTheWelcomeScreenOpensTheMainScreen() throws Exception {
		UserVerifyActivity welcome = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(welcome);
		welcome.findViewById(R.id.text_act_userverify_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		welcome.findViewById(R.id.text_act_userverify_login).performClick();
		ShadowActivity.IntentForResult forLogin = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
		// Request code 3 ties the login result back to this screen.
		assertEquals(3, forLogin.requestCode);

		server.register("13900000301", "welcome1", "pwd301");
		final LoginActivity login = AppTestSupport.login(forLogin.intent, "13900000301", "pwd301");
		AppTestSupport.waitFor(() -> login.isFinishing());
		// Robolectric does not route the result between activities by itself, so the login's
		// result code and intent are passed to the welcome screen by hand.
		shadow.receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		Intent main = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
