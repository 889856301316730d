/*
 * Checks the tagging rules of the home tiles. Each IndicatorHelper method takes a reading,
 * sometimes with the user's sex and height. It writes the shown value into one TextView, and a
 * band word with its background drawable into another. Readings sit just either side of band
 * edges, and most tables also get an error reading.
 */
package com.ixlerio.helpers;

import android.widget.TextView;

import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tiles' tags: one test per rule table, with its band edges and error values. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorHelperTest {

	/**
	 * Both views are reused by every call in a test, so each check reads the call just before it.
	 */
	private final TextView tag = new TextView(RuntimeEnvironment.getApplication());
	private final TextView value = new TextView(RuntimeEnvironment.getApplication());

	@Test
	public void bmiBands() {
		IndicatorHelper.bmiTag(17.9f, tag, value);
		assertTag("17.9", "不足", R.drawable.target_nodata);
		IndicatorHelper.bmiTag(24.9f, tag, value);
		assertTag("24.9", "正常", R.drawable.target_nomal);
		// 24.9 and 25.0 straddle the normal–warning edge. Values show one decimal, so 25f reads
		// 25.0, while 6553.5 below shows err.
		IndicatorHelper.bmiTag(25.0f, tag, value);
		assertTag("25.0", "警戒", R.drawable.target_warn);
		IndicatorHelper.bmiTag(30.0f, tag, value);
		assertTag("30.0", "危险", R.drawable.target_over);
		IndicatorHelper.bmiTag(6553.5f, tag, value);
		assertTag("err", "错误", R.drawable.target_nodata);
	}

	@Test
	public void fatBandsBySexAndTheErrorValueByVisceralFat() {
		UserInfo man = user(1, 170), woman = user(0, 160);
		IndicatorHelper.fatTag(man, fat(9.5f, 2), tag, value);
		assertTag("9.5", "略少", R.drawable.target_nodata);
		IndicatorHelper.fatTag(man, fat(17f, 2), tag, value);
		assertTag("17.0", "正常", R.drawable.target_nomal);
		IndicatorHelper.fatTag(woman, fat(17f, 2), tag, value);
		assertTag("17.0", "正常", R.drawable.target_nomal);
		IndicatorHelper.fatTag(woman, fat(16.5f, 2), tag, value);
		assertTag("16.5", "略少", R.drawable.target_nodata);
		IndicatorHelper.fatTag(woman, fat(23.5f, 2), tag, value);
		assertTag("23.5", "较高", R.drawable.target_warn);
		// For the error fat reading, the shown text is picked by visceral fat: 6 gives 过胖 and 2
		// gives 过瘦, both on the highest band's background.
		IndicatorHelper.fatTag(man, fat(6553.5f, 6), tag, value);
		assertTag("过胖", "较高", R.drawable.target_over);
		IndicatorHelper.fatTag(man, fat(6553.5f, 2), tag, value);
		assertTag("过瘦", "较高", R.drawable.target_over);
	}

	@Test
	public void visceralFatBands() {
		IndicatorHelper.vatTag(0f, tag, value);
		assertTag("0.0", "不足", R.drawable.target_nodata);
		IndicatorHelper.vatTag(3f, tag, value);
		assertTag("3.0", "正常", R.drawable.target_nomal);
		IndicatorHelper.vatTag(6f, tag, value);
		assertTag("6.0", "警告", R.drawable.target_warn);
		IndicatorHelper.vatTag(7f, tag, value);
		assertTag("7.0", "危险", R.drawable.target_over);
		IndicatorHelper.vatTag(255f, tag, value);
		assertTag("err", "错误", R.drawable.target_nodata);
	}

	@Test
	public void muscleRateBandsBySexMeetEveryOneDecimalReading() {
		// Each entry is reading:expected tag, in pairs 0.1 apart across each band edge. For men,
		// readings under 8.0 or over 60.0 get N/A.
		String[] male = { "7.9:N/A", "8.0:低", "34.5:低", "34.6:标准", "38.5:标准", "38.6:高", "44.8:高", "44.9:偏高",
				"60.0:偏高", "60.1:N/A", "6553.5:N/A" };
		String[] female = { "8.0:低", "27.3:低", "27.4:标准", "31.3:标准", "31.4:高", "38.7:高", "38.8:偏高", "60.0:偏高" };
		// Sex 0 runs the female table and sex 1 the male table, so the male table runs last.
		for (int sex = 0; sex <= 1; sex++) {
			for (String reading : sex == 1 ? male : female) {
				String[] parts = reading.split(":");
				MeasureData data = new MeasureData();
				// As the scale gives it: tenths in an integer.
				data.setSmr(Math.round(Float.parseFloat(parts[0]) * 10) / 10f);
				IndicatorHelper.smrTag(user(sex, 170), data, tag, value);
				assertEquals(reading, parts[1], tag.getText().toString());
			}
		}
		// The last reading run is the male 6553.5. Unlike other tables, it shows as the number
		// with an N/A tag, not err.
		assertEquals("6553.5", value.getText().toString());
	}

	@Test
	public void leanMassBandsBySexAndHeight() {
		// Each case is sex, height in cm, lean mass and expected tag. Heights come in adjacent
		// pairs such as 159 and 160, so each side of a height step is covered. The last case is
		// the error reading, which leaves value at err.
		Object[][] cases = {
				{ 1, 159, 38.4f, "不足" }, { 1, 159, 46.5f, "正常" }, { 1, 159, 46.6f, "优秀" },
				{ 1, 160, 44.4f, "正常" }, { 1, 170, 52.8f, "优秀" }, { 1, 171, 49.3f, "不足" },
				{ 1, 171, 59.3f, "正常" }, { 1, 171, 59.5f, "优秀" },
				{ 0, 149, 28.5f, "不足" }, { 0, 149, 34.3f, "优秀" }, { 0, 150, 37.5f, "正常" },
				{ 0, 160, 37.6f, "优秀" }, { 0, 161, 36.5f, "正常" }, { 0, 161, 42.6f, "优秀" },
				{ 1, 165, 6553.5f, "错误" } };
		for (Object[] c : cases) {
			MeasureData data = new MeasureData();
			data.setLbm((Float) c[2]);
			IndicatorHelper.lbmTag(user((Integer) c[0], (Integer) c[1]), data, tag, value);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], tag.getText().toString());
		}
		assertEquals("err", value.getText().toString());
	}

	@Test
	public void waterBandsBySex() {
		// Men and women have separate bands, and the low tag is 缺水 for a man but 不足 for a woman.
		IndicatorHelper.tbwTag(user(1, 170), 49.9f, tag, value);
		assertTag("49.9", "缺水", R.drawable.target_nodata);
		IndicatorHelper.tbwTag(user(1, 170), 65f, tag, value);
		assertTag("65.0", "正常", R.drawable.target_nomal);
		IndicatorHelper.tbwTag(user(0, 160), 39.9f, tag, value);
		assertTag("39.9", "不足", R.drawable.target_nodata);
		IndicatorHelper.tbwTag(user(0, 160), 55.1f, tag, value);
		assertTag("55.1", "较高", R.drawable.target_warn);
		IndicatorHelper.tbwTag(user(0, 160), 6553.5f, tag, value);
		assertTag("err", "错误", R.drawable.target_nodata);
	}

	@Test
	public void weightBodyAgeAndMetabolismAreOnlyCheckedForAValue() {
		UserInfo man = user(1, 170);
		IndicatorHelper.weightTag(man, 70.5f, tag, value);
		assertTag("70.5", "不判断", R.drawable.target_nomal);
		// Weight and body age get no band: a nonzero value is tagged 不判断 on the normal background,
		// and zero gives N/A.
		IndicatorHelper.weightTag(man, 0f, tag, value);
		assertTag("0.0", "N/A", R.drawable.target_nodata);
		IndicatorHelper.bodyageTag(man, 31, tag, value);
		assertTag("31", "不判断", R.drawable.target_nomal);
		IndicatorHelper.bodyageTag(man, 0, tag, value);
		assertTag("0", "N/A", R.drawable.target_nodata);
		// Metabolism differs at zero, which is tagged 不足 rather than N/A, and 65535 is its error
		// reading.
		IndicatorHelper.kcalTag(man, 0, tag, value);
		assertTag("0", "不足", R.drawable.target_nodata);
		IndicatorHelper.kcalTag(man, 1500, tag, value);
		assertTag("1500", "不判断", R.drawable.target_nomal);
		IndicatorHelper.kcalTag(man, 65535, tag, value);
		assertTag("err", "错误", R.drawable.target_nodata);
	}

	/**
	 * The background is matched by the resource id the shadow records for the drawable.
	 */
	private void assertTag(String shown, String tagText, int background) {
		assertEquals(shown, value.getText().toString());
		assertEquals(tagText, tag.getText().toString());
		assertEquals(background, shadowOf(tag.getBackground()).getCreatedFromResId());
	}

	/**
	 * Sex 1 is used for men and 0 for women throughout.
	 */
	private static UserInfo user(int sex, int height) {
		UserInfo user = new UserInfo();
		user.setSex(sex);
		user.setHeight(height);
		return user;
	}

	/**
	 * Only fat and visceral fat are set, and fatTag's error text depends on the second.
	 */
	private static MeasureData fat(float fat, float vat) {
		MeasureData data = new MeasureData();
		data.setFat(fat);
		data.setVat(vat);
		return data;
	}
}
