/*
 * Checks that the summary and BMI screens pick the same body figure for a given sex, BMI and fat
 * reading. Each case sets the signed-in user's sex on the application and sends a MeasureData as
 * the "data" extra. The summary figure is then checked by its drawable's resource id and the BMI
 * figure by the colour of its centre pixel. A NaN BMI must leave the summary figure empty.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.MainApplication;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The body figure of the summary and BMI screens, picked by BMI level and fat level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZBSUMActivityTest {

	/** The colour of each figure's placeholder picture, figure 1 to 5. */
	private static final int[] FIGURE_COLOURS = { 0x81d4fa, 0xa5d6a7, 0xffe082, 0xffab91, 0xce93d8 };
	/**
	 * Drawable ids are indexed by figure number minus one, in step with FIGURE_COLOURS, so case {
	 * 1, 17f, 9f, 3 } expects zb_figure3 and the third colour.
	 */
	private static final int[] FIGURES = { R.drawable.zb_figure1, R.drawable.zb_figure2, R.drawable.zb_figure3,
			R.drawable.zb_figure4, R.drawable.zb_figure5 };

	@Test
	public void bothScreensPickTheFigureFromTheBmiAndFatLevels() throws Exception {
		// sex, bmi, fat, figure
		Object[][] cases = { { 1, 17f, 9f, 3 }, { 1, 17f, 18f, 1 }, { 0, 22f, 20f, 4 }, { 0, 22f, 25f, 1 },
				{ 1, 27f, 15f, 5 }, { 1, 27f, 20f, 2 }, { 0, 31f, 16f, 5 }, { 0, 31f, 24f, 2 } };
		for (Object[] c : cases) {
			UserInfo user = new UserInfo();
			user.setSex((Integer) c[0]);
			((MainApplication) RuntimeEnvironment.getApplication()).setUserInfo(user);
			MeasureData data = new MeasureData();
			data.setBmi((Float) c[1]);
			data.setFat((Float) c[2]);
			Intent intent = new Intent().putExtra("data", data);
			int figure = (Integer) c[3];

			ZBSUMActivity sum = Robolectric.buildActivity(ZBSUMActivity.class, intent).setup().get();
			ImageView sumFigure = (ImageView) sum.findViewById(R.id.img_act_zbsum);
			// The message names the failing case as bmi/fat, for example "17.0/9.0".
			assertEquals(c[1] + "/" + c[2], FIGURES[figure - 1], shadowOf(sumFigure.getDrawable()).getCreatedFromResId());

			ZBBMIActivity bmi = Robolectric.buildActivity(ZBBMIActivity.class, intent).setup().get();
			final ImageView bmiFigure = (ImageView) bmi.findViewById(R.id.img_act_bmi2);
			// The BMI screen's figure is read only once its drawable is a BitmapDrawable, whose
			// pixels the native graphics mode renders.
			AppTestSupport.waitFor(() -> bmiFigure.getDrawable() instanceof BitmapDrawable);
			Bitmap shown = ((BitmapDrawable) bmiFigure.getDrawable()).getBitmap();
			// Masking with 0xffffff drops the alpha byte, so only the RGB value is compared with
			// the placeholder colour.
			assertEquals(c[1] + "/" + c[2], FIGURE_COLOURS[figure - 1], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xffffff);
		}

		MeasureData unread = new MeasureData();
		unread.setBmi(Float.NaN);
		ZBSUMActivity none = Robolectric.buildActivity(ZBSUMActivity.class, new Intent().putExtra("data", unread)).setup().get();
		assertNull(((ImageView) none.findViewById(R.id.img_act_zbsum)).getDrawable());
	}
}
