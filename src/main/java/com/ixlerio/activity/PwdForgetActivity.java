/*
 * Password-reset first step: the user enters a phone number, requests an SMS code and submits the
 * number with the code. A code request starts a 60-second countdown driven by delayed handler
 * messages, which keeps the get-code button disabled. A successful check stops the countdown and
 * hands the number and code to ModifyPwdActivity before closing. Both buttons are disabled while
 * their request is in flight and re-enabled in handleActionFinish.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.standard.bt.R;

public class PwdForgetActivity extends BaseActivity {

	private EditText         phoneEditText, codEditText;
	private TextView         submiTextView, getcodeTextView;
	private ImageView        backImageView;
	/**
	 * The message id for one countdown tick; qcodeTime holds the seconds left and is reset to 60
	 * for each successful code request.
	 */
	private static final int QCODE_TIME_MSG = 1;
	private int              qcodeTime      = 60;

	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_pwdforget);
		setContent(R.layout.activity_pwdforget);
		submiTextView = (TextView) findViewById(R.id.text_act_pwdforget_submit);
		getcodeTextView = (TextView) findViewById(R.id.text_act_pwdforget_getcode);
		phoneEditText = (EditText) findViewById(R.id.edit_act_pwdforget_phone);
		codEditText = (EditText) findViewById(R.id.edit_act_pwdforget_code);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
	}

	@Override
	public void initData() {

	}

	@Override
	public void fillView() {
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submiTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone and code fields are each checked for blank input after trimming, and
				// the first empty one is reported.
				if (phoneEditText.getText().toString().trim().equals("")) {
					Toast.makeText(PwdForgetActivity.this, "请填写手机号码", 1500)
							.show();
				} else if (codEditText.getText().toString().trim().equals("")) {
					Toast.makeText(PwdForgetActivity.this, "请填写验证码", 1500)
							.show();
				} else {
					provider.checkQcode(phoneEditText.getText().toString()
							.trim(), codEditText.getText().toString().trim());
					showProgressDialog("校验中");
					// This stops repeat submits until handleActionFinish re-enables the button for
					// "checkQcode".
					submiTextView.setEnabled(false);
				}
			}
		});
		getcodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phoneEditText.getText().toString().trim().equals("")) {
					Toast.makeText(PwdForgetActivity.this, "请填写手机号码", 1500)
							.show();
				} else {
					provider.getQcode(phoneEditText.getText().toString()
							.trim(), "pwd");
					showProgressDialog("获取验证码");
					getcodeTextView.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void messageHand(Message msg) {
		super.messageHand(msg);
		switch (msg.what) {
			case QCODE_TIME_MSG :
				// Each tick lowers the count and posts another tick one second later. Starting
				// from 60, tick 59 brings it to 1, and tick 60, at about 60 seconds, restores the
				// label and enables the button, ending the chain.
				if (qcodeTime == 1) {
					getcodeTextView.setText("获取验证码");
					getcodeTextView.setEnabled(true);
				} else {
					qcodeTime--;
					getcodeTextView.setText(qcodeTime + "秒后重试");
					handler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
				}
				break;
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("checkQcode")) {
			submiTextView.setEnabled(true);
			dismissProgressDialog();
		} else if (actionName.equals("getQcode")) {
			// A running countdown enables the button itself when it ends.
			getcodeTextView.setEnabled(!handler.hasMessages(QCODE_TIME_MSG));
			dismissProgressDialog();
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getQcode")) {
			// The count is reset before the first tick is posted, so a new request always counts a
			// full 60 seconds.
			qcodeTime = 60;
			getcodeTextView.setText("60秒后重试");
			handler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
		} else if (actionName.equals("checkQcode")) {
			// Pending ticks are removed so that none can change the label after the check
			// succeeds.
			handler.removeMessages(QCODE_TIME_MSG);
			getcodeTextView.setText("获取验证码");
			getcodeTextView.setEnabled(true);
			Intent intent = new Intent(PwdForgetActivity.this,
					ModifyPwdActivity.class);
			intent.putExtra("tel", phoneEditText.getText().toString().trim());
			intent.putExtra("qcode", codEditText.getText().toString().trim());
			startActivity(intent);
			finish();
		}
	}
}
