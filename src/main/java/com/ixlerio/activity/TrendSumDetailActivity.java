/*
 * Shows the details of a set of body-composition measurements that arrive through the intent. It
 * sorts them by measure time, lists them and summarises the change from the earliest to the
 * latest. A line chart, hidden at first, can be toggled on, and four selector layouts redraw it
 * with weight, fat, vat or lbm for each measurement. The listeners share the chart state:
 * chartIsShow, choose, lines, and one LineChartData whose axes are set once in initLineChart. A
 * share dialog saves a screenshot of the window to a file and hands it to SMS or WeChat sharing.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.MainApplication;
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

/**
 * 描述：显示趋势统计的明细的页面
 */
public class TrendSumDetailActivity extends BaseActivity {
	private TextView downFat, downWeight, downMusle, downVat;       //消除的脂肪，减重，肌肉变化
	/**
	 * Used only by calculate for the start and end times; the chart labels use their own MM-dd
	 * formatter.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private LineChartView chart;                //统计的折线图
	private CircleImageView userlogoView;          //用户头像
	private TextView titleTextView;                //标题
	private ListView listView;                  //测量数据明细
	private SumDetailListAdapter adapter;         //测量列表适配器
	/**
	 * sortData sorts this list in place by ascending measure time, and every index-based method
	 * below assumes index 0 is the earliest measurement and the last index the latest.
	 */
	private List<MeasureData> selectDatas;       //选择的测量数据
	private RelativeLayout weightLayout, fatLayout, vatLayout, musleLayout;        //选择分子层的按钮，体重，脂肪，内脏脂肪，肌肉
	private TextView startTv, endTv, changeTv, measureDayTv;        //测量开始时间，结束时间，下降变化，历时变化
	private RelativeLayout chartLayout;     //折线图布局
	private ImageView chartchangeview;     //图表的切换
	/**
	 * While this is false, clicks on the four selector layouts do nothing.
	 */
	private boolean chartIsShow = false;  //图表是否显示，首次进入不显示，点击按钮切换
	private UserInfo userInfo;          //用户信息
	private ImageViewLoader imageViewLoader;//图片加载器
	private ImageView backImageView, shareImageView;//返回按钮和分享按钮
	/**
	 * 1 is weight, 2 fat, 3 vat and 4 lbm; the chart toggle reads it to highlight the last
	 * selection again when the chart is reopened.
	 */
	private int choose = 1;       //初始化选择，点击时加以辨别是哪一个
	/**
	 * One instance is reused by every redraw, so the axes set in initLineChart stay in place when
	 * only the lines are replaced.
	 */
	private LineChartData data = new LineChartData();
	/**
	 * After each selector click this holds exactly one line, because it is cleared before the new
	 * series is added.
	 */
	private List<Line> lines = new ArrayList<Line>();      //数据存储容器

	@Override
	public void initViewFromXML() {
		setSwipeBackEnable(false);
		setTitelBar(R.layout.titlebar_trendsumdetail);
		setContent(R.layout.activity_trendsumdetail);
		backImageView = (ImageView) this.findViewById(R.id.image_title_back);
		chartLayout = (RelativeLayout) this
				.findViewById(R.id.layout_act_sumdetail_chart);
		shareImageView = (ImageView) this.findViewById(R.id.image_act_trendsumdetail_share);
		chartchangeview = (ImageView) this.findViewById(R.id.image_act_trendsumdetail_chat);
		userlogoView = (CircleImageView) this.findViewById(R.id.img_act_trendsumdetail_userlogo);
		titleTextView = (TextView) this.findViewById(R.id.text_title);
		chart = (LineChartView) this.findViewById(R.id.chart_act_sumdetail);
		listView = (ListView) this.findViewById(R.id.listview_sumdetail);
		downFat = (TextView) this.findViewById(R.id.text_act_trendsumdetail_downfat);
		downWeight = (TextView) this.findViewById(R.id.text_act_trendsumdetail_downweight);
		downMusle = (TextView) this.findViewById(R.id.text_act_trendsumdetail_downmusle);
		downVat = (TextView) this.findViewById(R.id.text_act_trendsumdetail_downvat);
		startTv = (TextView) this.findViewById(R.id.text_act_sumdetail_start);
		endTv = (TextView) this.findViewById(R.id.text_act_sumdetail_end);
		changeTv = (TextView) this.findViewById(R.id.text_act_sumdetail_change);
		measureDayTv = (TextView) this.findViewById(R.id.text_act_trendsumdetail_day);
		weightLayout = (RelativeLayout) this.findViewById(R.id.rellayout_trend_weight);
		fatLayout = (RelativeLayout) this.findViewById(R.id.rellayout_trend_fat);
		vatLayout = (RelativeLayout) this.findViewById(R.id.rellayout_trend_vat);
		musleLayout = (RelativeLayout) this.findViewById(R.id.rellayout_trend_musle);

	}

	@Override
	public void initData() {
		imageViewLoader = ImageViewLoader.getinstance(TrendSumDetailActivity.this);
		// Unchecked cast: the extra stored under selectDatas must be a List of MeasureData, and
		// sortData reorders this same list.
		selectDatas = (List<MeasureData>) getIntent().getExtras()
				.get("selectDatas");
		sortData();
		userInfo = ((MainApplication) getApplication()).getUserInfo();
		// When there is no user info, the title and avatar keep their layout defaults.
		if (userInfo != null) {
			titleTextView.setText(userInfo.getNick());
			imageViewLoader.loadImageFromUrl(userlogoView, userInfo.getAvatar());
		}
		adapter = new SumDetailListAdapter(TrendSumDetailActivity.this, selectDatas);
		initLineChart();
		calculate();

	}

	@Override
	public void fillView() {
		// Relies on the adapter that initData created.
		listView.setAdapter(adapter);

	}

	/**
	 * 根据日期排序
	 */
	private void sortData() {
		// Bubble sort by ascending measure time that swaps only on a strictly greater time, so
		// equal times keep their order; for example, times 30, 10, 20 become 10, 20, 30 after two
		// passes.
		for (int i = 0; i < selectDatas.size(); i++) {//冒泡排序
			for (int j = 0; j < selectDatas.size() - i - 1; j++) {
				MeasureData data = selectDatas.get(j);
				MeasureData data2 = selectDatas.get(j + 1);
				if (data.getMeasureTime() > data2.getMeasureTime()) {
					selectDatas.set(j, data2);
					selectDatas.set(j + 1, data);
				}
			}
		}
	}

	/**
	 * Each selector rebuilds the single series from selectDatas and resets the viewport; the chart
	 * icon toggles visibility, and back and share finish the page or open the dialog.
	 */
	@Override
	public void initListener() {

		weightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection and highlight change only while the chart is visible.
				if (chartIsShow) {
					choose = 1;
					// Highlights this selector and resets the other three.
					weightLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.tenddetail_back));
					fatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					vatLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					musleLayout.setBackgroundResource(getResources().getColor(R.color.transparent));
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
					List<AxisValue> axis = new ArrayList<AxisValue>();
					List<PointValue> weitghtValue = new ArrayList<PointValue>();
					for (int i = 0; i < selectDatas.size(); i++) {
						// The x value is the list index, not the time, so points are evenly spaced
						// whatever the gap between measurements.
						weitghtValue.add(new PointValue(i, selectDatas.get(i).getW()));
						String label = simpleDateFormat.format(new Date(selectDatas.get(i).getMeasureTime()));
						axis.add(new AxisValue(i).setLabel(label));
					}
					Line weightLine = new Line(weitghtValue).setColor(Color.parseColor("#49c5f1")).setCubic(false).setStrokeWidth(1).setPointRadius(2);
					// Clearing first keeps only one series on the chart.
					lines.clear();
					lines.add(weightLine);
					data.setLines(lines);
					chart.setLineChartData(data);
					// Fixed y range of 20 to 180; right is the item count, so five measurements
					// sit at x 0 to 4 with room up to 5.
					Viewport viewport = chart.getMaximumViewport();
					viewport.bottom = 20;
					viewport.top = 180;
					viewport.right = selectDatas.size();
					viewport.left = 0;
					chart.setMaximumViewport(viewport);
					// Setting both the maximum and the current viewport shows the whole range
					// without zoom.
					chart.setCurrentViewport(viewport);
					chart.setInteractive(true);
				}

			}
		});
		fatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chartIsShow) {
					choose = 2;
					fatLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tenddetail_back));
					weightLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					vatLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					musleLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					List<PointValue> fatValue = new ArrayList<PointValue>();
					for (int i = 0; i < selectDatas.size(); i++) {
						// Plots the fat value of each measurement against its index.
						fatValue.add(new PointValue(i, selectDatas.get(i)
								.getFat())
						);
					}
					Line fatLine = new Line(fatValue)
							.setColor(Color.parseColor("#f86c28")).setCubic(true).setStrokeWidth(1).setPointRadius(2).setSquare(true);
					lines.clear();
					lines.add(fatLine);
					data.setLines(lines);
					chart.setLineChartData(data);
					Viewport viewport = chart.getMaximumViewport();
					// The fat series uses a fixed y range of 6 to 60.
					viewport.bottom = 6;
					viewport.top = 60;
					viewport.right = selectDatas.size();
					viewport.left = 0;
					chart.setMaximumViewport(viewport);
					chart.setCurrentViewport(viewport);
					chart.setInteractive(true);
				}

			}
		});
		vatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chartIsShow) {
					choose = 3;
					vatLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tenddetail_back));
					fatLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					weightLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					musleLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					List<PointValue> vatValue = new ArrayList<PointValue>();
					for (int i = 0; i < selectDatas.size(); i++) {
						// Plots the vat value of each measurement against its index.
						vatValue.add(new PointValue(i, selectDatas.get(i)
								.getVat())
						);
					}
					Line vatLine = new Line(vatValue)
							.setColor(Color.parseColor("#ea68a2")).setCubic(true).setStrokeWidth(1).setPointRadius(2);
					lines.clear();
					lines.add(vatLine);
					data.setLines(lines);
					chart.setLineChartData(data);
					Viewport viewport = chart.getMaximumViewport();
					// The vat series uses a fixed y range of 1 to 9.
					viewport.bottom = 1;
					viewport.top = 9;
					viewport.right = selectDatas.size();
					viewport.left = 0;
					chart.setMaximumViewport(viewport);
					chart.setCurrentViewport(viewport);
					chart.setInteractive(true);
				}

			}
		});
		musleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chartIsShow) {
					choose = 4;
					musleLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tenddetail_back));
					fatLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					vatLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					weightLayout.setBackgroundResource(getResources().getColor(
							R.color.transparent));
					List<PointValue> musleValue = new ArrayList<PointValue>();
					for (int i = 0; i < selectDatas.size(); i++) {
						// The lbm value is plotted for the muscle selector.
						musleValue.add(new PointValue(i, selectDatas.get(i)
								.getLbm()));
					}
					Line musleLine = new Line(musleValue)
							.setColor(Color.parseColor("#e22836")).setCubic(true).setStrokeWidth(1).setPointRadius(2);
					lines.clear();
					lines.add(musleLine);
					data.setLines(lines);
					chart.setLineChartData(data);
					Viewport viewport = chart.getMaximumViewport();
					// The lbm series uses a fixed y range of 10 to 180.
					viewport.bottom = 10;
					viewport.top = 180;
					viewport.right = selectDatas.size();
					viewport.left = 0;
					chart.setMaximumViewport(viewport);
					chart.setCurrentViewport(viewport);
					chart.setInteractive(true);
				}

			}
		});
		chartchangeview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears every highlight first, so hiding leaves none selected and showing
				// highlights only the one named by choose.
				musleLayout.setBackgroundResource(getResources().getColor(
						R.color.transparent));
				fatLayout.setBackgroundResource(getResources().getColor(
						R.color.transparent));
				vatLayout.setBackgroundResource(getResources().getColor(
						R.color.transparent));
				weightLayout.setBackgroundResource(getResources().getColor(
						R.color.transparent));
				// The chart data is not rebuilt here, so showing it again displays whichever
				// series was drawn last.
				if (chartIsShow) {
					chartLayout.setVisibility(View.GONE);
					chartchangeview.setImageResource(R.drawable.title_chart);
					chartIsShow = false;
				} else {
					switch (choose) {
						case 1:
							weightLayout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.tenddetail_back));
							break;
						case 2:
							fatLayout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.tenddetail_back));
							break;
						case 3:
							vatLayout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.tenddetail_back));
							break;
						case 4:
							musleLayout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.tenddetail_back));
							break;

						default:
							break;
					}
					chartLayout.setVisibility(View.VISIBLE);
					chartchangeview
							.setImageResource(R.drawable.title_sumdetail_list);
					chartIsShow = true;
				}

			}
		});
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		shareImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareDialog();

			}
		});

	}


	/**
	 * 弹出分享对话框
	 */
	public void showShareDialog() {
		// Builds a bottom-aligned dialog from dialog_share and wires the SMS, WeChat, moments and
		// cancel options.
		final Dialog shareDailog = new Dialog(TrendSumDetailActivity.this, R.style.myDialogstyle);
		shareDailog.show();
		View view = LayoutInflater.from(TrendSumDetailActivity.this).inflate(R.layout.dialog_share, null);
		LinearLayout smsLayout, wechatLayout, firendLayout;
		TextView cancleTv;
		smsLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_share_sms);
		wechatLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_share_wechat);
		firendLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_share_friends);
		cancleTv = (TextView) view.findViewById(R.id.text_dialog_share_cancle);
		TextView trendTv = (TextView) view.findViewById(R.id.text_dialog_share_trend);
		// The trend entry of the shared layout is hidden on this page.
		trendTv.setVisibility(View.GONE);
		smsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDailog.dismiss();
				// Captures the whole decor view and saves it under a fixed file name, overwriting
				// any earlier screenshot.
				Bitmap bitmap = CommonFuncationHelper.printScreen(getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath, "screenshot.png", bitmap);
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Lets the send activity start in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The path must match the one saveBitmap wrote to just above.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Constants.ImageCachePath + "screenshot.png")));
				intent.putExtra("subject", "轻衡体脂秤，这是我的测量数据");
				intent.putExtra("sms_body", "轻衡体脂秤，这是我的测量数据");
				intent.setType("image/*");
				// The intent names one explicit component. When that component is
				// not installed, the user is told so.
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
				shareDailog.dismiss();
				Bitmap bitmap = CommonFuncationHelper.printScreen(getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath, "screenshot.png", bitmap);
				// setShareData and shareWeChat are inherited; the image is saved first so the
				// share reads the new file.
				setShareData("轻衡体脂秤", Constants.ImageCachePath + "screenshot.png", "http://www.scale-vendor.example");
				shareWeChat();
			}
		});
		firendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other two options, this one captures the screen before dismissing the
				// dialog.
				Bitmap bitmap = CommonFuncationHelper.printScreen(getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath, "screenshot.png", bitmap);
				setShareData("轻衡体脂秤", Constants.ImageCachePath + "screenshot.png", "http://www.scale-vendor.example");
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
		//获取Window的LayoutParams
		shareDailog.setContentView(view);
		Window dialogWindow = shareDailog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Stretches the dialog to the full display width, with its height wrapping the content.
		layoutParams.width = this.getWindowManager().getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setWindowAnimations(R.style.myDialogstyle);
	}


	/**
	 * Builds the first weight series and both axes, with one MM-dd x label per index; the y axis
	 * allows at most three label characters.
	 */
	private void initLineChart() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
		List<AxisValue> axis = new ArrayList<AxisValue>();
		List<PointValue> weitghtValue = new ArrayList<PointValue>();
		for (int i = 0; i < selectDatas.size(); i++) {
			weitghtValue.add(new PointValue(i, selectDatas.get(i).getW()));
			String label = simpleDateFormat.format(new Date(selectDatas.get(i).getMeasureTime()));
			AxisValue value = new AxisValue(i);
			axis.add(value.setLabel(label));
		}
		Line weightLine = new Line(weitghtValue).setColor(Color.parseColor("#49c5f1")).setCubic(true).setStrokeWidth(1).setPointRadius(2).setSquare(true);
		// lines is empty when this runs, so this becomes the only line; calling the method again
		// would add a second one.
		lines.add(weightLine);
		Axis axisX = new Axis();
		axisX.setHasTiltedLabels(true);
		axisX.setName("日期");
		axisX.setTextSize(10);
		axisX.setMaxLabelChars(6);
		axisX.setValues(axis);
		// The axes are attached only here; later redraws replace the lines on the same data object
		// and keep these axes.
		data.setAxisXBottom(axisX);
		Axis axisY = new Axis();
		axisY.setMaxLabelChars(3);
		data.setAxisYLeft(axisY);
		data.setLines(lines);
		chart.setLineChartData(data);
		Viewport viewport = chart.getMaximumViewport();
		viewport.bottom = 20;
		viewport.top = 180;
		viewport.right = selectDatas.size();
		viewport.left = 0;
		chart.setMaximumViewport(viewport);
		chart.setCurrentViewport(viewport);
		chart.setInteractive(true);

	}

	/**
	 * 根据数据计算变化量
	 */
	public void calculate() {
		// Takes the first and last entries of the sorted list, so at least one item is required
		// because get(0) throws on an empty list; with a single item every change is 0.0 and the
		// duration is 0 days.
		MeasureData startData = selectDatas.get(0);
		MeasureData endData = selectDatas.get(selectDatas.size() - 1);
		DecimalFormat f = new DecimalFormat("0.0");
		Date startDate = new Date(startData.getMeasureTime());
		Date endDate = new Date(endData.getMeasureTime());
		startTv.setText(simpleDateFormat.format(startDate));
		endTv.setText(simpleDateFormat.format(endDate));
		// Each change is end minus start, so a decrease shows as negative: for a weight of 80 then
		// 78, the text is -2.0.
		float weightChangefloat = endData.getW() - startData.getW();
		downWeight.setText(f.format(weightChangefloat));
		float vatChangefloat = endData.getVat() - startData.getVat();
		downVat.setText(f.format(vatChangefloat));
		float fatChangefloat = endData.getFat() - startData.getFat();
		downFat.setText(f.format(fatChangefloat));
		float musleChangefloat = endData.getLbm() - startData.getLbm();
		downMusle.setText(f.format(musleChangefloat));
		// Long division of milliseconds truncates, so 47 hours counts as 1 day; 1000*3600*24 is
		// 86,400,000, which fits in an int.
		int day = (int) Math.floor((endData.getMeasureTime() - startData.getMeasureTime()) / (1000 * 3600 * 24));
		measureDayTv.setText("测量历时" + day + "天");
		String changeMsga = "";
		// Fat mass change is weight times fat divided by 100: start 80 and 25 gives 20, end 78 and
		// 24 gives 18.72, so the result is -1.28.
		float downfr = (endData.getW() * endData.getFat() - startData.getW() * startData.getFat()) / 100;
		// Change in the lbm-to-weight ratio as a percentage: 55/78 minus 54/80 is about 0.0301,
		// which gives 3.01.
		float downmr = (endData.getLbm() / endData.getW() - startData.getLbm() / startData.getW()) * 100;
		DecimalFormat f2 = new DecimalFormat("0.00");
		// Only a positive fat change gets an explicit plus; a negative value carries its own minus
		// sign, and zero shows as 0.00.
		if (downfr > 0) {
			changeMsga = "脂肪变化<font color=\"#DE8084\">+" + f2.format(downfr) + "</font>公斤,肌肉率变化<font color=\"#DE8084\">"
					+ (downmr > 0 ? ("+" + f2.format(downmr)) : f2.format(downmr)) + "</font>%";
		} else {
			changeMsga = "脂肪变化<font color=\"#DE8084\">" + f2.format(downfr) + "</font>公斤,肌肉率变化<font color=\"#DE8084\">"
					+ (downmr > 0 ? ("+" + f2.format(downmr)) : f2.format(downmr)) + "</font>%";
		}
		// Html.fromHtml turns the font tags into colored spans in the text view.
		changeTv.setText(Html.fromHtml(changeMsga));
	}
}
