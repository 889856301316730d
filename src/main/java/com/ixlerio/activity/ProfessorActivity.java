/*
 * Shows a horizontal strip of experts and a profile pane for the one selected: avatar, name,
 * served-user count, signature, subtitle, the served-users strip, a thumbnail strip and a
 * two-slice percentage pie chart. The expert list is requested once; its first entry fills the
 * pane. Tapping an expert whose isExpert_active() is true fills the pane at once; any other expert
 * shows the loading overlay and requests its detail. That detail replaces the expert's list entry
 * and fills the pane only if that expert is still the one selected. The buy row opens
 * ServicerListActivity for the selected expert's id.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.adapter.ExpertListAdapter;
import com.ixlerio.adapter.ExpertThumAdapter;
import com.ixlerio.adapter.ServerAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.model.Expert;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.CircleImageView;
import com.ixlerio.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class ProfessorActivity extends BaseActivity {

	private ImageView                  backImageView;
	private TextView                   subTextView,signTextView,serverNumTextView;
	private PieChartView               pieChartView;
	/**
	 * Backing list of expertListAdapter, so it is changed in place and never reassigned; detail
	 * responses swap an entry at the same position, which keeps list positions valid for the click
	 * handler.
	 */
	private List<Expert> experts = new ArrayList<Expert>();
	/**
	 * buyers and thumList are the same list objects held by serverAdapter and expertThumAdapter,
	 * which is why setExpert clears and refills them and then notifies those adapters.
	 */
	private List<String> buyers = new ArrayList<String>();
	private List<String> thumList = new ArrayList<String>();
	private HorizontalListView             expertListView,imgListView;
	private ExpertListAdapter                expertListAdapter;
	private HorizontalListView       serverListview;
	private ServerAdapter                 serverAdapter;
	private ExpertThumAdapter    expertThumAdapter;
	private TextView                   nameTextView;
	private ImageViewLoader            imageViewLoader;
	private CircleImageView            userlogoImg;
	private RelativeLayout             loadingLayout;
	private ImageView                  imageView; 
	/**
	 * Id of the expert that is shown or being loaded; it stays -1 until a non-empty list arrives
	 * or an item is tapped, and it is sent as "eid" to ServicerListActivity.
	 */
	private int                        currentId = -1;
	private LinearLayout               buyLayout;


	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_professor);
		setTitelBar(R.layout.titlebar_professor);
		setSwipeBackEnable(false);
		backImageView    =  (ImageView)findViewById(R.id.image_title_back);
		serverNumTextView =  (TextView)findViewById(R.id.text_act_professor_buynum);
		subTextView   =  (TextView)findViewById(R.id.text_act_professor_sub);
		signTextView =  (TextView)findViewById(R.id.text_act_professor_sign);
		expertListView =  (HorizontalListView)findViewById(R.id.hlistview_act_professor);
		imgListView =  (HorizontalListView)findViewById(R.id.hlistview_act_pic);
		serverListview =  (HorizontalListView)findViewById(R.id.hlistview_act_buyer);
		nameTextView =  (TextView)findViewById(R.id.text_act_professor_name);
		loadingLayout =  (RelativeLayout)findViewById(R.id.rel_act_professor_loading);
		pieChartView  =  (PieChartView)findViewById(R.id.chart_act_professor);
		userlogoImg     =  (CircleImageView)findViewById(R.id.img_act_professor_icon);
		imageView = (ImageView)findViewById(R.id.image_dialog_progress);
		buyLayout =  (LinearLayout)findViewById(R.id.linear_act_professor_buy);
		// The progress image's background must be an AnimationDrawable; starting it here keeps the
		// loading overlay animating until it is hidden.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
	              .getBackground();
	          animationDrawable.start();
	}

	@Override
	public void initData() {
		 imageViewLoader = ImageViewLoader.getinstance(this);
		 expertListAdapter = new ExpertListAdapter(this, experts);
		 expertThumAdapter = new ExpertThumAdapter(this, thumList);
		 serverAdapter   = new ServerAdapter(this, buyers);
		 // The reply is handled in handleActionSuccess under "getExpertList".
		 provider.getExpertList();
	}

	@Override
	public void fillView() {
		serverListview.setAdapter(serverAdapter);
		expertListView.setAdapter(expertListAdapter);
		imgListView.setAdapter(expertThumAdapter);
	}

	@Override
	public void initListener() {
		expertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Expert expert = experts.get(position);
				// An expert with isExpert_active() true is shown from the list data at once; any
				// other expert waits for getExpertDetail behind the loading overlay.
				if(expert.isExpert_active()){ 
					loadingLayout.setVisibility(View.GONE);
					setExpert(expert);
				}else{
					loadingLayout.setVisibility(View.VISIBLE);
					provider.getExpertDetail(expert.getExpert_id()+"");
				}
				// Set in both branches, so a later detail reply can be checked against the current
				// selection.
				currentId = expert.getExpert_id();
			}
		});
		buyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProfessorActivity.this, ServicerListActivity.class);
				intent.putExtra("eid", currentId);
				startActivity(intent);
			}
		});
		
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	
	/**
	 * Fills every part of the profile pane from one Expert, and is called both from list clicks
	 * and from network replies.
	 */
	public  void setExpert(Expert expert){
		imageViewLoader.loadImageFromUrl(userlogoImg, expert.getExpert_avatar());
		nameTextView.setText(expert.getExpert_name());
		serverNumTextView.setText("服务过"+expert.getServicedUsersCount()+"人");
		signTextView.setText(expert.getSign());
		subTextView.setText(expert.getExpert_name()+"  "+expert.getSubtitle());
		buyers.clear();
		buyers.addAll(expert.getServicedUsers());
		thumList.clear();
		thumList.addAll(expert.getThumbList());
		serverAdapter.notifyDataSetChanged();
		 expertThumAdapter.notifyDataSetChanged();
		PieChartData data = new PieChartData();

	    List<SliceValue> values = new ArrayList<SliceValue>();
	   
	    // The used share and the remaining share add up to 100; for example a percent of 70 gives
	    // a primary-color slice of 70, a white slice of 30 and the center text "70%".
	    SliceValue sliceValue = new SliceValue();
	    sliceValue.setValue(expert.getPercent());
	    sliceValue.setColor(getResources().getColor(R.color.primarycolor));
	    values.add(sliceValue);
	    
	    sliceValue = new SliceValue();
	    sliceValue.setValue(100-expert.getPercent());
	    sliceValue.setColor(getResources().getColor(R.color.white));
	    values.add(sliceValue);
	   
	    
	    data.setCenterText1(expert.getPercent()+"%");
	    data.setCenterText1FontSize(16);
	    data.setHasCenterCircle(true);
	    data.setCenterCircleScale(0.8f);
	    data.setValues(values);
	    pieChartView.setPieChartData(data);
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getExpertList")) {
			List<Expert> list = (List<Expert>) object;
			experts.addAll(list);
			expertListAdapter.notifyDataSetChanged();
			// With an empty list, the pane and currentId stay as they were and the loading overlay
			// stays visible.
			if(list.size()>0){
				setExpert(experts.get(0));
				loadingLayout.setVisibility(View.GONE);
				currentId = experts.get(0).getExpert_id();
			}
		} else if (actionName.equals("getExpertDetail")) {
			Expert expert =  (Expert) object;
			int index =0;
			// The loop has no break, so when ids repeat the last matching entry is the one
			// replaced.
			for(int i=0;i<experts.size();i++){
				if(expert.getExpert_id() ==  experts.get(i).getExpert_id()){
					index = i;
				}
			}
			// Remove then add at the same index replaces the entry in place, so later taps on that
			// position get the detailed Expert.
			experts.remove(index);
			experts.add(index, expert);
			// This skips the pane update when the user has since tapped another expert or one
			// shown without loading, so a late reply cannot replace what is on screen.
			if(currentId == expert.getExpert_id() && loadingLayout.getVisibility() == View.VISIBLE){
				loadingLayout.setVisibility(View.GONE);
				setExpert(expert);
			}
		}
	}
	

}
