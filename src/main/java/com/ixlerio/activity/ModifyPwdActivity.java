/*
 * Sets a new password for the phone number and code passed in as the "tel" and "qcode" extras,
 * after checking that both entries are filled and match. The request goes through
 * provider.modifyPWD. The base class's callbacks then report a "modifyPWD" success, which shows a
 * toast and closes the screen, and a finish, which unlocks the button and hides the dialog
 * whatever the outcome.
 */
package com.ixlerio.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.standard.bt.R;

public class ModifyPwdActivity extends BaseActivity {

	private EditText pwdEditText;
	private EditText surepwdEditText;
	private TextView submitTextView;
	private ImageView backImageView;
	/**
	 * These start empty, but initData replaces them with the extras, and getString gives null for
	 * a missing key.
	 */
	private String qcode = "";
	private String tel = "";
	
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_pwdmodify);
		setTitelBar(R.layout.titlebar_pwdmodify);
		
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		pwdEditText = (EditText) findViewById(R.id.edit_act_pwdmodify_pwd);
		surepwdEditText = (EditText) findViewById(R.id.edit_act_pwdmodify_suerpwd);
		submitTextView = (TextView) findViewById(R.id.text_act_pwdmodify_submit);
	}

	@Override
	public void initData() {
		qcode = getIntent().getExtras().getString("qcode");
		tel = getIntent().getExtras().getString("tel");
	}

	@Override
	public void fillView() {
		
	}

	@Override
	public void initListener() {
		submitTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order (new password empty, confirmation empty, trimmed values
				// different), and only the first one that fails is shown.
				if(pwdEditText.getText().toString().trim().equals("")){
					showToast("密码不能为空！");
				}else if(surepwdEditText.getText().toString().trim().equals("")){
					showToast("确认密码不能为空！");
				}else if (!pwdEditText.getText().toString().trim().equals(surepwdEditText.getText().toString().trim())) {
					showToast("两次密码不一致");
				}else {
					provider.modifyPWD(tel,pwdEditText.getText().toString().trim(),qcode);
					showProgressDialog("密码修改中");
					// Stays disabled until handleActionFinish sees "modifyPWD", so the request
					// cannot be sent twice.
					submitTextView.setEnabled(false);
				}
			}
		});
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void handleActionSuccess(String actionName,Object object) {
		super.handleActionSuccess(actionName, object);
		if(actionName.equals("modifyPWD")){
			showToast("修改成功");
			finish();
		}
	}
	
	public void handleActionFinish(String actionName,Object object) {
		super.handleActionFinish(actionName, object);
		if(actionName.equals("modifyPWD")){
			submitTextView.setEnabled(true);
			dismissProgressDialog();
		}
	}

}
