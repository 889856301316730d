/*
 * Hosts the app's main screen: a sliding side menu whose entries swap fragments into one content
 * container, with the shown section tracked in current and currentFragment. On start it loads the
 * user from the application object or the local database and registers a broadcast receiver. After
 * 300 ms it syncs unsent measurements and requests version, profile, slide and notice-count data
 * through provider, whose replies return by action name to handleActionSuccess and
 * handleActionFinish. A newer server version, judged by compareVer, offers an APK download; the
 * download is installed only if its package name and signatures match the installed app. The
 * accelerometer is registered in onResume and released in onPause, and a strong shake vibrates and
 * opens the shake section.
 */
package com.ixlerio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.bluetooth.BlueToothMeasureActivity;
import com.ixlerio.fragment.CoachDailyFragment;
import com.ixlerio.fragment.CoachTeamFragment;
import com.ixlerio.fragment.DailyFragment;
import com.ixlerio.fragment.MainFragment;
import com.ixlerio.fragment.MallFragment;
import com.ixlerio.fragment.TeamFragment;
import com.ixlerio.fragment.ToolFragment;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.SyncModel;
import com.ixlerio.model.UserInfo;
import com.ixlerio.model.VersionInfo;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.slidingmenu.lib.SlidingMenu;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.BadgeView;
import com.ixlerio.view.CircleImageView;
import com.ixlerio.view.MyDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity  implements SensorEventListener {

	/**
	 * Section ids passed to switchFragment and stored in current; in the shown code FRAGMENT_SHAKE
	 * is reached from onSensorChanged.
	 */
	public static final int FRAGMENT_MAIN = 1;
	public static final int FRAGMENT_DAILY = 2;
	public static final int FRAGMENT_COACH = 3;
	public static final int FRAGMENT_TOOL = 4;
	public static final int FRAGMENT_BUY = 5;
	public static final int FRAGMENT_SHAKE = 6;
	
	private Fragment currentFragment;

	/**
	 * Starts at -1 so the first switchFragment call, whatever its id, never matches and always
	 * builds a fragment.
	 */
	private int current = -1;
	private SlidingMenu slidingMenu;

	private RelativeLayout userLayout;
	private RelativeLayout homeLayout;
	private RelativeLayout dailyLayout;
	private RelativeLayout buyLayout;
	private RelativeLayout toolLayout;
	private RelativeLayout coachLayout;

	private TextView settingTextView;
	private TextView measureTextView;
	private TextView noticeParentTextView;

	private CircleImageView userlogoImageView;
	private TextView usernickTextView;

	private ImageViewLoader imageViewLoader;
	private BadgeView badgeView;

	private UserInfo userInfo;

	/**
	 * Rows sent by the latest syncData call; the syncData success handler marks exactly these rows
	 * as synced, so a newer call replaces the list before an older reply arrives.
	 */
	private List<MeasureData> nosyncDatas;

	private  boolean syncFirst=false;
	ProgressDialog progressDialog;   
	/**
	 * Download URL chosen in the update dialog and read by DownloadAsyncTask.
	 */
	private String apk_path;  

	private final  static  int INSTALL_TOKEN = 1;  
	/**
	 * Folder under the external storage root; FILE_NAME is the single file that each download
	 * overwrites.
	 */
	private static final String FILE_PATH = Environment.getExternalStorageDirectory()+"/AutoUpdate/";//下载路径的文件夹
	private static final String FILE_NAME = FILE_PATH+"AutoUpdate.apk";// 下载文件的名称及类型
	SensorManager sensorManager = null;//传感感应器的管理对象
	Vibrator vibrator = null;//手机震动对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 开启调试模式 */
		UpdateConfig.setDebug(true);

		/** 是否仅仅在WIFI下进行版本更新 */
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		/** 检查更新 */
		UmengUpdateAgent.update(this);

		/** 设置普通自定义 Notification 样式 */
		UmengUpdateAgent.setRichNotification(true);

		/** 设置监听回调*/
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				
			}

		});
		// These services are used by onResume, onPause and onSensorChanged.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
	}

	@Override
	public void initViewFromXML() {
		setSwipeBackEnable(false);
		hideFrontTitleBar();
		hideBackTitleBar();
		hideBackStatuBar();
		setContent(R.layout.activity_main);

		slidingMenu=(SlidingMenu) findViewById(R.id.sm_act_main);
		// Menu width is four fifths of Dwidth, multiplied before dividing, e.g. 1080 gives 4320 /
		// 5 = 864.
		slidingMenu.setBehindWidth(Dwidth*4/5);
		userLayout=(RelativeLayout) findViewById(R.id.layout_menu_user);
		homeLayout=(RelativeLayout) findViewById(R.id.layout_menu_home);
		dailyLayout=(RelativeLayout) findViewById(R.id.layout_menu_daily);
		buyLayout=(RelativeLayout) findViewById(R.id.layout_menu_buy);
		toolLayout=(RelativeLayout) findViewById(R.id.layout_menu_tools);
		coachLayout=(RelativeLayout) findViewById(R.id.layout_menu_coach);
		usernickTextView=(TextView) findViewById(R.id.text_menu_username);
		userlogoImageView=(CircleImageView) findViewById(R.id.image_menu_userlogo);
		settingTextView=(TextView) findViewById(R.id.text_menu_setting);
		measureTextView=(TextView) findViewById(R.id.text_menu_measure);
		noticeParentTextView=(TextView) findViewById(R.id.text_act_main_noticeParent);
		// The badge sits on the notice text view; its text comes from the getNoticeNum reply.
		badgeView = new BadgeView(this, noticeParentTextView);  
		badgeView.setBadgePosition(BadgeView.POSITION_CENTER); 
	}

	@Override
	public void initData() {
		// Falls back to the database row for the stored uid when the application holds no user,
		// then caches it in the application.
		imageViewLoader = ImageViewLoader.getinstance(this);
		userInfo=((MainApplication)getApplication()).getUserInfo();
		if (userInfo==null) {
			userInfo=DBProvider.getinstance(this).getUserinfo(PreferenceHelper.getString("uid", ""));
			((MainApplication)getApplication()).setUserInfo(userInfo);
		}
		registerBCR();
		// Sync, server requests and the first fragment switch all run 300 ms later on the handler,
		// not directly here.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				syncData(false);//同步数据
				syncFirst=true;
				// Build type follows the app label: a label containing "蓝牙" gives "bluetooth", any
				// other gives "wifi"; the reply returns as the "version" action.
				String type ;
				if (getApplicationName().contains("蓝牙")) {
					type="bluetooth";
				}else{
					type="wifi";
				}
				provider.checkVersion(type);
				provider.getMyInfo();//拉取个人信息
				provider.getslideInfo();//拉取引导视频
				provider.getNoticeNum();//拉取未读提醒数
				switchFragment(FRAGMENT_MAIN);
			}
		}, 300);

	}

	@Override
	public void fillView() {
		// The menu header is filled only when a user was found.
		if (userInfo!=null) {
			imageViewLoader.loadImageFromUrl(userlogoImageView, userInfo.getAvatar());
			usernickTextView.setText(userInfo.getNick());
		}
	}

	@Override
	public void initListener() {
		//设置
		settingTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,SettingActivity.class);
				// Request code 2; onActivityResult acts on the result code, not on this request
				// code.
				startActivityForResult(intent, 2); 
			}
		});

		//头像用户昵称
		userLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,SettingActivity.class);
				startActivityForResult(intent, 2); 
			}
		});
		//每日助手
		dailyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu entry toggles the menu first and swaps the fragment 300 ms later on
				// the handler.
				slidingMenu.toggle();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchFragment(FRAGMENT_DAILY);
					}
				}, 300);
			}
		});

		//教练园地
		coachLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchFragment(FRAGMENT_COACH);
					}
				}, 300);
			}
		});

		//工具
		toolLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchFragment(FRAGMENT_TOOL);
					}
				}, 300);
			}
		});
		//智能购物
		buyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchFragment(FRAGMENT_BUY);
					}
				}, 300);
			}
		});

		//首页
		homeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchFragment(FRAGMENT_MAIN);
					}
				}, 300);
			}
		});

		//测量体脂
		measureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the measuring screen with the same app-label test used for the version
				// type.
				Intent intent = new Intent(MainActivity.this,getApplicationName().contains("蓝牙")?BlueToothMeasureActivity.class:MeasureActivity.class);
				startActivity(intent); 
			}
		});

		// Closing the menu while the coach section is shown refreshes the notice count after 2 s.
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				if (current==FRAGMENT_COACH) {
					System.err.println("------------ddd");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							provider.getNoticeNum();
						}
					}, 2000);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Custom result codes: a user exit ends this screen and opens user verification; a calendar
		// selection needs a non-null Intent whose extras carry a Date under "time".
		if (resultCode==Constants.RESULT_CODE_USER_EXIT) {
			finish();
			startActivity(new Intent(this,UserVerifyActivity.class));
		}else if (resultCode==Constants.RESULT_CODE_CALENDAR_SELECTED) {
			Date date= (Date) data.getExtras().get("time");
			if (currentFragment instanceof MainFragment) {
				((MainFragment)currentFragment).onOneDaySelect(date);
				((MainFragment)currentFragment).setFiveDays(date);
			}
		}
		// Every result, including one after a user exit, is forwarded to the fragment currently
		// shown.
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}
	@SuppressWarnings("incomplete-switch")
	public void switchFragment(int fragment){
		// Choosing the section already shown does nothing, so it is not rebuilt.
		if (current!=fragment) {
			Fragment nextFragment=null;
			String uid=PreferenceHelper.getString("uid", "");
			Bundle bundle=new Bundle();
			switch (fragment) {
			case FRAGMENT_MAIN:
				nextFragment=new MainFragment();
				break;
			// Coaches get the coach daily view with only the uid; other users also get their nick
			// in the bundle.
			case FRAGMENT_DAILY:
				bundle.putString("uid", uid);
				if (userInfo.isCoach()) {
					 nextFragment=CoachDailyFragment.getInstance(bundle);
				}else{
					bundle.putString("nick", userInfo.getNick());
					nextFragment=DailyFragment.getInstance(bundle);
				}
				break;
			case FRAGMENT_TOOL:
				nextFragment=new ToolFragment();
				break;
			case FRAGMENT_COACH:
				if (userInfo.isCoach()) {
					bundle.putString("uid", uid);
					nextFragment=CoachTeamFragment.getInstance(bundle);
				}else{
					// A fresh non-coach opens WenJuanActivity instead; nextFragment stays null, so
					// current is unchanged and the same entry launches it again next time.
					if (userInfo.isFresh()) {
						Intent intent = new Intent(this,WenJuanActivity.class);
						intent.putExtra("uid", PreferenceHelper.getString("uid", ""));
						startActivity(intent); 
						break;
					}
					bundle.putString("uid", uid);
					nextFragment=TeamFragment.getInstance(bundle);
				}
				break;
			case FRAGMENT_BUY:
				nextFragment=new MallFragment();
				break;		
			// Coaches see their own team list through a prefixed uid, e.g. uid "42" becomes
			// "self_42"; others pass the plain uid.
			case FRAGMENT_SHAKE:
				if (userInfo.isCoach()) {
					uid = "self_"+uid;
				}
				bundle.putString("uid", uid);
				nextFragment=TeamFragment.getInstance(bundle);
			break;
			}
			// State changes only when a fragment was built; commitNowAllowingStateLoss replaces
			// synchronously, so callers can use currentFragment as soon as this returns.
			if (nextFragment!=null) {
				currentFragment=nextFragment;
				current=fragment;
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, nextFragment).setTransition(FragmentTransaction.TRANSIT_NONE).commitNowAllowingStateLoss();
			}
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and replaced by a confirm dialog that a touch outside cannot cancel;
		// only the positive button finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MyDialog.Builder builder = new MyDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("是否退出？");
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			MyDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();          
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 自定义导航栏点击事件
	 */
	public void onNavigation() {
		slidingMenu.toggle();
	}


	/**
	 * Both actions go to receiver, which is unregistered in onDestroy.
	 */
	private void registerBCR() {
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("action_userinfo_modify");//个人信息修改广播
		intentFilter.addAction("action_measure_complete");//测量数据传递过来
		registerReceiver(receiver,intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Shake detection runs only while the activity is resumed; onResume registers the listener
		// again.
		sensorManager.unregisterListener(this);
	}
	
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Reloads the user each time fragments resume, with the same database fallback as
		// initData.
		userInfo=((MainApplication)getApplication()).getUserInfo();
		if (userInfo==null) {
			userInfo=DBProvider.getinstance(this).getUserinfo(PreferenceHelper.getString("uid", ""));
			((MainApplication)getApplication()).setUserInfo(userInfo);
		}	
	}
	
	
	/**
	 * 版本更新提示
	 * @param downUrl      下载地址
	 * @param updateLog    更新相关说明
	 */
	public void showDownDialog(final String downUrl,String updateLog){

		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("发现新版本");
		builder.setMessage(updateLog);
		builder.setPositiveButton("现在下载",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The URL is stored in the field before the task starts because the task reads the
				// field, not a parameter.
				apk_path = downUrl;
				dialog.dismiss();
				showDownloadDialog();
			}
		});

		builder.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				dialog.dismiss();
			}
		});
		MyDialog dialog = builder.create();
		// Unlike the exit dialog, the update prompt can be dismissed by touching outside.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**    
	 * 显示下载进度条界面    
	 */   
	public void showDownloadDialog(){   
		// Not cancelable; onPreExecute shows it and onPostExecute dismisses it, so it stays for
		// the whole download.
		progressDialog=new ProgressDialog(this);  
		progressDialog.setTitle("正在下载...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new DownloadAsyncTask().execute();   
	}   

	private void installApp() {
		File appFile = new File(FILE_NAME);   
		// Install starts only when the file exists and passes the signature check; otherwise
		// nothing happens.
		if (appFile.exists() && isSignedAsInstalledApp(appFile)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + appFile.toString()); 
			intent.setDataAndType(uri,"application/vnd.android.package-archive");   
			startActivity(intent);
		}   
	}   

	/**
	 * False when the archive can't be parsed, has no signatures, or names another package;
	 * otherwise the installed and archive signature arrays must match element by element, in
	 * order.
	 */
	private boolean isSignedAsInstalledApp(File appFile) {
		PackageManager manager = getPackageManager();
		PackageInfo archiveInfo = manager.getPackageArchiveInfo(appFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns 1 when the stream is read through and flushed, and null after any exception.
	 */
	private class DownloadAsyncTask extends AsyncTask<Void, Integer, Integer>{  
		@Override
		protected void onPreExecute(){
			progressDialog.show();
		}
		@Override
		protected Integer doInBackground(Void... params){
			HttpURLConnection con = null;
			InputStream is = null;
			FileOutputStream os = null;
			try{
				URL url = new URL(apk_path);
				con = (HttpURLConnection)url.openConnection();
				is = con.getInputStream();
				// getContentLength gives -1 when the server sends no length.
				long total_length = con.getContentLength();
				File file_path = new File(FILE_PATH);   
				if(!file_path.exists()) { 
					file_path.mkdir();   
				}
				// FileOutputStream truncates any earlier file at the same path.
				os= new FileOutputStream(new File(FILE_NAME));
				final int bufferSize = 1048576;// 缓冲区大小是1M
				byte[] buffer = new byte[bufferSize];   
				long current_len = 0;   
				while(true){
					int len = is.read(buffer);
					if(len==-1){
						break;
					}
					os.write(buffer, 0, len);

					current_len += len;   
					// Float division before the cast, e.g. 3 MB read of 12 MB gives 0.25 * 100 =
					// 25.
					final int curProgress=(int) ((float) current_len/total_length*100);
					publishProgress(curProgress);
					// Stops once the declared length has been read rather than waiting for the end
					// of the stream; without a declared length (-1) it reads to the end.
					if (total_length > 0 && current_len >= total_length) {   
						break;   
					}   
				}   
				os.flush();   
				return 1;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if (os != null){
					try{
						os.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				if (is != null){
					try{
						is.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				if (con != null){
					con.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the percentage from publishProgress.
			progressDialog.setProgress(values[0]);

		};
		@Override
		protected void onPostExecute(Integer result){
			// Only a finished download is installed, so an older file left in the folder is not
			// opened; installApp's existence and signature checks then decide.
			progressDialog.dismiss();
			if (result != null) {
				installApp();
			}
		}
	}

	/**
	 * 数据同步
	 */
	public void syncData(boolean diaFlag){
		// With diaFlag true a progress dialog is shown; handleActionFinish dismisses it for
		// "syncData".
		if (diaFlag) {
			showProgressDialog("数据同步中");
		}
		// Builds the JSON array by hand from each unsynced row; an empty list sends "[]".
		nosyncDatas = DBProvider.getinstance(this).getNoSyncData(userInfo.getUid());
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("[");
		if (!nosyncDatas.isEmpty()) {
			for(int i=0;i<nosyncDatas.size();i++){
				MeasureData measureData = nosyncDatas.get(i);
				sBuffer.append("{");
				sBuffer.append("\"w\":"+measureData.getW()+",");
				sBuffer.append("\"bmi\":"+measureData.getBmi()+",");
				sBuffer.append("\"fat\":"+measureData.getFat()+",");
				sBuffer.append("\"tbw\":"+measureData.getTbw()+",");
				sBuffer.append("\"lbm\":"+measureData.getLbm()+",");
				sBuffer.append("\"bmc\":"+measureData.getBmc()+",");
				sBuffer.append("\"vat\":"+measureData.getVat()+",");
				sBuffer.append("\"kcal\":"+measureData.getKcal()+",");
				sBuffer.append("\"bodyAge\":"+measureData.getBodyAge()+",");
				sBuffer.append("\"smr\":"+measureData.getSmr()+",");
				sBuffer.append("\"measureTime\":"+measureData.getMeasureTime());
				sBuffer.append("}");
				// Commas go only between objects, e.g. two rows give [{...},{...}].
				if (i<nosyncDatas.size()-1 ) {
					sBuffer.append(",");
				}
			}
		}
		sBuffer.append("]");
		String data=sBuffer.toString();
		// Last sync time is read from preferences under the uid as key, defaulting to 0, and sent
		// as text such as "0".
		Long lastSync = PreferenceHelper.getLong(userInfo.getUid(), 0);
		provider.syncData(""+lastSync,data );
	}
	/**
	 * Each resume checks the version and notice count again and registers the accelerometer at
	 * normal rate.
	 */
	public void onResume() {
		super.onResume();
		String type ;
		if (getApplicationName().contains("蓝牙")) {
			type="bluetooth";
		}else{
			type="wifi";
		}
		provider.checkVersion(type);
		provider.getNoticeNum();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("syncData")) {
			// The sync dialog is closed here, not in the success branch.
			dismissProgressDialog();
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("syncData")) {
			// Order: mark sent rows synced, insert server rows already flagged synced, delete rows
			// the server lists, then refresh the main fragment.
			DBProvider dbProvider = DBProvider.getinstance(this);
			dbProvider.updateMeasureSyncState(nosyncDatas, userInfo.getUid());
			SyncModel syncModel=(SyncModel) object;
			List<MeasureData> delDatas = syncModel.getDelResults();//待删除的数据
			List<MeasureData> newDatas = syncModel.getResults();//新增的数据
			if (newDatas!=null&&!newDatas.isEmpty()) {
				for (MeasureData measureData : newDatas) {
					measureData.setIssync(true);
				}
				dbProvider.addMeasureDates(newDatas);//同步新的数据
			}
			if (delDatas!=null&&!delDatas.isEmpty()) {
				for (MeasureData measureData : delDatas) {
					dbProvider.deleMeasureData(measureData);//删除数据
				}
			}
			if (currentFragment instanceof MainFragment) {
				((MainFragment)currentFragment).onMeasureComplete();
			}
		}else if (actionName.equals("getMyInfo")) {
			// The new profile is stored and broadcast, so this activity's receiver refreshes the
			// menu header and the main fragment.
			userInfo=(UserInfo) object;
			((MainApplication)getApplication()).setUserInfo(userInfo);
			sendBroadcast(new Intent("action_userinfo_modify"));
		}else if (actionName.equals("getNoticeNum")) {
			// Badge shows the count and is hidden when it is 0.
			int num=(Integer) object;
			badgeView.setText(""+num);
			if (num!=0) {
				badgeView.show();
			} else {
				badgeView.hide();
			}
		}else if (actionName.equals("version")) {
			VersionInfo versionInfo=(VersionInfo) object;
			if (versionInfo!=null&&versionInfo.getData()!=null) {
				// Prompts only when the local version is lower, e.g. "1.2.3" against "1.3.0" gives
				// -1; the update log passed is empty.
				if (compareVer(getAppVersion(), versionInfo.getData().getVersion()) <0) {
					showDownDialog(versionInfo.getData().getUrl(), "");
				}
			}
		}
	}


	private BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the user from the application and refreshes the header, then the main
			// fragment if shown.
			if (intent.getAction().equals("action_userinfo_modify")) {//个人资料 
				userInfo=((MainApplication)getApplication()).getUserInfo();
				if (userInfo!=null) {
					imageViewLoader.loadImageFromUrl(userlogoImageView, userInfo.getAvatar());
					usernickTextView.setText(userInfo.getNick());
					if (currentFragment instanceof MainFragment) {
						((MainFragment)currentFragment).onUserinfoModify();
					}
				}
			}
			if (intent.getAction().equals("action_measure_complete")) {//测量完成
				// Toggles the menu, shows the main section (a no-op if already shown), notifies
				// it, and syncs 10 s later.
				slidingMenu.toggle();
				switchFragment(FRAGMENT_MAIN);//切换到首页
				if (currentFragment instanceof MainFragment) {
					((MainFragment)currentFragment).onMeasureComplete();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						syncData(false);//同步数据
					}
				},10000);
			}
		}
	};


	/**
	 * 比较版本号大小
	 * @return int    [当curVer > anotherVer 返回正数，当curVer < anotherVer 返回负数，相等返回0]
	 *
	 */
	public static int compareVer( String curVer ,  String anotherVer )     
	{  
		int i = 0;  
		int ret = 0;  
		int base = 3;
		String[] bigArr = curVer.split( "\\.");   
		String[] smallArr = anotherVer.split( "\\.");   
		for (i = 0 ; i < base ; i++ )   
		{    
			// When one string runs out first, the other's next part decides, signed: "1.2" against
			// "1.2.5" gives -5, while "1.2" against "1.2.0" gives 0.
			if (i >= bigArr.length )   
			{    
				if (i < smallArr.length )   
				{   
					ret = -Integer.parseInt(smallArr[ i]);  
				}   
				break ;    
			}   
			else if (i >= smallArr.length )   
			{   
				ret = Integer.parseInt(bigArr[ i]);  
				break ;    
			}    
			else if (Integer.parseInt(bigArr[ i]) > Integer.parseInt(smallArr[ i]) )   
			{   
				ret = 1 ;  
				break ;    
			}   
			else if (Integer.parseInt(bigArr[ i]) < Integer.parseInt(smallArr[ i]) )   
			{   
				ret = -1 ;  
				break ;    
			}   
		}   
		return ret;  
	}   


	/**
	 * 获取本地应用的版本号
	 */
	public String getAppVersion() {
		// Stays null when the package lookup throws.
		String version = null;
		try {
			PackageManager manager;//包管理器
			PackageInfo info;//包信息
			manager = getPackageManager();
			info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	public String getApplicationName(){
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if(sensorType == Sensor.TYPE_ACCELEROMETER){
			// A reading above 17 m/s² on any axis counts as a shake; gravity alone is about 9.8,
			// so a resting phone stays below it.
			if((Math.abs(values[0])>17 ||Math.abs(values[1]) > 17 || Math.abs(values[2])> 17)){
				//摇动手机后，再伴随震动提示~~      
				vibrator.vibrate(new long[]{200,100,200,100}, -1);      
				// Closes the menu before the swap; later shakes still vibrate, but switchFragment
				// returns early while the shake section is current.
				slidingMenu.showContent();
				switchFragment(FRAGMENT_SHAKE);
			}
		} 
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


}
