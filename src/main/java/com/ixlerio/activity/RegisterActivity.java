/*
 * Runs a five-page sign-up wizard in a pager that the user cannot swipe: account details and
 * avatar, height, birthday and sex, a coach phone number, and a device number. The title bar's
 * right arrow calls the next-step method for currentpage, and the left arrow goes back a page or
 * closes the screen. Steps one and five send requests through the inherited provider, and their
 * results come back through handleActionSuccess and handleActionFinish, matched by action name.
 * Avatar photos go through camera or gallery, then cropping, then upload, and the returned avatar
 * value is stored for the final register call. Wheel dialogs write the chosen height and birthday
 * back into fields that nextFive reads.
 */
package com.ixlerio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.adapter.TextWheelAdapter;
import com.ixlerio.adapter.UserVerifyBackPagerAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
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
import com.ixlerio.view.NoScrollViewPager;
import com.ixlerio.view.wheel.OnWheelChangedListener;
import com.ixlerio.view.wheel.WheelView;
import com.ixlerio.view.wheel.adapter.NumericWheelAdapter;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	/**
	 * The camera and gallery intents both use this request code, so onActivityResult cannot tell
	 * them apart by code and must look at the returned data.
	 */
	private final int RESULT_REQUEST_PHOTO = 1005;
	private final int RESULT_REQUEST_PHOTO_CROP = 1006;
	
	private LayoutInflater inflater;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private TextView titleTextView;
	private NoScrollViewPager viewPager;
	private LinearLayout dotLayout;// 点所在的容器
	private UserVerifyBackPagerAdapter adapter;
	private List<View> views = new ArrayList<View>();
	/**
	 * Index of the page on screen, set only in onPageSelected; the right and left title buttons
	 * both branch on it.
	 */
	private int currentpage = 0;

	private View stepOneView;
	private TextView skipTextView;
	/**
	 * 第一个View控件
	 */
	private CircleImageView userlogoImageView;
	private EditText userNamEditText;
	private EditText userphonEditText;
	private EditText pwdEditText;
	private EditText surepwdEditText;
	/**
	 * Set by camera() as the capture target, or replaced by the gallery's returned Uri, and then
	 * used as the crop source.
	 */
	private Uri fileUri;
	private Uri fileCropUri;
	/**
	 * Stays empty until an uploadImage success stores the server's avatar value, so registering
	 * without a finished upload sends an empty avatar.
	 */
	private String avatar = "";

	/***
	 * 第二个View控件
	 */
	private View stepTwoView;
	private TextView heightTextView;
	/**
	 * Default height in the same 1-to-300 range as the height wheel, where wheel index equals
	 * height minus one.
	 */
	private int heightNum = 170;

	/***
	 * 第三个View控件
	 */
	private View stepThreeView;
	/**
	 * Display format for the birthday label; showBirdthDayDialog parses curtime back with this
	 * same pattern, so the two must stay in step.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * Compact birthday form that nextFive sends to the server in dateTime.
	 */
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
	private WheelView yearWheelView;
	private WheelView monthWheelView;
	private WheelView dayWheelView;
	/**
	 * "1" for the male button and "0" for female, matching the male button that fillView checks by
	 * default.
	 */
	private String sex = "1";
	/**
	 * 时间选择控件 上一次更改的时间
	 */
	private String curtime;
	/**
	 * Birthday in dateFormat2 form, initialised to today and replaced only when the birthday
	 * dialog's confirm passes its future-date check.
	 */
	private String dateTime;

	private TextView birthdayTextView;
	private RadioGroup radioGroup;
	private EditText coachEditText;

	private View stepFourView;

	private View stepFiveView;
	private EditText devicEditText;

	private ImageViewLoader imageViewLoader;

	@Override
	public void initViewFromXML() {
		inflater = LayoutInflater.from(this);
		// The content and title bar layouts are set before any findViewById below, because the
		// title and pager views live inside them.
		setContent(R.layout.activity_register);
		setTitelBar(R.layout.titlebar_register);
		titleTextView = (TextView) findViewById(R.id.text_title_act_register);
		// Each step page is inflated without a parent because the pager adapter attaches it later;
		// its child views must therefore be looked up on the page view itself and not on the
		// activity.
		stepOneView = inflater.inflate(R.layout.view_register_one, null);
		stepTwoView = inflater.inflate(R.layout.view_register_two, null);
		stepThreeView = inflater.inflate(R.layout.view_register_three, null);
		stepFourView = inflater.inflate(R.layout.view_register_four, null);
		stepFiveView = inflater.inflate(R.layout.view_register_five, null);
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpage_act_register);
		leftImageView = (ImageView) findViewById(R.id.image_title_left);
		rightImageView = (ImageView) findViewById(R.id.image_title_right);
		dotLayout = (LinearLayout) findViewById(R.id.lin_act_register_dot);
		// stepOne
		userlogoImageView = (CircleImageView) stepOneView.findViewById(R.id.img_act_register_userlogo);
		userNamEditText = (EditText) stepOneView.findViewById(R.id.edit_act_register_username);
		userphonEditText = (EditText) stepOneView.findViewById(R.id.edit_act_register_phone);
		pwdEditText = (EditText) stepOneView.findViewById(R.id.edit_act_register_pwd);
		surepwdEditText = (EditText) stepOneView.findViewById(R.id.edit_act_register_surepwd);

		// stepTwo
		heightTextView = (TextView) stepTwoView.findViewById(R.id.text_act_register_height);
		
		// stepThree
		birthdayTextView = (TextView) stepThreeView.findViewById(R.id.text_act_register_birdthday);
		radioGroup = (RadioGroup) stepThreeView.findViewById(R.id.rg_act_register);
		
		// stepFour
		coachEditText = (EditText) stepFourView.findViewById(R.id.edit_act_register_coach);
		
		// stepFive
		skipTextView = (TextView) stepFiveView.findViewById(R.id.text_act_register_skip);
		devicEditText = (EditText) stepFiveView.findViewById(R.id.edit_act_register_device);
	}

	@Override
	public void initData() {
		imageViewLoader = ImageViewLoader.getinstance(this);
		views.add(stepOneView);
		views.add(stepTwoView);
		views.add(stepThreeView);
		views.add(stepFourView);
		views.add(stepFiveView);
		// The order of views here fixes page indexes 0 to 4, which the switch statements in
		// onPageSelected and on the right button depend on.
		adapter = new UserVerifyBackPagerAdapter(views);// 适配器
		viewPager.setAdapter(adapter);// 加载适配器
		viewPager.setTouchIntercept(false);
		// With swiping turned off, only setCurrentItem calls in the next-step methods and the left
		// button can change pages, so validation cannot be skipped by swiping.
		viewPager.setCanScroll(false);
		// A limit of 5 keeps all five pages attached, so text typed on earlier pages stays
		// available when nextFive reads it from the last page.
		viewPager.setOffscreenPageLimit(5);

		// 日期的处理
		Date date = new Date();
		// Both birthday strings start at today, so registering without opening the birthday dialog
		// sends today's date.
		dateTime = dateFormat2.format(date);
		curtime = dateFormat.format(date);
		birthdayTextView.setText(curtime);
		//  for date show
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年MM月dd日");
		curtime = dateformat.format(new Date(System.currentTimeMillis()));
	}

	@Override
	public void fillView() {
		// Builds one dot per page, in page order, so dot index i matches page i; only the first
		// starts as selected because the pager opens on page 0.
		for (int i = 0; i < views.size(); i++) {
			ImageView imageView = new ImageView(this);
			if (i == 0) {
				imageView.setImageResource(R.drawable.register_dot_select);
			} else {
				imageView.setImageResource(R.drawable.register_dot);
			}
			// 这里设置宽高
			int dip1 = CommonFuncationHelper.dip2px(RegisterActivity.this, 1);
			// Each dot is 60 by 30 dp; with 10 dp padding above and below, the image has 10 dp of
			// height left. On a 3x screen dip1 is 3, so this gives 180 by 90 px with 30 px
			// padding.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(dip1 * 60, dip1 * 30));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(0, dip1 * 10, 0, dip1 * 10);
			// 将点添加到点容器中
			dotLayout.addView(imageView, i);
		}
		// This value is also the one nextFour lets through without the phone-pattern check.
		coachEditText.setText("11111111111");
		radioGroup.check(R.id.rb_act_register_male);
		// Pre-fills the device number that nextFive saved on an earlier attempt, or leaves it
		// empty if none was saved.
		devicEditText.setText(PreferenceHelper.getString("device",""));
	}

	@Override
	public void initListener() {
		userlogoImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		
		heightTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHeightDialog();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rb_act_register_male){
					sex="1";
				}else if(checkedId==R.id.rb_act_register_female){
					sex="0";
				}
			}
		});
		birthdayTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBirdthDayDialog();
			}
		});
		// Skip runs the same register call as the last page's right button, from page five,
		// without nextFour's coach check.
		skipTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextFive();
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Repaints every dot so only the one for the new page shows the selected drawable.
				for (int i = 0; i < views.size(); i++) {
					if (i == arg0) {
						((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.register_dot_select);
					} else {
						((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.register_dot);
					}
				}
				switch (arg0) {
				case 0:
					titleTextView.setText("用户");
					break;
				case 1:
					titleTextView.setText("身高");
					break;
				case 2:
					titleTextView.setText("体重及生日");
					break;
				case 3:
					titleTextView.setText("V教练");
					break;
				case 4:
					titleTextView.setText("设备号");
					break;

				}
				currentpage = arg0;
				// On the last page the right button shows a different icon, because pressing it
				// there registers instead of moving forward.
				if (currentpage == 4) {
					rightImageView.setImageResource(R.drawable.titil_right);
				} else {
					rightImageView.setImageResource(R.drawable.title_arrow_right);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		rightImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (currentpage) {
				case 0:
					nextOne();
					break;
				case 1:
					nextTwo();
					break;
				case 2:
					nextThree();
					break;
				case 3:
					nextFour();
					break;
				case 4:
					nextFive();
					break;
				}
			}
		});
		leftImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page back closes the activity; otherwise it steps back one page
				// without re-checking anything.
				if (currentpage == 0) {
					RegisterActivity.this.finish();
				} else {
					viewPager.setCurrentItem(currentpage - 1);
				}
			}
		});

	}

	// -----------------------------本类所使用的方法
	@SuppressLint("InflateParams")
	private void showPhotoDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		// The dialog is shown first and then given its content and window settings, so the layout
		// and bottom placement apply to the window that is already up.
		dialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
		TextView paizhao = (TextView) view.findViewById(R.id.text_paizhao_dialog);
		TextView zhaopian = (TextView) view.findViewById(R.id.text_zhaopian_dialog);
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
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The sheet takes one fifth of the display height and the full width; a 1920 px tall
		// display gives a 384 px high sheet at the bottom.
		lp.height = this.getWindowManager().getDefaultDisplay().getHeight() * 1 / 5;
		lp.width = this.getWindowManager().getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.myDialogstyle);
	}
	
	/**
	 * 弹框显示选择身高值
	 */
	private void showHeightDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("选择身高");
		View view = getLayoutInflater().inflate(R.layout.dialog_wheel_common, null);
		final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelview_dialog_wheel_common);
		List<String> list = new ArrayList<String>();
		// The wheel lists heights 1 through 300, so item index i means height i+1; the default of
		// 170 opens at index 169.
		for(int i=1;i<=300;i++){
			list.add(i+"");
		}
		wheelView.setCyclic(true);
		TextWheelAdapter imageAdapter = new TextWheelAdapter(this, list);
		wheelView.setViewAdapter(imageAdapter);
		wheelView.setCurrentItem(heightNum-1);
		builder.setContentView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Converts the wheel index back to a height by adding one, keeping heightNum and
				// the label in agreement.
				heightNum = (wheelView.getCurrentItem()+1);
				heightTextView.setText((wheelView.getCurrentItem()+1)+"");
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
	 * 显示出时间选择框
	 */
	private void showBirdthDayDialog() {
		Date olddate = null;
		try {
			// Reopening the dialog starts the wheels at the last confirmed birthday, which curtime
			// holds in display format.
			olddate = dateFormat.parse(curtime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		final Date nowDate = new Date(System.currentTimeMillis());
		// Year wheel item 0 is this year minus 100, so a wheel index plus startYear gives the
		// year; index 70 means 70 years after startYear.
		final int startYear = nowDate.getYear() + 1900 - 100;
		MyDialog.Builder buider = new MyDialog.Builder(this);
		buider.setTitle("请选择生日");
		View view = getLayoutInflater().inflate(R.layout.dialog_wheel_data, null);
		buider.setContentView(view);
		yearWheelView = (WheelView) view.findViewById(R.id.wheelview_dialog_dataandtime_year);
		monthWheelView = (WheelView) view.findViewById(R.id.wheelview_dialog_dataandtime_month);
		dayWheelView = (WheelView) view.findViewById(R.id.wheelview_dialog_dataandtime_day);
		// Date's year is counted from 1900 and its month from 0, so both are converted to calendar
		// values before setSelectTime builds the wheels.
		setSelectTime(olddate.getYear() + 1900, olddate.getMonth() + 1, olddate.getDate());

		yearWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + startYear;
				// Each wheel change rebuilds all three wheels through setSelectTime, so the day
				// and month ranges follow the chosen month, leap year, and today's date.
				setSelectTime(year_num, monthWheelView.getCurrentItem() + 1, dayWheelView.getCurrentItem() + 1);
			}
		});
		
		monthWheelView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				setSelectTime(yearWheelView.getCurrentItem() + startYear, month_num, dayWheelView.getCurrentItem() + 1);
			}
		});
		
		dayWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_day = newValue + 1;
				setSelectTime(yearWheelView.getCurrentItem() + startYear, monthWheelView.getCurrentItem() + 1, month_day);
			}
			
		});

		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int year = yearWheelView.getCurrentItem();
				int month = monthWheelView.getCurrentItem();
				int day = dayWheelView.getCurrentItem();
				// Date takes years since 1900 and a 0-based month, so the month wheel index is
				// used directly while the day index gets one added; index 70 on the year wheel
				// gives year startYear+70.
				Date date = new Date(startYear - 1900 + year, month, day + 1);
				Date nowD = new Date();
				// A future date only shows a toast and leaves the dialog open; curtime and
				// dateTime change only when the date is today or earlier.
				if (nowD.getTime() - date.getTime() < 0) {
					showToast("选取时间不能大于当前时间");
				} else {
					curtime = dateFormat.format(date);
					birthdayTextView.setText(curtime);
					dateTime = dateFormat2.format(date);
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

	private void nextOne() {
		// Checks run in order and the first failure shows its toast and stops, so the user sees
		// one problem at a time.
		if (TextUtils.isEmpty(userNamEditText.getText())) {
			showToast("用户名不能为空!");
		} else if (TextUtils.isEmpty(userphonEditText.getText())) {
			showToast("手机号码不能为空");
		} else if (TextUtils.isEmpty(pwdEditText.getText())) {
			showToast("密码不能为空");
		} else if (TextUtils.isEmpty(surepwdEditText.getText())) {
			showToast("确认密码不能为空");
		} else if (!pwdEditText.getText().toString().equals(surepwdEditText.getText().toString())) {
			showToast("两次密码输入不一致");
		} else {
			// 正则表达式：验证手机号
			Pattern patternphone = Pattern.compile("^[1][34578][0-9]{9}$");
			if (!patternphone.matcher(userphonEditText.getText().toString().trim()).matches()) {
				showToast("请填写正确的手机号，手机号能在你忘记密码时用于获取验证码");
			} else {
				// The whole trimmed name must be CJK ideographs from the two listed ranges, ASCII
				// letters, or digits; any space or punctuation fails.
				Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5\\uF900-\\uFA2Da-zA-Z0-9]+");
				if (!(pattern.matcher(userNamEditText.getText().toString().trim()).matches())) {
					showToast("用户名只能是数字字母和中文");
				} else {
					provider.checkTelAndNick(userphonEditText.getText().toString().trim(), userNamEditText.getText()
							.toString().trim());
					showProgressDialog("校验用户名和手机号");
					// Disabled so the check cannot be sent twice; handleActionFinish for
					// checkTelAndNick turns it back on, and a success moves to page 1.
					rightImageView.setEnabled(false);
				}
			}
		}
	}

	private void nextTwo() {
		if (heightTextView.getText().equals("")) {
			showToast("请输入身高");
		}else{
			viewPager.setCurrentItem(2);
		}
	}

	private void nextThree() {
		// Birthday and sex always hold values here, today and male by default, so this step has
		// nothing to check.
		viewPager.setCurrentItem(3);
	}

	private void nextFour() {
		if (coachEditText.getText().toString().equals("")) {
			showToast("V教练手机号");
		}else{
			// The default coach value passes as it is; any other value must match this pattern,
			// which allows 3, 5, 7 or 8 as the second digit.
			if(!coachEditText.getText().toString().equals("11111111111")){
				// 正则表达式：验证手机号
				Pattern patternphone = Pattern.compile("^[1][3578][0-9]{9}$");
				if (!patternphone.matcher(coachEditText.getText().toString().trim()).matches()) {
					showToast("请填写正确的手机号");
					return;
				}
			}
			viewPager.setCurrentItem(4);
		}
	}

	private void nextFive() {
	
		String nick = userNamEditText.getText().toString().trim();
		String pwd = pwdEditText.getText().toString().trim();
		String height = heightTextView.getText().toString().trim();
		String tel = userphonEditText.getText().toString().trim();
		String coachtel = coachEditText.getText().toString().trim();
		String imei = devicEditText.getText().toString().trim();
		// Saved before the request, so fillView pre-fills the device number on the next visit even
		// if this registration fails.
		PreferenceHelper.putString("device", imei);
		
		// Sends the trimmed field values, the birthday in compact form, the sex code, and the
		// avatar value from the last finished upload.
		provider.register(nick, pwd, height, dateTime + "", tel, sex, imei, avatar, coachtel);
		showProgressDialog("注册中");
		// Both register triggers are disabled until handleActionFinish for register turns them
		// back on, so only one request runs at a time.
		rightImageView.setEnabled(false);
		skipTextView.setEnabled(false);
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("checkTelAndNick")) {
			viewPager.setCurrentItem(1);
		} else if (actionName.equals("register")) {
			UserInfo userInfo = (UserInfo) object;
			// The result object gets the trimmed password typed here before it is saved locally
			// and set on the application.
			userInfo.setPwd(pwdEditText.getText().toString().trim());
			// The uid and login flag are stored in preferences, the user is added to the local
			// database, and the user is set on the application before the result code is returned
			// and the screen closes.
			PreferenceHelper.putString("uid", userInfo.getUid());
			PreferenceHelper.putBoolean("islogin", true);
			DBProvider.getinstance(this).addUser(userInfo);
			((MainApplication) getApplication()).setUserInfo(userInfo);
			setResult(Constants.RESULT_CODE_LOGIN_SUCCESS);
			finish();
		} else if (actionName.equals("uploadImage")) {
			// Keeps the avatar value parsed from the upload reply's JSON so the next register call
			// sends it.
			avatar = JsonResultHelper.getSuccessData((String) object, "avatar");
		}else if(actionName.equals("getBudilTel")){
			String vtel = (String) object;
			userphonEditText.setText(vtel);
		}
		
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Re-enables whatever the matching request disabled and hides its progress dialog.
		if (actionName.equals("checkTelAndNick")) {
			rightImageView.setEnabled(true);
			dismissProgressDialog();
		} else if (actionName.equals("register")) {
			rightImageView.setEnabled(true);
			skipTextView.setEnabled(true);
			dismissProgressDialog();
		} else if (actionName.equals("uploadImage")) {
			dismissProgressDialog();
		}
		
	}

	/**
	 * Rebuilds all three wheels for a year, month, and day, first limiting the day to the month's
	 * length: month 2 in year 2000 allows 29 days, and in year 1900 allows 28, so a day of 31
	 * becomes 28.
	 */
	private synchronized void setSelectTime(int year, int month, int day) {
		Date nowDate = new Date(System.currentTimeMillis());
		int cYear = nowDate.getYear();
		int cMonth = nowDate.getMonth() + 1;
		int cDay = nowDate.getDate();
		int maxYear = cYear + 1900;
		int maxMonth = 12;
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
		int maxDay;
		if (list_big.contains(String.valueOf(month))) {
			maxDay = 31;
		} else if (list_little.contains(String.valueOf(month))) {
			maxDay = 30;
			if (day > 30) {
				day = 30;
			}
		} else {
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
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
		// In the current year, months are limited to the current month; choosing that month or a
		// later one also limits days to today. If today is month 5 day 10, then month 8 day 20
		// becomes month 5 day 10.
		if (year >= maxYear) {
			maxMonth = cMonth;
			if (month >= cMonth) {
				month = cMonth;
				maxDay = cDay;
				if (day >= cDay) {
					day = cDay;
				}
			}
		}
		// The year wheel spans 101 years ending this year, so index = year - maxYear + 100; this
		// year is index 100, and 30 years ago is index 70.
		yearWheelView.setViewAdapter(getNumericWheelAdapter(this, maxYear - 100, maxYear));
		monthWheelView.setViewAdapter(getNumericWheelAdapter(this, 1, maxMonth));
		dayWheelView.setViewAdapter(getNumericWheelAdapter(this, 1, maxDay));
		yearWheelView.setCurrentItem(year - maxYear + 100);
		// The month and day wheels start at 1, so their indexes are the value minus one.
		monthWheelView.setCurrentItem(month - 1);
		dayWheelView.setCurrentItem(day - 1);
	}

	private NumericWheelAdapter getNumericWheelAdapter(Context context, int minValue, int maxValue) {
		NumericWheelAdapter new_adapter = new NumericWheelAdapter(context, minValue, maxValue);
		new_adapter.setTextColor(Color.BLACK);
		new_adapter.setTextSize(16);
		return new_adapter;
	}

	private void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the picture to this Uri, and onActivityResult uses it as the crop
		// source when no data Uri comes back.
		fileUri = PhotoOperate.getOutputMediaFileUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, RESULT_REQUEST_PHOTO);
	}

	private void photo() {
		// Opens the gallery picker, whose result carries the chosen image Uri in the returned
		// intent's data.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery share one request code. The gallery returns its image in data, while
		// the camera writes to the fileUri passed as EXTRA_OUTPUT, so fileUri is replaced only
		// when data carries one.
		if (requestCode == RESULT_REQUEST_PHOTO) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					fileUri = data.getData();
				}
				// Each crop writes to a new output Uri and is asked for a 640 by 640 result, which
				// comes back under the crop request code.
				fileCropUri = PhotoOperate.getOutputMediaFileUri();
				PhotoOperate.cropImageUri(this, fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);
			}
		} else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
			if (resultCode == RESULT_OK) {
				try {
					String filePath = PhotoOperate.getPath(this, fileCropUri);
					// The file path is wrapped as a file-scheme URL so the image loader can show
					// the cropped picture before the upload ends.
					String imageUrl = ImageDownloader.Scheme.FILE.wrap(filePath);
					imageViewLoader.loadImageFromUrl(userlogoImageView, imageUrl);
					// 上传裁剪后的头像
					ImageUpLoader imageUpLoader = new ImageUpLoader(this);
					// The upload's reply comes back as the uploadImage action, which stores the
					// avatar value and hides this progress dialog.
					imageUpLoader.uploadImage(DataProvider.HOST + "uploadAvatar.htm", "avatar", new File(filePath));
					showProgressDialog("图片上传中");
				} catch (Exception e) {
					// Any exception while finding, showing, or uploading the cropped file ends
					// here with a toast, and the avatar value stays as it was.
					showToast("图片上传失败");
				}
			}
		}
	}

}
