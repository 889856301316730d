package com.ixlerio.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixlerio.common.ViewActionHandle;
import com.ixlerio.common.ViewInit;

/**
 * Base page of a screen. A subclass inflates its view once into mFragmentView in onCreateView;
 * the ViewInit hooks then run in the order initData, initViewFromXML, fillView, initListener, so
 * initViewFromXML can use what initData prepared.
 */
public abstract class BaseFragment extends Fragment implements ViewActionHandle, ViewInit {

	protected View mFragmentView;
	protected Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (Activity) context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initViewFromXML();
		fillView();
		initListener();
	}

	@Override
	public void handleActionStart(String actionName, Object data) {
	}

	@Override
	public void handleActionFinish(String actionName, Object data) {
	}

	/**
	 * Errors are shown as the hosting screen shows its own.
	 */
	@Override
	public void handleActionError(String actionName, Object errorMsg) {
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).handleActionError(actionName, errorMsg);
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object obj) {
	}
}
