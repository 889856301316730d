/*
 * Signs a user in with phone number and password, filling the fields from accounts saved in a
 * local database. initData loads the saved users and builds the adapter, and fillView and
 * initPopWindow then use both, so initData must run first. The login button checks both fields,
 * calls provider.login and locks itself while a progress dialog shows. On a "login" success the
 * account is saved, the user is marked logged in, the push alias is set and the screen closes with
 * a success result; on finish the button is unlocked again. A drop-down under the username field
 * lists saved accounts and fills both fields from the one picked.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.adapter.SelectUserAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class LoginActivity extends BaseActivity {

	private TextView loginTextView;

	private TextView forgetpwdTextView;

	private ImageView closeImageView;

	private EditText usernameEditText;

	private EditText pwdEditText;

	private ImageView selectUserImg;

	/**
	 * Saved accounts from DBProvider; the same list backs the adapter, so a row position indexes
	 * straight into it.
	 */
	private List<UserInfo> users;

	private SelectUserAdapter adapter;

	private PopupWindow popupWindow;

	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_login);
		setTitelBar(R.layout.titlebar_login);

		loginTextView = (TextView) findViewById(R.id.text_act_login_login);
		forgetpwdTextView = (TextView) findViewById(R.id.text_act_login_forgetpwd);
		usernameEditText = (EditText) findViewById(R.id.edit_act_login_name);
		pwdEditText = (EditText) findViewById(R.id.edit_act_login_pwd);
		closeImageView = (ImageView) findViewById(R.id.image_title_login_close);
		selectUserImg = (ImageView) findViewById(R.id.img_act_login_select);
	}

	@Override
	public void initData() {
		users = DBProvider.getinstance(this).getUsers();
		adapter = new SelectUserAdapter(this, users);
	}

	@Override
	public void fillView() {
		// Fills the fields from the saved account whose uid matches the stored "uid" preference.
		// With no match the fields stay blank, and if several accounts match, the last one wins.
		if (!users.isEmpty()) {
			String uid = PreferenceHelper.getString("uid", "");
			for (UserInfo userInfo : users) {
				if (userInfo.getUid().equals(uid)) {
					usernameEditText.setText(userInfo.getTel());
					pwdEditText.setText(userInfo.getPwd());
				}
			}
		}
		// Built after initData has created the adapter, so the list has its data when first shown.
		initPopWindow();
	}

	@Override
	public void initListener() {

		closeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		forgetpwdTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, PwdForgetActivity.class);
				startActivity(intent);
			}
		});

		loginTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed before the check, username first, so input of only
				// spaces counts as empty; the request is sent only when both are filled.
				if (usernameEditText.getText().toString().trim().equals("")) {
					showToast("用户名不能为空！");
				} else if (pwdEditText.getText().toString().trim().equals("")) {
					showToast("密码不能为空");
				} else {
					provider.login(usernameEditText
							.getText().toString().trim(), pwdEditText.getText()
							.toString().trim());
					// Stays disabled until handleActionFinish runs for "login", so repeated taps
					// cannot send a second request.
					loginTextView.setEnabled(false);
					showProgressDialog("登录中");
				}
			}
		});

		selectUserImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWindow();
			}
		});
	}

	private void showPopWindow() {

		// Does nothing if the popup has not been built yet or is already open.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAsDropDown(usernameEditText, 0, 0);
		}

	}

	private void initPopWindow() {

		View sub_view = LayoutInflater.from(this).inflate(R.layout.popwindow_list, null);
		ListView listView = (ListView) sub_view.findViewById(R.id.list_popwindow);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps into users because the adapter was built over that same list.
				UserInfo userInfo = users.get(position);
				usernameEditText.setText(userInfo.getTel());
				pwdEditText.setText(userInfo.getPwd());
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(sub_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_bg));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("login")) {
			UserInfo userInfo = (UserInfo) object;
			// The trimmed password from the field is set on the returned user before it is stored,
			// so the saved account can fill the password field later.
			userInfo.setPwd(pwdEditText.getText().toString().trim());
			PreferenceHelper.putString("uid", userInfo.getUid());
			PreferenceHelper.putBoolean("islogin", true);
			DBProvider.getinstance(this).addUser(userInfo);
			MiPushClient.setAlias(this, userInfo.getUid(), null);
			((MainApplication) getApplication()).setUserInfo(userInfo);
			setResult(Constants.RESULT_CODE_LOGIN_SUCCESS);
			finish();
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("login")) {
			loginTextView.setEnabled(true);
			dismissProgressDialog();
		}
	}

}
