package com.ixlerio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixlerio.standard.bt.R;

/**
 * The team page for the uid it is given: a member's own uid, or "self_" + uid when a coach shakes
 * the phone. It is CoachTeamFragment's page on its own layout.
 */
public class TeamFragment extends CoachTeamFragment {

	public static Fragment getInstance(Bundle bundle) {
		Fragment fragment = new TeamFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_team;
	}
}
