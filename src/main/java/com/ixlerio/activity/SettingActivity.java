/*
 * Shows the logged-in user's profile (avatar, nickname, sex, height, birthday, coach phone and a
 * device number) and lets the user edit it and save it to the server. The base-class hooks build
 * the views, load the user from the application, fill the labels and attach click handlers. Edits
 * go to a working copy, copyUserInfo, through small dialogs, and the real userInfo changes only
 * when the "updateUserinfo" action succeeds. A new avatar is picked or captured, cropped to
 * 640x640, uploaded at once, and its server path is then held in the copy until the next save. The
 * device number skips the copy and is written straight to preferences.
 */
package com.ixlerio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.adapter.TextWheelAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.JsonResultHelper;
import com.ixlerio.helpers.PhotoOperate;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.UserInfo;
import com.ixlerio.net.ImageUpLoader;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.CircleImageView;
import com.ixlerio.view.MyDialog;
import com.ixlerio.view.wheel.OnWheelChangedListener;
import com.ixlerio.view.wheel.WheelView;
import com.ixlerio.view.wheel.adapter.NumericWheelAdapter;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Toggles between a read-only view mode and an edit mode, and every field-editing row is enabled
 * only in edit mode.
 */
public class SettingActivity extends BaseActivity {

	private ImageView backImageView;
	private TextView actionTextView;

	private CircleImageView userlogoImageView;
	private TextView nickTextView;
	private TextView sexTextView;
	private TextView heightTextView;
	private TextView birthdayTextView;
	private TextView deviceTextView;
	private TextView coachTextView;

	private RelativeLayout nickLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout heightLayout;
	private RelativeLayout birthdayLayout;
	private RelativeLayout deviceLayout;
	private RelativeLayout exitLayout;
	private RelativeLayout logoLayout;
	private RelativeLayout coachTelLayout;

	private UserInfo userInfo;

	/**
	 * Working copy that every editing dialog writes to. fillView copies only avatar, height,
	 * birthday, coach phone, sex and nickname into it, so no other UserInfo field is sent on save.
	 */
	private UserInfo copyUserInfo;

	/**
	 * False means view mode, and the action label switches the mode. It is reset to false only
	 * after a successful update, so a failed save leaves the screen in edit mode with the copy's
	 * edits intact.
	 */
	private boolean isEdite;

	private ImageViewLoader imageViewLoader;

	private LayoutInflater layoutInflater;

	/**
	 * Camera and gallery share this request code, so onActivityResult handles both the same way
	 * and tells them apart only by whether the result intent carries a data URI.
	 */
	private final int RESULT_REQUEST_PHOTO = 1005;
	private final int RESULT_REQUEST_PHOTO_CROP = 1006;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	/**
	 * Birthday in display form, set from userInfo in fillView and by the picker's confirm button,
	 * and used to seed the picker's starting date.
	 */
	private String curtime;

	/**
	 * Source image for cropping: the camera's preset output file, or the content URI the gallery
	 * returned.
	 */
	private Uri fileUri;
	private Uri fileCropUri;
	/**
	 * Display format for the birthday label, while dateFormat2 is the stored form. For example, a
	 * stored "19900215" parses with dateFormat2 and prints as 1990年02月15日.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");

	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_setting);
		setTitelBar(R.layout.titlebar_setting);

		backImageView = (ImageView) findViewById(R.id.image_title_back);
		actionTextView = (TextView) findViewById(R.id.text_act_setting_action);

		userlogoImageView = (CircleImageView) findViewById(R.id.img_act_setting_userlogo);

		nickTextView = (TextView) findViewById(R.id.text_act_setting_nick);
		sexTextView = (TextView) findViewById(R.id.text_act_setting_sex);
		heightTextView = (TextView) findViewById(R.id.text_act_setting_height);
		birthdayTextView = (TextView) findViewById(R.id.text_act_setting_birthday);
		coachTextView = (TextView) findViewById(R.id.text_act_setting_coachtel);
		deviceTextView = (TextView) findViewById(R.id.text_act_setting_device);

		nickLayout = (RelativeLayout) findViewById(R.id.layout_act_setting_nick);
		sexLayout = (RelativeLayout) findViewById(R.id.layout_act_setting_sex);
		heightLayout = (RelativeLayout) findViewById(R.id.layout_act_setting_height);
		birthdayLayout = (RelativeLayout) findViewById(R.id.layout_act_setting_brithday);
		deviceLayout = (RelativeLayout) findViewById(R.id.layout_act_setting_device);
		exitLayout = (RelativeLayout) findViewById(R.id.layout_act_setting_exit);
		logoLayout = (RelativeLayout) findViewById(R.id.layout_act_setting_userlogo);
		coachTelLayout = (RelativeLayout) findViewById(R.id.layout_act_setting_coachtel);
	}

	@Override
	public void initData() {
		imageViewLoader = ImageViewLoader.getinstance(this);

		// The application's user may be null (logout sets it to null), and then fillView leaves
		// every label empty and creates no copy.
		userInfo = ((MainApplication) getApplication()).getUserInfo();

		layoutInflater = LayoutInflater.from(this);

	}

	@Override
	public void fillView() {
		if (userInfo != null) {

			coachTextView.setText(userInfo.getCoachTel());
			imageViewLoader.loadImageFromUrl(userlogoImageView,
					userInfo.getAvatar());
			nickTextView.setText(userInfo.getNick());
			// Only 1 shows the male label, and any other value shows the female label.
			if (userInfo.getSex() == 1) {
				sexTextView.setText("男");
			} else {
				sexTextView.setText("女");
			}

			// The device label comes from preferences under "device", not from userInfo.
			deviceTextView.setText(PreferenceHelper.getString("device",
					""));

			heightTextView.setText(userInfo.getHeight() + "厘米");
			// The birthday is stored as yyyyMMdd. If parsing fails, curtime keeps whatever value
			// it had before, and that value is what the label shows.
			try {
				Date date = dateFormat2.parse(userInfo.getBirthday());
				curtime = dateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			birthdayTextView.setText(curtime);
			// Rows start disabled, and the action label's first tap enables them.
			setLayoutEnable(false);

			// Built only here, so each open of this screen starts editing from the loaded user's
			// values.
			copyUserInfo = new UserInfo();
			copyUserInfo.setAvatar(userInfo.getAvatar());
			copyUserInfo.setHeight(userInfo.getHeight());
			copyUserInfo.setBirthday(userInfo.getBirthday());
			copyUserInfo.setCoachTel(userInfo.getCoachTel());
			copyUserInfo.setSex(userInfo.getSex());
			copyUserInfo.setNick(userInfo.getNick());

		}
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap enters edit mode, and later taps send the whole copy. The mode
				// returns to view only in handleActionSuccess.
				if (!isEdite) {
					actionTextView.setText("保存");
					setLayoutEnable(true);
					isEdite = true;
				} else {

					// Numeric fields go out as strings, e.g. height 175 becomes "175" and sex 1
					// becomes "1".
					provider.updateUserinfo(copyUserInfo.getNick(), copyUserInfo.getAvatar(), copyUserInfo.getHeight() + "",
							copyUserInfo.getSex() + "", copyUserInfo.getBirthday() + "", copyUserInfo.getCoachTel());
					showProgressDialog("个人信息修改中");
				}

			}
		});

		coachTelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCoachTelDialog();
			}
		});

		exitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming logout clears the login flag, removes the push alias keyed by the
				// user's uid, clears the application's user and finishes with the exit result
				// code.
				MyDialog.Builder builder = new MyDialog.Builder(
						SettingActivity.this);
				builder.setTitle("退出");
				builder.setMessage("是否退出登录？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								PreferenceHelper.putBoolean(
										"islogin", false);
								// Reads userInfo, so it relies on a user having been loaded in
								// initData.
								MiPushClient.unsetAlias(SettingActivity.this, userInfo.getUid(), null); 
								((MainApplication) SettingActivity.this
										.getApplication()).setUserInfo(null);
								// The caller sees a user exit when the user logged out.
								setResult(Constants.RESULT_CODE_USER_EXIT);
								finish();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				MyDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});

		logoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});

		nickLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showNickDialog();
			}
		});

		sexLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sex is toggled in place without a dialog, and any value other than 1 becomes 1.
				if (copyUserInfo.getSex() == 1) {
					copyUserInfo.setSex(0);
					sexTextView.setText("女");
				} else {
					copyUserInfo.setSex(1);
					sexTextView.setText("男");
				}

			}
		});

		heightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHeightDialog();
			}
		});

		birthdayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBirdthDayDialog();
			}
		});

		deviceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeviceDialog();
			}
		});

	}

	@Override
	public void handleActionSuccess(String action, Object result) {
		super.handleActionSuccess(action, result);
		// The action names match the strings passed to this callback for the profile update and
		// the avatar upload.
		if (action.equals("updateUserinfo")) {

			// The server's returned user replaces the local one and is pushed to the application,
			// the local database and, through the broadcast, any listening screen.
			userInfo = (UserInfo) result;

			((MainApplication) getApplication()).setUserInfo(userInfo);
			DBProvider.getinstance(this).updateUserinfo(userInfo);

			actionTextView.setText("编辑");
			isEdite = false;
			setLayoutEnable(false);
			sendBroadcast(new Intent("action_userinfo_modify"));

		} else if (action.equals("uploadImage")) {
			// The upload reply is JSON, and only its "avatar" field is kept. It is stored in the
			// copy, so the new avatar reaches the profile only on the next save.
			String filePath = JsonResultHelper.getSuccessData((String) result,
					"avatar");
			copyUserInfo.setAvatar(filePath);
		}
	}

	@Override
	public void handleActionFinish(String action, Object result) {
		super.handleActionFinish(action, result);
		if (action.equals("updateUserinfo")) {
			// Both actions close the progress dialog that was shown when they started.
			dismissProgressDialog();
		} else if (action.equals("uploadImage")) {
			dismissProgressDialog();
		}

	}

	/**
	 * The exit row is not in this list, so logout stays available in view mode.
	 */
	private void setLayoutEnable(boolean enable) {
		logoLayout.setEnabled(enable);
		nickLayout.setEnabled(enable);
		heightLayout.setEnabled(enable);
		sexLayout.setEnabled(enable);
		deviceLayout.setEnabled(enable);
		birthdayLayout.setEnabled(enable);
		coachTelLayout.setEnabled(enable);

	}

	private void showHeightDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("选择身高");

		View view = getLayoutInflater().inflate(R.layout.dialog_wheel_common, null);
		final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelview_dialog_wheel_common);
		List<String> list = new ArrayList<String>();
		// Entry i holds height i+1 cm, so 175 cm sits at index 174, and confirming reads index+1
		// back.
		for (int i = 1; i <= 300; i++) {
			list.add(i + "");
		}
		wheelView.setCyclic(true);

		TextWheelAdapter adapter = new TextWheelAdapter(this, list);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(copyUserInfo.getHeight() - 1);

		builder.setContentView(view);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				copyUserInfo.setHeight(wheelView.getCurrentItem() + 1);
				heightTextView.setText((wheelView.getCurrentItem() + 1) + "厘米");
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		MyDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Opens a three-wheel year/month/day picker seeded from curtime. It rejects a future date and,
	 * on confirm, updates both the label and the copy's yyyyMMdd birthday.
	 */
	private void showBirdthDayDialog() {


		Date olddate = null;
		try {

			// With no birthday shown yet, the picker starts on today.
			if (curtime != null && !curtime.equals("")) {
				olddate = dateFormat.parse(curtime);
			} else {
				olddate = new Date();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date nowDate = new Date(System.currentTimeMillis());
		// Year index 0 is the current year minus 100, the same lower bound setSelectTime gives the
		// year adapter, so index i means startYear + i.
		final int startYear = nowDate.getYear() + 1900 - 100;

		MyDialog.Builder buider = new MyDialog.Builder(this);
		buider.setTitle("请选择生日");
		View view = getLayoutInflater().inflate(R.layout.dialog_wheel_data, null);
		buider.setContentView(view);

		yearWheel = (WheelView) view.findViewById(R.id.wheelview_dialog_dataandtime_year);
		monthWheel = (WheelView) view.findViewById(R.id.wheelview_dialog_dataandtime_month);

		dayWheel = (WheelView) view.findViewById(R.id.wheelview_dialog_dataandtime_day);

		// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 to get
		// calendar values.
		setSelectTime(olddate.getYear() + 1900, olddate.getMonth() + 1, olddate.getDate());

		// Every wheel change rebuilds all three adapters through setSelectTime, so the day range
		// follows the chosen month and year and is re-clamped.
		yearWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + startYear;

				setSelectTime(year_num, monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
			}
		});

		monthWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				setSelectTime(yearWheel.getCurrentItem() + startYear, month_num, dayWheel.getCurrentItem() + 1);
			}
		});

		dayWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_day = newValue + 1;
				setSelectTime(yearWheel.getCurrentItem() + startYear, monthWheel.getCurrentItem() + 1, month_day);
			}
		});

		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int year = yearWheel.getCurrentItem();
				int month = monthWheel.getCurrentItem();
				int day = dayWheel.getCurrentItem();

				// Uses the deprecated Date(year-1900, month0, day) constructor. The year argument
				// reduces to (startYear + index) - 1900, the month index is already 0-based, and
				// day index 0 is day 1.
				Date date = new Date(startYear - 1900 + year, month, day + 1);

				Date nowD = new Date();

				// A future date keeps the dialog open with a toast, and nothing is stored.
				if (nowD.getTime() - date.getTime() < 0) {
					showToast("选取时间不能大于当前时间");
				} else {
					curtime = dateFormat.format(date);
					birthdayTextView.setText(curtime);

					// The copy keeps the storage form, while curtime and the label use the display
					// form.
					copyUserInfo.setBirthday(dateFormat2.format(date));

					dialog.dismiss();
				}

			}
		});

		buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		MyDialog dialog_time = buider.create();
		dialog_time.setCanceledOnTouchOutside(false);
		dialog_time.show();
	}

	/**
	 * Rebuilds the three wheel adapters for the given calendar date, clamping the day to the
	 * month's length and blocking anything later than today. It then selects the clamped values.
	 */
	private synchronized void setSelectTime(int year, int month, int day) {

		Date nowDate = new Date(System.currentTimeMillis());
		int cYear = nowDate.getYear();
		int cMonth = nowDate.getMonth() + 1;
		int cDay = nowDate.getDate();

		int maxYear = cYear + 1900;
		int maxMonth = 12;
		int maxDay = 30;

		List<String> list_big = new ArrayList<String>();
		list_big.add("1");
		list_big.add("3");
		list_big.add("5");
		list_big.add("7");
		list_big.add("8");
		list_big.add("10");
		list_big.add("12");

		List<String> list_little = new ArrayList<String>();
		list_little.add("4");
		list_little.add("6");
		list_little.add("9");
		list_little.add("11");

		// Months 1, 3, 5, 7, 8, 10 and 12 allow 31 days, and 4, 6, 9 and 11 allow 30, clamping day
		// 31 to 30.
		if (list_big.contains(String.valueOf(month))) {
			maxDay = 31;
		} else if (list_little.contains(String.valueOf(month))) {
			maxDay = 30;
			if (day > 30) {
				day = 30;
			}
		} else {
			// February uses the Gregorian leap rule: 1900 is divisible by 100 but not 400, so it
			// gets 28 days, while 2000 gets 29. A day past the limit is clamped.
			if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
				maxDay = 29;
				if (day > 29) {
					day = 29;
				}
			} else {
				maxDay = 28;
				if (day > 28) {
					day = 28;
				}
			}
		}
		// In the current year, months and days after today cannot be picked
		if (year >= maxYear) {
			// For example, with today at month 3 day 10, picking month 5 moves back to month 3 and
			// the day wheel then ends at 10.
			maxMonth = cMonth;

			if (month >= cMonth) {
				month = cMonth;
				maxDay = cDay;

				if (day >= cDay) {
					day = cDay;
					maxDay = cDay;
				}
			}

		}

		// The year wheel covers maxYear-100 through maxYear, 101 entries, and the month and day
		// wheels start at 1.
		yearWheel.setViewAdapter(getNumericWheelAdapter(this, maxYear - 100, maxYear));
		monthWheel.setViewAdapter(getNumericWheelAdapter(this, 1, maxMonth));
		dayWheel.setViewAdapter(getNumericWheelAdapter(this, 1, maxDay));

		// Converts calendar values to 0-based indexes. Year maxYear-100 is index 0, so maxYear is
		// index 100.
		yearWheel.setCurrentItem(year - maxYear + 100);
		monthWheel.setCurrentItem(month - 1);
		dayWheel.setCurrentItem(day - 1);

	}

	/**
	 * Gives every picker wheel the same black 16-size text.
	 */
	private NumericWheelAdapter getNumericWheelAdapter(Context context, int minValue, int maxValue) {
		NumericWheelAdapter wheel = new NumericWheelAdapter(context, minValue, maxValue);
		wheel.setTextColor(Color.BLACK);
		wheel.setTextSize(16);
		return wheel;
	}

	/**
	 * Bottom sheet with camera and gallery choices. The content view and window attributes are
	 * applied after show().
	 */
	private void showPhotoDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final AlertDialog dialog = builder.create();
		dialog.show();

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);

		TextView paizhao = (TextView) view.findViewById(R.id.text_paizhao_dialog);
		TextView zhaopian = (TextView) view.findViewById(R.id.text_zhaopian_dialog);

		// The text_zhaopian view opens the gallery through photo(), and the text_paizhao view
		// opens the camera through camera().
		zhaopian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				photo();
			}
		});

		paizhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				camera();
			}
		});

		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();

		dialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// The sheet spans the full display width and a fifth of its height, e.g. 384 pixels on a
		// 1920-pixel-tall display.
		layoutParams.height = getWindowManager().getDefaultDisplay().getHeight() * 1 / 5;
		layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(layoutParams);

		dialogWindow.setWindowAnimations(R.style.myDialogstyle);
	}

	/**
	 * Saves to preferences as soon as the user confirms, independent of the Save action and of the
	 * copy. Input is trimmed, and an empty value is accepted.
	 */
	private void showDeviceDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("修改设备号");
		View view = layoutInflater.inflate(R.layout.dialog_edit, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_dialog_edit);
		builder.setContentView(view);
		editText.setText(PreferenceHelper.getString("device", ""));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PreferenceHelper.putString("device", editText.getText().toString().trim());
				deviceTextView.setText(editText.getText().toString().trim());
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		MyDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Edits only the copy's coach phone. Trimmed input is stored, and unlike the nickname an empty
	 * value is allowed.
	 */
	private void showCoachTelDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("修改V教练");
		View view = layoutInflater.inflate(R.layout.dialog_edit, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_dialog_edit);
		builder.setContentView(view);
		editText.setText(copyUserInfo.getCoachTel());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				copyUserInfo.setCoachTel(editText.getText().toString().trim());
				coachTextView.setText(copyUserInfo.getCoachTel());
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		MyDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showNickDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("修改昵称");
		View view = layoutInflater.inflate(R.layout.dialog_edit, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_dialog_edit);
		builder.setContentView(view);
		editText.setText(copyUserInfo.getNick());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank nickname keeps the dialog open with a toast, so the copy never gets an
				// empty nickname from here.
				if (editText.getText().toString().trim().equals("")) {
					showToast("昵称不能为空");
				} else {
					copyUserInfo.setNick(editText.getText().toString().trim());
					nickTextView.setText(copyUserInfo.getNick());
					dialog.dismiss();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		MyDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output file is chosen before launch, and onActivityResult falls back to this URI
		// when the camera result carries no data URI.
		fileUri = PhotoOperate.getOutputMediaFileUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, RESULT_REQUEST_PHOTO);
	}

	private void photo() {
		// The gallery returns the chosen image as a content URI in the result intent's data.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_REQUEST_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				// A gallery result replaces fileUri with the picked URI, while a camera result
				// keeps the preset output file.
				if (data != null && data.getData() != null) {
					fileUri = data.getData();
				}
				fileCropUri = PhotoOperate.getOutputMediaFileUri();
				// Crops the source into a new file at 640x640 and reports back under the crop
				// request code.
				PhotoOperate.cropImageUri(this, fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);
			}

		} else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {

			if (resultCode == Activity.RESULT_OK) {
				try {
					// Resolves the crop output to a file path and shows it at once as a file URI
					// through the image loader, before the upload finishes.
					String filePath = PhotoOperate.getPath(this, fileCropUri);
					String imageUrl = ImageDownloader.Scheme.FILE.wrap(filePath);
					imageViewLoader.loadImageFromUrl(userlogoImageView, imageUrl);

					ImageUpLoader imageUpLoader = new ImageUpLoader(this);
					// Uploads the file as the "avatar" part to the host's avatar endpoint.
					// handleActionSuccess's "uploadImage" branch reads an avatar field from a JSON
					// reply.
					imageUpLoader.uploadImage(DataProvider.HOST + "uploadAvatar.htm", "avatar", new File(filePath));
					showProgressDialog("图片上传中...");

				} catch (Exception e) {
					// Any exception while resolving, showing or uploading lands here. The progress
					// dialog is shown only after the upload call returns, so it never opens on
					// this path.
					showToast("图片上传失败");
				}
			}

		}
	}

}
