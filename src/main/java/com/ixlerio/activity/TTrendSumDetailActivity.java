/*
 * Shows a summary of a chosen set of body measurements for one user: a scrollable list, a
 * start-to-end change panel and a switchable line chart of weight, fat, VAT or muscle. The records
 * and user come in through the launching Intent; initData sorts them by measure time, then builds
 * the list adapter, the initial weight chart and the change panel from the same sorted list. The
 * tab click handlers rebuild the shared lines list and chart data for one metric, but only while
 * the chart is visible. The share dialog saves a screenshot of the activity window to a cache file
 * and hands it to SMS or WeChat sharing.
 */
package com.ixlerio.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.adapter.SumDetailListAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class TTrendSumDetailActivity extends BaseActivity {
	private RelativeLayout chartLayout;
	private  ImageView backImageView;
	private ImageView shareImageView;
	private ImageView chartchangeview;
	private TextView titleTextView;
	private CircleImageView userlogoView;
	private LineChartView chart;
	private ListView listView;
	private ImageViewLoader imageViewLoader;
	private TextView downFat;
	private TextView downWeight;
	private TextView downMusle;
	private TextView downVat;
	private TextView startTv;
	private TextView endTv;
	private TextView measureDayTv;
	private TextView changeTv;
	private RelativeLayout weightLayout;
	private RelativeLayout fatLayout;
	private RelativeLayout vatLayout;
	private RelativeLayout musleLayout;
	/**
	 * Full date-and-time format used only for the start and end labels in calculate; the chart
	 * methods shadow it with a local month-day format.
	 */
	private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private	SumDetailListAdapter adapter;
	/**
	 * Sorted in place by sortData, so every later reader (adapter, chart x positions, calculate)
	 * sees the records oldest first and index i means the i-th measurement in time.
	 */
	private List<MeasureData> selectDatas;
	private UserInfo userInfo;
	/**
	 * True while the chart panel is visible; the four metric tabs ignore clicks while it is false.
	 */
	private boolean chartIsShow=false;
	/**
	 * Selected metric tab: 1 weight, 2 fat, 3 VAT, 4 muscle. It survives hiding the chart so the
	 * same tab is highlighted again when the chart is reopened.
	 */
	private int choose=1;
	@Override
	public void initViewFromXML() {
		// Every findViewById below must run before initData and initListener, which use these
		// fields without null checks.
		setSwipeBackEnable(false);
		setTitelBar(R.layout.titlebar_trendsumdetail);
		setContent(R.layout.activity_trendsumdetail);
		backImageView=(ImageView)findViewById(R.id.image_title_back);
		chartLayout=(RelativeLayout)findViewById(R.id.layout_act_sumdetail_chart);
		shareImageView=(ImageView)findViewById(R.id.image_act_trendsumdetail_share);
		chartchangeview=(ImageView)findViewById(R.id.image_act_trendsumdetail_chat);
		userlogoView=(CircleImageView)findViewById(R.id.img_act_trendsumdetail_userlogo);
		titleTextView=(TextView)findViewById(R.id.text_title);
		chart=(LineChartView)findViewById(R.id.chart_act_sumdetail);
		listView=(ListView)findViewById(R.id.listview_sumdetail);
		
		
		//统计面板
		downFat=(TextView)findViewById(R.id.text_act_trendsumdetail_downfat);
		downWeight=(TextView)findViewById(R.id.text_act_trendsumdetail_downweight);
		downMusle=(TextView)findViewById(R.id.text_act_trendsumdetail_downmusle);
		downVat=(TextView)findViewById(R.id.text_act_trendsumdetail_downvat);
		startTv=(TextView)findViewById(R.id.text_act_sumdetail_start);
		endTv=(TextView)findViewById(R.id.text_act_sumdetail_end);
		measureDayTv=(TextView)findViewById(R.id.text_act_trendsumdetail_day);
		changeTv=(TextView)findViewById(R.id.text_act_sumdetail_change);
		weightLayout=(RelativeLayout)findViewById(R.id.rellayout_trend_weight);
		fatLayout=(RelativeLayout)findViewById(R.id.rellayout_trend_fat);
		vatLayout=(RelativeLayout)findViewById(R.id.rellayout_trend_vat);
		musleLayout=(RelativeLayout)findViewById(R.id.rellayout_trend_musle);
		
	}

	
	@Override
	public void initData() {
		imageViewLoader=ImageViewLoader.getinstance(this);
		// Needs an extras bundle holding a List of MeasureData under this key; userInfo may be
		// absent and is null-checked below.
		selectDatas=(List<MeasureData>) this.getIntent().getExtras().get("selectDatas");
		userInfo=(UserInfo) this.getIntent().getExtras().get("userInfo");
		
		// Sorting must come before the adapter, chart and calculate, because calculate takes index
		// 0 as the start and the last index as the end.
		sortData();
		
		if(userInfo!=null){
			titleTextView.setText(userInfo.getNick());
			imageViewLoader.loadImageFromUrl(userlogoView, userInfo.getAvatar());
		}
		
		adapter=new SumDetailListAdapter(this, selectDatas);
		initLineChart();
		calculate();
	
	}

	@Override
	public void fillView() {
		// The adapter is created in initData, so this needs initData to have run first.
		listView.setAdapter(adapter);
	}
	
	/**
	 * 排序
	 */
	private void sortData(){
		// Bubble sort by ascending measure time; only strictly later records move, so records with
		// equal times keep their order. For times 30, 10, 20 the first pass gives 10, 20, 30.
		for(int i=0;i<selectDatas.size();i++){
			for(int j=0;j<selectDatas.size()-i-1;j++){
				MeasureData data1=selectDatas.get(j);
				MeasureData data2=selectDatas.get(j+1);
				if(data1.getMeasureTime()>data2.getMeasureTime()){
					selectDatas.set(j, data2);
					selectDatas.set(j+1, data1);
				}
			} 
		}
	}
	
	/**
	 * Shared with every tab handler: each one clears it and adds a single line, so the chart never
	 * shows more than one metric at a time.
	 */
	private List<Line> lines=new ArrayList<Line>();
	/**
	 * Keeps the axes set in initLineChart; the tab handlers swap only its lines, so the date axis
	 * stays in place.
	 */
	private LineChartData data=new LineChartData();
	
	@Override
	public void initListener() {
		weightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Redraws only while the chart is visible; a hidden chart keeps whatever metric
				// was drawn last.
				if(chartIsShow){
					choose=1;
					// Highlights this tab and clears the other three, which keeps exactly one tab
					// marked.
					weightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tenddetail_back));
					fatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					vatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					musleLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM-dd");
					List<AxisValue> axis=new ArrayList<AxisValue>();
					List<PointValue> weitghtValue=new ArrayList<PointValue>();
					String label;
					for(int i=0;i<selectDatas.size();i++){
						weitghtValue.add(new PointValue(i, selectDatas.get(i).getW()));
						label=simpleDateFormat.format(new Date(selectDatas.get(i).getMeasureTime()));
						axis.add(new AxisValue(i).setLabel(label));
					}
					Line weightLine=new Line(weitghtValue)
						.setColor(Color.parseColor("#49c5f1"))
						.setCubic(false)
						.setStrokeWidth(1)   
						.setPointRadius(2); 
					
					lines.clear();
					lines.add(weightLine);
					data.setLines(lines);
					chart.setLineChartData(data);
					Viewport v = chart.getMaximumViewport();
					// Fixed y range per metric rather than one fitted to the data; weight uses 20
					// to 180.
					v.bottom=20.0f;
					v.top=180.0f;
					// x runs from 0 to the record count, one unit past the last point index; with
					// 5 records the points sit at 0 to 4 and the view spans 0 to 5.
					v.right=selectDatas.size();
					v.left = 0.0f;
					chart.setMaximumViewport(v);
					chart.setCurrentViewport(v);
					chart.setInteractive(true);
				}
			}
		});
		
		fatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(chartIsShow){
					choose=2;
					fatLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tenddetail_back));
					weightLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					vatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					musleLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					
					List<PointValue> fatValue=new ArrayList<PointValue>();
					for(int i=0;i<selectDatas.size();i++){
						fatValue.add(new PointValue(i, selectDatas.get(i).getFat()));
					}
					Line fatLine=new Line(fatValue)
						.setColor(Color.parseColor("#f86c28"))
						.setCubic(true)
						.setStrokeWidth(1)   
						.setPointRadius(2).setSquare(true); 
					
					lines.clear();
					lines.add(fatLine);
					data.setLines(lines);
					chart.setLineChartData(data);
					Viewport v = chart.getMaximumViewport();
					// Fat uses a y range of 6 to 60.
					v.bottom=6.0f;
					v.top=60.0f;
					v.right=selectDatas.size();
					v.left = 0.0f;
					chart.setMaximumViewport(v);
					chart.setCurrentViewport(v);
					chart.setInteractive(true);
				}
			}
		});
		
		vatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(chartIsShow){
					choose=3;
					vatLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tenddetail_back));
					fatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					weightLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					musleLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					
					List<PointValue> vatValue=new ArrayList<PointValue>();
					for(int i=0;i<selectDatas.size();i++){
						vatValue.add(new PointValue(i, selectDatas.get(i).getVat()));
					}
					Line vatLine=new Line(vatValue)
						.setColor(Color.parseColor("#ea68a2"))
						.setCubic(true)
						.setStrokeWidth(1)   
						.setPointRadius(2); 
					
					lines.clear();
					lines.add(vatLine);
					data.setLines(lines);
					chart.setLineChartData(data);
					Viewport v = chart.getMaximumViewport();
					// VAT uses a y range of 1 to 9.
					v.bottom=1.0f;
					v.top=9.0f;
					v.right=selectDatas.size();
					v.left = 0.0f;
					chart.setMaximumViewport(v);
					chart.setCurrentViewport(v);
					chart.setInteractive(true);
				}
			}
		});
		
		musleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(chartIsShow){
					choose=4;
					musleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tenddetail_back));
					fatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					vatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					weightLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					
					List<PointValue> musleValue=new ArrayList<PointValue>();
					for(int i=0;i<selectDatas.size();i++){
						// The muscle tab plots getLbm values against a y range of 10 to 180.
						musleValue.add(new PointValue(i, selectDatas.get(i).getLbm()));
					}
					Line musleLine=new Line(musleValue)
						.setColor(Color.parseColor("#e22836"))
						.setCubic(true)
						.setStrokeWidth(1)   
						.setPointRadius(2); 
					
					lines.clear();
					lines.add(musleLine);
					data.setLines(lines);
					chart.setLineChartData(data);
					Viewport v = chart.getMaximumViewport();
					v.bottom=10.0f;
					v.top=180.0f;
					v.right=selectDatas.size();
					v.left = 0.0f;
					chart.setMaximumViewport(v);
					chart.setCurrentViewport(v);
					chart.setInteractive(true);
				}
			}
		});
		
		chartchangeview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All tab highlights are cleared first; when the chart opens, the switch below
				// re-marks only the remembered tab.
				musleLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
				fatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
				vatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
				weightLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
				if(chartIsShow){
					chartLayout.setVisibility(View.GONE);
					chartchangeview.setImageResource(R.drawable.title_chart);
					chartIsShow=false;
				}else {
					// Uses the remembered choose value; any value outside 1 to 4 leaves no tab
					// highlighted.
					switch (choose) {
						case 1:
							weightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tenddetail_back));
							break;
						case 2:
							fatLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tenddetail_back));
							break;
						case 3:
							vatLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tenddetail_back));
							break;
						case 4:
							musleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tenddetail_back));
							break;
					}
					chartLayout.setVisibility(View.VISIBLE);
					chartchangeview.setImageResource(R.drawable.title_sumdetail_list);
					chartIsShow=true;
				}
			}
		});
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TTrendSumDetailActivity.this.finish();
			}
		});
		shareImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
	}
	
	
	public void showShareDialog(){
		// The dialog is shown before its content view and window attributes are set below.
		final Dialog shareDailog=new Dialog(this, R.style.myDialogstyle);
		shareDailog.show();
		
		
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
		LinearLayout smsLayout=(LinearLayout) view.findViewById(R.id.layout_dialog_share_sms);
		LinearLayout wechatLayout=(LinearLayout) view.findViewById(R.id.layout_dialog_share_wechat);
		LinearLayout firendLayout=(LinearLayout) view.findViewById(R.id.layout_dialog_share_friends);
		TextView cancleTv=(TextView) view.findViewById(R.id.text_dialog_share_cancle);
		TextView trendTextView =(TextView) view.findViewById(R.id.text_dialog_share_trend);
		// The trend entry of the shared share layout is hidden on this screen.
		trendTextView.setVisibility(View.GONE);
		smsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDailog.dismiss();
				// Each share option captures the activity's decor view and overwrites the same
				// cache file name, so the latest capture is what gets shared.
				Bitmap bkBitmap=CommonFuncationHelper.printScreen(TTrendSumDetailActivity.this.getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath,"screenshot.png",bkBitmap);
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The send Intent carries the saved file as a file Uri, image type and text under
				// both subject and sms_body keys.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Constants.ImageCachePath + "screenshot.png")));
				intent.putExtra("subject", "云杉体脂秤，这是我的测量数据");
				intent.putExtra("sms_body", "云杉体脂秤，这是我的测量数据");
				intent.setType("image/*");
				// Pins the Intent to a specific messaging component; if it is not installed,
				// startActivity throws and a toast is shown instead.
				intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					showToast("未找到短信应用");
				}
			}
		});
		wechatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog before capturing, then stores the title, image path and link
				// through setShareData before shareWeChat.
				shareDailog.dismiss();
				Bitmap bkBitmap=CommonFuncationHelper.printScreen(TTrendSumDetailActivity.this.getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath,"screenshot.png",bkBitmap);
				TTrendSumDetailActivity.this.setShareData("云杉体脂秤",Constants.ImageCachePath+"screenshot.png", "http://scale.example");
				shareWeChat();
			}
		});
		firendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other options, this one captures and shares first and closes the
				// dialog last.
				Bitmap bkBitmap=CommonFuncationHelper.printScreen(TTrendSumDetailActivity.this.getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath,"screenshot.png",bkBitmap);
				TTrendSumDetailActivity.this.setShareData("云杉体脂秤",Constants.ImageCachePath+"screenshot.png", "http://scale.example");
				shareWechatMoments();
				shareDailog.dismiss();
			}
		});
		cancleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDailog.dismiss();
			}
		});
		// Bottom gravity and a width equal to the display width make the dialog a full-width sheet
		// anchored at the bottom of the screen.
		shareDailog.setContentView(view);
		Window dialogWindow = shareDailog.getWindow();  
        dialogWindow.setGravity(Gravity.BOTTOM);  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width=this.getWindowManager().getDefaultDisplay().getWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.myDialogstyle); 
		
	}
	
	private void initLineChart() {
			// Builds the initial weight chart: one point per sorted record at x = index, with a
			// month-day label for the same index on the bottom axis.
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM-dd");
			List<AxisValue> axis=new ArrayList<AxisValue>();
			List<PointValue> weitghtValue=new ArrayList<PointValue>();
			String label;
			for(int i=0;i<selectDatas.size();i++){
				weitghtValue.add(new PointValue(i, selectDatas.get(i).getW()));
				label=simpleDateFormat.format(new Date(selectDatas.get(i).getMeasureTime()));
				axis.add(new AxisValue(i).setLabel(label));
			}
			Line weightLine=new Line(weitghtValue)
				.setColor(Color.parseColor("#49c5f1"))
				.setCubic(true)
				.setStrokeWidth(1)   
				.setPointRadius(2)
				.setSquare(true); 
			lines.add(weightLine);
			
			Axis axisX=new Axis();
			axisX.setHasTiltedLabels(true);
			axisX.setName("日期");
			axisX.setTextSize(10);
			// Tilted labels up to six characters fit the five-character month-day strings.
			axisX.setMaxLabelChars(6);
			axisX.setValues(axis);
			data.setAxisXBottom(axisX);
			
			Axis axisY=new Axis();
			// The left axis reserves three characters, enough for the up-to-180 values in the
			// weight and muscle ranges.
			axisY.setMaxLabelChars(3);
			data.setAxisYLeft(axisY);
			
			data.setLines(lines);
			chart.setLineChartData(data);
			Viewport v = chart.getMaximumViewport();
			v.bottom=20.0f;
			v.top=180.0f;
			v.right=selectDatas.size();
			v.left = 0.0f;
			chart.setMaximumViewport(v);
			chart.setCurrentViewport(v);
			chart.setInteractive(true);
	}

	public void calculate(){
		// Needs at least one record: an empty list makes both get calls throw. With one record
		// every difference is zero.
		MeasureData startData=selectDatas.get(0);
		MeasureData endData=selectDatas.get(selectDatas.size()-1);
		DecimalFormat decimalFormat=new DecimalFormat("0.0");
		
		Date startDate=new Date(startData.getMeasureTime());
		Date endDate=new Date(endData.getMeasureTime());
		startTv.setText(simpleDateFormat.format(startDate));
		endTv.setText(simpleDateFormat.format(endDate));
		
		// Each difference is end minus start, so a loss prints as a negative one-decimal number,
		// for example 78.0 - 80.0 gives -2.0.
		float weightValue=endData.getW()-startData.getW();
		downWeight.setText(decimalFormat.format(weightValue));
		
		float vatValue=endData.getVat()-startData.getVat();
		downVat.setText(decimalFormat.format(vatValue));
		
		float fatValue=endData.getFat()-startData.getFat();
		downFat.setText(decimalFormat.format(fatValue));
		
		
		float musleValue=endData.getLbm()-startData.getLbm();
		downMusle.setText(decimalFormat.format(musleValue));
		
		// Both times are epoch milliseconds, so dividing by the milliseconds in a day gives whole
		// days, truncated; 3 days 5 hours prints as 3.
		int day=(int) Math.floor((endData.getMeasureTime()-startData.getMeasureTime())/(86400*1000));
		measureDayTv.setText("测量历时"+day+"天");
		
		// Change in fat mass in kilograms, taking fat as a percentage of weight. Start 80 kg at 25
		// % is 20 kg, end 78 kg at 24 % is 18.72 kg, giving -1.28.
		float downfr=(endData.getW()*endData.getFat()-startData.getW()*startData.getFat())/100;
		// Change in the lean-to-weight ratio in percentage points. Start 60/80 is 75 %, end
		// 59.28/78 is 76 %, giving +1.00.
		float downmr=(endData.getLbm()/endData.getW()-startData.getLbm()/startData.getW())*100;
		
		String string;
		DecimalFormat decimalFormat2=new DecimalFormat("0.00");
		// Positive values get an explicit plus sign; negatives already carry the minus from
		// DecimalFormat and zero is printed with no sign. The four branches differ only in these
		// signs.
		if(downfr>0){
			if(downmr>0){
				string="脂肪变化<font color=\"#DE8084\">+"+decimalFormat2.format(downfr)+"</font>公斤,肌肉率变化<font color=\"#DE8084\">+"+decimalFormat2.format(downmr)+"</font>%";
			}
			else {
				string="脂肪变化<font color=\"#DE8084\">+"+decimalFormat2.format(downfr)+"</font>公斤,肌肉率变化<font color=\"#DE8084\">"+decimalFormat2.format(downmr)+"</font>%";
			}
		}else {
			if(downmr>0){
				string="脂肪变化<font color=\"#DE8084\">"+decimalFormat2.format(downfr)+"</font>公斤,肌肉率变化<font color=\"#DE8084\">+"+decimalFormat2.format(downmr)+"</font>%";
			}
			else {
				string="脂肪变化<font color=\"#DE8084\">"+decimalFormat2.format(downfr)+"</font>公斤,肌肉率变化<font color=\"#DE8084\">"+decimalFormat2.format(downmr)+"</font>%";
			}
		}
		// The string carries font tags that color both numbers, so it goes through Html.fromHtml
		// rather than being set as plain text.
		changeTv.setText(Html.fromHtml(string));
	}
}
