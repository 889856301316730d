package com.ixlerio.activity;

import com.ixlerio.standard.bt.R;

/**
 * What the visceral fat indicator means, as ZBWaterActivity shows the water indicator.
 */
public class ZBVatActivity extends ZBWaterActivity {

	@Override
	public void initViewFromXML() {
		showPage(R.layout.titlebat_vat, R.layout.activity_vat, R.id.webview_act_zbvat, "zb_vat.html");
	}
}
