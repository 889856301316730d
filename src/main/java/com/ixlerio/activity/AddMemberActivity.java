/*
 * Lets the user add a lower-level group member by phone number. The number typed in is checked and
 * then looked up, and the result drives a two-step chain. If the number already belongs to a
 * listed user, the screen just closes. Otherwise the member is added, and the screen closes with
 * RESULT_OK and an empty coachUid extra. A progress dialog spans both steps, and a failure in
 * either step dismisses it.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.standard.bt.R;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 添加组员
 *
 */
public class AddMemberActivity extends BaseActivity {

	private ImageView backImageView;
	private ImageView rightImageView;
	private EditText editText;
	private String coachUid;
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_addmember);
		setTitelBar(R.layout.titlebar_addmember);		
		
		backImageView = (ImageView) findViewById(R.id.image_title_left);
		rightImageView = (ImageView) findViewById(R.id.image_title_right);
		editText = (EditText) findViewById(R.id.edit_act_addmember_edit);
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
				AddMemberActivity.this.finish();				
			}
		});	
		
		rightImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty check runs first so the pattern below only sees non-empty text.
				if(TextUtils.isEmpty(editText.getText())){
					showToast("查询号码不能为空");
					return;
				}else{
					// Needs exactly 11 digits: a 1, then one of 3, 5, 7 or 8, then nine more
					// digits. For example, "15" followed by nine digits passes, but a number
					// starting "16" or one with only ten digits fails. Input is trimmed before
					// matching.
					Pattern patternphone = Pattern.compile("^[1][3578][0-9]{9}$");	
					if(!patternphone.matcher(editText.getText().toString().trim()).matches()){
						showToast("请填写正确的手机号");
						return;
					}else{
						provider.searchUnderUser(editText.getText().toString().trim());
						// The dialog stays up across both calls and is dismissed only when the
						// chain finishes or fails.
						showProgressDialog("下级组员搜索添加中");
					}
				}			
			}
		});
	}
	@Override
	@SuppressWarnings("unchecked")
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if(actionName.equals("searchUnderUser")){
			Map<String, String> map = (Map<String, String>) object;					    
			String userExist =  map.get("userExist");
			// coachUid from the search result is what the add call below is given.
			coachUid = map.get("coachUid");
			// userExist is compared as the text "true"; any other value is taken to mean the user
			// is not yet listed and goes on to the add call.
			if (userExist.equals("true")) {
				dismissProgressDialog();
				showToast("当前输入的组员已在用户列表");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("coachUid", "");
				intent.putExtras(bundle);
				this.setResult(RESULT_OK, intent);
				this.finish();
			} else {
				// The progress dialog is left showing here; the addUnderUser branch below
				// dismisses it.
				provider.addUnderUser(coachUid);
			}
		}else if(actionName.equals("addUnderUser")){
			dismissProgressDialog();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The returned coachUid is always the empty string; LifeDailyCoachActivity rebuilds
			// its page URL from this value.
			bundle.putString("coachUid", "");
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}

	}
	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		// A failure in either step only dismisses the dialog, so the screen stays open and the
		// user can try again.
		if(actionName.equals("addUnderUser")){
			dismissProgressDialog();
		}else if(actionName.equals("searchUnderUser")){
			dismissProgressDialog();
		}
	}
}
