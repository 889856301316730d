package com.ixlerio.activity;

import com.ixlerio.standard.bt.R;

/**
 * What the basal metabolism (kcal) indicator means, as ZBWaterActivity shows the water indicator.
 */
public class ZBKCALActivity extends ZBWaterActivity {

	@Override
	public void initViewFromXML() {
		showPage(R.layout.titlebat_kcal, R.layout.activity_kcal, R.id.webview_act_zbkcal, "zb_kcal.html");
	}
}
