/*
 * Shows one user's body-composition readings for a chosen day: a five-day strip of dates in a
 * grid, nine indicator tiles, a time label with arrows to step through that day's readings, and a
 * share sheet. initData loads the user and builds the date list and its adapter; fillView binds
 * the adapter and loads today through onOneDaySelect, which queries the day's records into datas
 * and displays the last one. The arrows move timeIndex through datas, and tapping a date or
 * finishing a measurement re-queries and recentres the strip. Each tile opens a detail screen
 * carrying currentData, but only while hasData is true.
 */
package com.ixlerio.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.activity.TrendSumListActivity;
import com.ixlerio.activity.ZBBMIActivity;
import com.ixlerio.activity.ZBBODYAGEActivity;
import com.ixlerio.activity.ZBFatActivity;
import com.ixlerio.activity.ZBKCALActivity;
import com.ixlerio.activity.ZBLBMActivity;
import com.ixlerio.activity.ZBSMRActivity;
import com.ixlerio.activity.ZBSUMActivity;
import com.ixlerio.activity.ZBVatActivity;
import com.ixlerio.activity.ZBWaterActivity;
import com.ixlerio.activity.ZBWeightActivity;
import com.ixlerio.adapter.DaySelectAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.base.BaseFragment;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.helpers.IndicatorHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.calender.CalendarViewDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Listeners cast mActivity to BaseActivity, and to MainActivity for navigation and refresh,
 * without checks, so the host activity must be of those types.
 */
public class MainFragment extends BaseFragment {

    private GridView gridView;
    private ImageView navigationImg;
    private ScrollView scrollView;
    private ImageView calendarImg;
    private ImageView refreshImg;
    private TextView titleTextView;
    private ImageView zbsumImageView;
    private TextView  timeTextView;
    /**
     * Built in initData over the dates list and the display width; fillView binds it to the grid.
     */
    private DaySelectAdapter daySelectAdapter;
    /**
     * Holds five consecutive days with the focus date in the middle (index 2); it is cleared and
     * refilled in place, then the adapter is notified.
     */
    private List<Date>       dates    = new ArrayList<Date>();
    /**
     * Records for the selected day as returned by DBProvider, replaced wholesale on each day
     * selection; timeIndex indexes into it.
     */
    private List<MeasureData>       datas    = new ArrayList<MeasureData>();
    private int              width;
    /**
     * True only when the last day selection found at least one record; every tile and the summary
     * icon check it before opening a detail screen.
     */
    private boolean hasData;
    private UserInfo userInfo;
    private ImageView imgTimeleft;
	private ImageView imgTimeright;
	/**
	 * The record currently shown on the tiles and handed to detail screens as the "data" extra.
	 */
	private MeasureData currentData;
	/**
	 * Position of currentData in datas; it starts at the last index, and the left arrow moves it
	 * toward 0.
	 */
	private int timeIndex;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

	private ImageView shareImg;

	private LinearLayout weightLayout;
	private TextView weightTv;
	private TextView weightTag;
	
	private LinearLayout fatLayout;
	private TextView fatTv;
	private TextView fatTag;
	
	private LinearLayout vatlayout;
	private TextView vatTv;
	private TextView vatTag;
	
	private LinearLayout tbwLayout;
	private TextView tbwTv;
	private TextView tbwTag;
	
	private LinearLayout lbmlayout;
	private TextView lbmTv;
	private TextView lbmTag;
	
	private LinearLayout kcalLayout;
	private TextView kcalTv;
	private TextView kcalTag;
	
	private LinearLayout bmiLayout;
	private TextView bmiTv;
	private TextView bmiTag;
	
	private LinearLayout bodyageLayout;
	private TextView bodyageTv;
	private TextView bodyageTag;
	
	private LinearLayout smrLayout;
	private TextView smrTv;
	private TextView smrTag;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once and keeps the view in mFragmentView, so a later onCreateView returns
        // the same tree with its bound state.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_main, container, false);
        }

        return mFragmentView;
    }

    @Override
    public void initViewFromXML() {
        // getView() returns the tree from onCreateView, so this method has to run after
        // onCreateView has returned.
        gridView = (GridView) getView().findViewById(R.id.grid_frg_main);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollview_frg_main);
        navigationImg = (ImageView) getView().findViewById(R.id.image_frg_main_navigation);
        calendarImg = (ImageView) getView().findViewById(R.id.image_frg_main_calendar);
        refreshImg = (ImageView) getView().findViewById(R.id.img_frg_main_time_refresh);
        shareImg = (ImageView) getView().findViewById(R.id.image_frg_main_share);
        titleTextView = (TextView) getView().findViewById(R.id.text_frg_main_username);
        zbsumImageView = (ImageView) getView().findViewById(R.id.img_frg_main_sum);
        timeTextView = (TextView) getView().findViewById(R.id.text_frg_main_time);
        imgTimeleft = (ImageView) getView().findViewById(R.id.img_frg_main_time_left);
        imgTimeright = (ImageView) getView().findViewById(R.id.img_frg_main_time_right);

        weightLayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_weight);
        weightTv = (TextView) getView().findViewById(R.id.tv_frg_main_weight);
        weightTag = (TextView) getView().findViewById(R.id.tag_frg_main_weight);

        fatLayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_fat);
        fatTv = (TextView) getView().findViewById(R.id.tv_frg_main_fat);
        fatTag = (TextView) getView().findViewById(R.id.tag_frg_main_fat);

        vatlayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_vat);
        vatTv = (TextView) getView().findViewById(R.id.tv_frg_main_vat);
        vatTag = (TextView) getView().findViewById(R.id.tag_frg_main_vat);

        tbwLayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_tbw);
        tbwTv = (TextView) getView().findViewById(R.id.tv_frg_main_tbw);
        tbwTag = (TextView) getView().findViewById(R.id.tag_frg_main_tbw);
        
        lbmlayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_lbm);
        lbmTv = (TextView) getView().findViewById(R.id.tv_frg_main_lbm);
        lbmTag = (TextView) getView().findViewById(R.id.tag_frg_main_lbm);
        
        kcalLayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_kcal);
        kcalTv = (TextView) getView().findViewById(R.id.tv_frg_main_kcal);
        kcalTag = (TextView) getView().findViewById(R.id.tag_frg_main_kcal);
        
        bmiLayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_bmi);
        bmiTv = (TextView)getView(). findViewById(R.id.tv_frg_main_bmi);
        bmiTag = (TextView) getView().findViewById(R.id.tag_frg_main_bmi);

        bodyageLayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_bodyage);
        bodyageTv = (TextView) getView().findViewById(R.id.tv_frg_main_bodyage);
        bodyageTag = (TextView) getView().findViewById(R.id.tag_frg_main_bodyage);
        
        smrLayout = (LinearLayout) getView().findViewById(R.id.layout_frg_main_smr);
        smrTv = (TextView) getView().findViewById(R.id.tv_frg_main_smr);
        smrTag = (TextView) getView().findViewById(R.id.tag_frg_main_smr);
    }

    @Override
    public void initData() {
    	// Prefers the app-wide cached user; otherwise loads it by the stored "uid" preference and
    	// caches it so other screens share the same object.
    	userInfo=((MainApplication)mActivity.getApplication()).getUserInfo();
		 if(userInfo==null){
			 userInfo=DBProvider.getinstance(mActivity).getUserinfo(PreferenceHelper.getString("uid", ""));
			 ((MainApplication) mActivity.getApplication()).setUserInfo(userInfo);
		 }
         // five days centred on today
         Calendar ca = Calendar.getInstance();
         // Calendar.getInstance starts at the current moment, so each date keeps the current time
         // of day; going back 2 and then forward 1 four times yields today-2 through today+2.
         ca.add(Calendar.DATE, -2);
         Date date0=ca.getTime();
         ca.add(Calendar.DATE, 1);
         Date date1=ca.getTime();
         ca.add(Calendar.DATE, 1)       ;
         Date  date2=ca.getTime();
         ca.add(Calendar.DATE, 1)       ;
         Date date3=ca.getTime();
         ca.add(Calendar.DATE, 1)    ;
         Date date4=ca.getTime();
         dates.add(date0);
         dates.add(date1);
         dates.add(date2);
         dates.add(date3);
         dates.add(date4);
         // Raw display width in pixels, which the adapter uses to size the five day cells.
         width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
         daySelectAdapter = new DaySelectAdapter(mActivity,dates, width);
    }

    @Override
    public void fillView() {
    	
    	// Depends on daySelectAdapter from initData and gridView from initViewFromXML, so both
    	// must have run first.
    	gridView.setAdapter(daySelectAdapter);
    	
    	// When the user is still missing, it is reloaded and cached here, but the title is left
    	// unset in that branch.
    	if(userInfo!=null){
    		titleTextView.setText(userInfo.getNick());
    	
    	}else{
			 userInfo=DBProvider.getinstance(mActivity).getUserinfo(PreferenceHelper.getString("uid", ""));
			 ((MainApplication) mActivity.getApplication()).setUserInfo(userInfo);
		 }
    	
    	// onOneDaySelect reads userInfo's uid, so the user has to be loaded before this call.
    	onOneDaySelect(new Date());
    }

    @Override
    public void initListener() {
                
    	// All nine tiles follow one pattern: with data, open that indicator's screen with
    	// currentData as the "data" extra; without data, show a toast. putExtra needs MeasureData
    	// to be Serializable or Parcelable.
    	weightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBWeightActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	tbwLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBWaterActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	smrLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBSMRActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	// The summary icon uses the same hasData gate and "data" extra as the tiles.
    	zbsumImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBSUMActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	fatLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBFatActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	vatlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBVatActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	lbmlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBLBMActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	bmiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBBMIActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	bodyageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBBODYAGEActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
    	kcalLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasData){
					Intent intent=new Intent(mActivity,ZBKCALActivity.class);
					intent.putExtra("data", currentData);
					startActivity(intent);
				}else {((BaseActivity) mActivity).showToast("当前日期无数据");
				}
			}
		});
    	
        // Opens the host's navigation through MainActivity.
        navigationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) mActivity).onNavigation();
            }
        });

        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        
        calendarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showCalendarDialog();
            }
        });
        
        // Steps to the previous reading of the day. Example with 3 readings: timeIndex 2 → 1 shows
        // both arrows, then 1 → 0 hides the left arrow and keeps the right one.
        imgTimeleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeIndex--;
				if(timeIndex>0){
					imgTimeleft.setVisibility(View.VISIBLE);
				}else {
					imgTimeleft.setVisibility(View.GONE);
				}
				// Arrow visibility is recomputed from the new index before the range check, so the
				// arrows reflect the index even when no record is shown.
				if(timeIndex==datas.size()-1){
					imgTimeright.setVisibility(View.GONE);
				}else {
					imgTimeright.setVisibility(View.VISIBLE);
				}
				// Outside the bounds of datas the tiles and currentData stay as they were.
				if(timeIndex<0||timeIndex>=datas.size())return;
				else{
					currentData=datas.get(timeIndex);
					fillviewByOneData(currentData);
				}
			}
		});
        
        imgTimeright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps to the next reading; reaching datas.size()-1 hides the right arrow.
				// Example with 3 readings: 0 → 1 shows both arrows, and 1 → 2 hides the right one.
				timeIndex++;
				if(timeIndex>0){
					imgTimeleft.setVisibility(View.VISIBLE);
				}else {
					imgTimeleft.setVisibility(View.GONE);
				}
				if(timeIndex==datas.size()-1){
					imgTimeright.setVisibility(View.GONE);
				}else {
					imgTimeright.setVisibility(View.VISIBLE);
				}
				if(timeIndex<0||timeIndex>=datas.size())return;
				else{
						currentData=datas.get(timeIndex);
						fillviewByOneData(currentData);
				}
			}
		});
        
        // Asks the host to sync measurement data; the true argument is passed straight through to
        // MainActivity.syncData.
        refreshImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).syncData(true);
			}
		});



        // Loads the tapped date, then rebuilds the strip centred on it. Example: with the strip
        // centred on today, tapping position 4 (today+2) loads that day and the strip becomes
        // today through today+4.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Calendar ca = Calendar.getInstance();
                // The date is read into a local before dates is cleared below, so clearing the
                // list cannot affect the selection.
                Date d=dates.get(position);
                ca.setTime(d);
                onOneDaySelect(d);
                ca.add(Calendar.DATE, -2);
                Date date0 = ca.getTime();
                ca.add(Calendar.DATE, 1);
                Date date1 = ca.getTime();
                ca.add(Calendar.DATE, 1);
                Date date2 = ca.getTime();
                ca.add(Calendar.DATE, 1);
                Date date3 = ca.getTime();
                ca.add(Calendar.DATE, 1);
                Date date4 = ca.getTime();
                dates.clear();
                dates.add(date0);
                dates.add(date1);
                dates.add(date2);
                dates.add(date3);
                dates.add(date4);
                daySelectAdapter.notifyDataSetChanged();
            }

        });

    }
    
    /**
     * Recentres the strip on date with the same five-day layout as a grid tap; it needs
     * daySelectAdapter, so initData must have run.
     */
    public void setFiveDays(Date date){
    	
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.add(Calendar.DATE, -2);
        Date date0 = ca.getTime();
        ca.add(Calendar.DATE, 1);
        Date date1 = ca.getTime();
        ca.add(Calendar.DATE, 1);
        Date date2 = ca.getTime();
        ca.add(Calendar.DATE, 1);
        Date date3 = ca.getTime();
        ca.add(Calendar.DATE, 1);
        Date date4 = ca.getTime();
        dates.clear();
        dates.add(date0);
        dates.add(date1);
        dates.add(date2);
        dates.add(date3);
        dates.add(date4);
        daySelectAdapter.notifyDataSetChanged();
    
    }
    
    /**
     * Opens the calendar picker for a result with request code 0, passing "isafter" as false.
     */
    private void showCalendarDialog(){
    	
    	Intent toDate=new Intent(mActivity,CalendarViewDialog.class);
    	toDate.putExtra("isafter", false);
    	
    	startActivityForResult(toDate,0);
    }
    
    /**
     * Shows the latest reading of one day, or zeroed tiles and a toast when the day has none;
     * userInfo must be non-null because its uid keys the query.
     */
    public void onOneDaySelect(Date date){
    	
    	datas.clear();
    	datas.addAll(DBProvider.getinstance(mActivity).getMeasureDatasbyOneDay(date,userInfo.getUid()));
    	
    	// With no records the tiles are reset and hasData is cleared, so taps on tiles show the
    	// no-data toast.
    	if(datas.isEmpty()){
    		fillviewNoData();
    		hasData=false;
    		((BaseActivity) mActivity).showToast("当前日期没有测量数据！");
    	}
    	else{
    		hasData=true;
    		// Both arrows are hidden first; the right arrow stays hidden because the last record
    		// is selected, and the left one is shown only if there are earlier records. Example: 4
    		// records gives timeIndex 3 and shows only the left arrow.
    		imgTimeright.setVisibility(View.GONE);
			imgTimeleft.setVisibility(View.GONE);
    		timeIndex=datas.size()-1;
			currentData=datas.get(timeIndex);
    		if(datas.size()>1){
    			imgTimeleft.setVisibility(View.VISIBLE);
    		}else {
    			imgTimeleft.setVisibility(View.GONE);
    		}
    		fillviewByOneData(currentData);	
    	}
    	
    }
    
    /**
     * Hands each value together with its tag and value views to IndicatorHelper, which fills in
     * the text; the time label is made visible on every call.
     */
    public void fillviewByOneData(MeasureData measureData){
    	
    	IndicatorHelper.bmiTag(measureData.getBmi(), bmiTag, bmiTv);
    	IndicatorHelper.fatTag(userInfo, measureData, fatTag, fatTv);
    	IndicatorHelper.bodyageTag(userInfo, measureData.getBodyAge(), bodyageTag, bodyageTv);
    	IndicatorHelper.vatTag(measureData.getVat(), vatTag,  vatTv);
    	IndicatorHelper.tbwTag(userInfo, measureData.getTbw(), tbwTag, tbwTv);
    	IndicatorHelper.lbmTag(userInfo, measureData, lbmTag, lbmTv);
    	IndicatorHelper.kcalTag(userInfo, measureData.getKcal(), kcalTag, kcalTv);
    	IndicatorHelper.weightTag(userInfo, measureData.getW(), weightTag, weightTv);
    	IndicatorHelper.smrTag(userInfo, measureData, smrTag, smrTv);
    
    	// getMeasureTime is treated as epoch milliseconds and shown as hours and minutes in the
    	// device's default time zone.
    	SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm");
    	timeTextView.setVisibility(View.VISIBLE);
    	timeTextView.setText(simpleDateFormat.format(new Date(measureData.getMeasureTime())));
    	
    }
    
    public void fillviewNoData(){
    	
    	 // A record with every indicator at zero is passed through the same rendering path so that
    	 // each tile is reset exactly as it would be for real data.
    	 MeasureData measureData=new MeasureData();
    	 measureData.setBmc(0);
    	 measureData.setBmi(0f);
    	 measureData.setBodyAge(0);
    	 measureData.setFat(0f);
    	 measureData.setKcal(0);
    	 measureData.setLbm(0f);
    	 measureData.setTbw(0f);
    	 measureData.setVat(0f);
    	 measureData.setW(0f);
    	 // Dereferences userInfo, so this needs a loaded user like onOneDaySelect.
    	 measureData.setUid(userInfo.getUid());
    	 
    	 fillviewByOneData(measureData);
    	// Hidden after fillviewByOneData because that method makes the time label visible.
    	timeTextView.setVisibility(View.GONE);
    	
    	imgTimeright.setVisibility(View.GONE);
		imgTimeleft.setVisibility(View.GONE);
    }
    
    /**
     * Re-reads the user after a profile change, falling back to the database as initData does, and
     * refreshes the title when a user is found.
     */
    public void onUserinfoModify(){
    	userInfo=((MainApplication)mActivity.getApplication()).getUserInfo();
		 if(userInfo==null){
			 userInfo=DBProvider.getinstance(mActivity).getUserinfo(PreferenceHelper.getString("uid", ""));
			 ((MainApplication) mActivity.getApplication()).setUserInfo(userInfo);
		 }
    	if(userInfo!=null){
    		titleTextView.setText(userInfo.getNick());
    	}
    }

    /**
     * Loads today's readings, then recentres the date strip on today so the strip and the tiles
     * agree.
     */
    public void onMeasureComplete(){
    	
    	Date date=	new Date(System.currentTimeMillis());
    	onOneDaySelect(date);
    	setFiveDays(date);
        
    }
    
    /**
     * Builds a bottom share sheet with message, chat, moments, trend and cancel options; three of
     * the share options first capture the whole activity window to an image file.
     */
    public void showShareDialog() {

        final Dialog shareDailog = new Dialog(mActivity, R.style.myDialogstyle);

        // The dialog is shown before its content is set; the layout and window attributes are
        // applied at the end of this method.
        shareDailog.show();

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_share, null);
        LinearLayout smsLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_share_sms);
        LinearLayout wechatLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_share_wechat);
        LinearLayout firendLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_share_friends);
        TextView cancleTv = (TextView) view.findViewById(R.id.text_dialog_share_cancle);
        TextView trendTv = (TextView) view.findViewById(R.id.text_dialog_share_trend);
        smsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	 shareDailog.dismiss();
                 // Captures the activity's decor view, including the status bar area it covers,
                 // and writes it under a fixed file name, so each share replaces the previous
                 // image.
                 Bitmap bitmap = CommonFuncationHelper.printScreen(mActivity.getWindow().getDecorView());
                 FileHelper.saveBitmap(Constants.ImageCachePath, "screenshot.png", bitmap);
                 Intent intent = new Intent(Intent.ACTION_SEND);
                 // Starts the send activity in a new task.
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 // Shares the saved image as a file Uri with the same subject and message body
                 // text, typed as an image.
                 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Constants.ImageCachePath + "screenshot.png")));
                 intent.putExtra("subject", "示例体脂称，这是我的测量数据");
                 intent.putExtra("sms_body", "示例体脂称，这是我的测量数据");
                 intent.setType("image/*");
                 // The intent names an explicit messaging component. Without it the user is told
                 // that no messaging app was found.
                 intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
                 try {
                     startActivity(intent);
                 } catch (ActivityNotFoundException e) {
                     ((BaseActivity) mActivity).showToast("未找到短信应用");
                 }
            }
        });

        // Saves a fresh screenshot, stores the title, image path and link as the activity's share
        // data, then calls the activity's chat-share method.
        wechatLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDailog.dismiss();
                Bitmap bitmap = CommonFuncationHelper.printScreen(mActivity.getWindow().getDecorView());
                FileHelper.saveBitmap(Constants.ImageCachePath, "screenshot.png", bitmap);
                ((BaseActivity) mActivity).setShareData("示例体脂称",
                        Constants.ImageCachePath + "screenshot.png", "http://baidu.com");
                ((BaseActivity) mActivity).shareWeChat();

            }
        });

        // Same as the chat option but calls the moments-share method, and dismisses the sheet only
        // after the share calls.
        firendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bitmap bitmap = CommonFuncationHelper.printScreen(mActivity.getWindow().getDecorView());
                FileHelper.saveBitmap(Constants.ImageCachePath, "screenshot.png", bitmap);
                ((BaseActivity) mActivity).setShareData("示例体脂称",
                        Constants.ImageCachePath + "screenshot.png", "http://baidu.com");
                ((BaseActivity) mActivity).shareWechatMoments();

                shareDailog.dismiss();
            }
        });

        cancleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDailog.dismiss();
            }
        });
        
        // Opens the trend list instead of sharing, then closes the sheet.
        trendTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity,TrendSumListActivity.class);
				startActivity(intent);
				shareDailog.dismiss();
			}
		});

        shareDailog.setContentView(view);
        // Anchors the window to the bottom, wraps its height to the content and stretches it to
        // the display width, then applies the animation style.
        Window dialogWindow = shareDailog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
        p.width = mActivity.getWindowManager().getDefaultDisplay().getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(p);
        dialogWindow.setWindowAnimations(R.style.myDialogstyle);

    }

}
