/*
 * Lists the current user's stored measurements in pages of ten, fetched from DBProvider with a
 * time cursor, and lets the user check rows to delete them or compare them in a trend view. The
 * first page is loaded from the current time, and each load-more uses the last loaded row's
 * measure time as the next cursor. In edit mode a delete bar is shown. Deleting removes rows from
 * the local database and sends the comma-joined measure times of synced rows to
 * provider.deleMeasure. Checking two or more rows and tapping the chart icon opens
 * TrendSumDetailActivity.
 */
package com.ixlerio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.MainApplication;
import com.ixlerio.adapter.SumlistAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.LoadMoreListView;
import com.ixlerio.view.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrendSumListActivity extends BaseActivity{
	/**
	 * Backs the adapter and supplies the paging cursor; it is handed to the adapter once in
	 * initData and afterwards only grown, cleared or pruned in place, each change followed by
	 * notifyDataSetChanged.
	 */
	private List<MeasureData> measureDatas = new ArrayList<MeasureData>();
	/**
	 * Rows per fetch, used for the first page, for each load-more and for the reload after
	 * delete-all.
	 */
	private int pagesize = 10;
	private SumlistAdapter adapter;
	private ImageView titleChartImg;//趋势
	private UserInfo userInfo;
	private ImageView backImageView;
	private TextView editTextView;
	private LoadMoreListView loadMoreListView;
	private RelativeLayout deleteLayout;
	private TextView allDelTv;
	private TextView delTv;
	private DBProvider dbProvider;
	/**
	 * True while the delete bar is showing; the edit label toggles it, and both delete dialogs set
	 * it back to false when they finish.
	 */
	private boolean isedit;
	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_trendsumlist);
		setContent(R.layout.activity_trendsumlist);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		editTextView = (TextView) findViewById(R.id.text_act_sumlist_edit);
		titleChartImg = (ImageView) findViewById(R.id.image_act_trendsumlist_chat);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listview_act_trendsumlist);
		deleteLayout = (RelativeLayout) findViewById(R.id.layout_act_trendsumlist_delet);
		allDelTv = (TextView) findViewById(R.id.text_act_sumlsit_alldel);
		delTv = (TextView) findViewById(R.id.text_act_sumlsit_del);
	}

	@Override
	public void initData() {
		userInfo = ((MainApplication)getApplication()).getUserInfo();
		dbProvider = DBProvider.getinstance(this);
		// First page, anchored at the current time, for the uid of the user held by the
		// application object.
		measureDatas = dbProvider.getPageData(System.currentTimeMillis(), userInfo.getUid(), pagesize);
		
		// The adapter is built here, so initListener, which registers the check listener on it,
		// depends on this having run first. An empty first page marks the list as having no more
		// to load.
		adapter = new SumlistAdapter(this, measureDatas,userInfo);
		if(measureDatas.isEmpty()){
			loadMoreListView.setNoMore(true);
		}
	}

	@Override
	public void fillView() {
		loadMoreListView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadMoreListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				//虚假延时模拟加载数据
				handler.postDelayed(new Runnable() {
					public void run() {
						// The last loaded row is the paging cursor; with every row deleted, paging
						// starts again from now.
						long cursor = measureDatas.isEmpty() ? System.currentTimeMillis() : measureDatas.get(measureDatas.size()-1).getMeasureTime(); 
						// completeLoadMore runs whether or not rows came back; an empty page
						// switches the list to no-more, otherwise the rows are appended to the
						// same list and the adapter refreshed.
						List<MeasureData> measList = dbProvider.getPageData(cursor, userInfo.getUid(), pagesize);
						loadMoreListView.completeLoadMore(); //加载完后需要调用
						if(measList.isEmpty()){
							loadMoreListView.setNoMore(true);
						}else{
							measureDatas.addAll(measList);
							adapter.notifyDataSetChanged();	
						}
					}
				}, 500);
			}
		});
		editTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flips between edit and cancel and shows or hides the delete bar; cancelling
				// leaves any checks in the adapter as they are.
				if(isedit){
					editTextView.setText("编辑");
					deleteLayout.setVisibility(View.GONE);
					isedit = false;
				}else{
					isedit = true;
					editTextView.setText("取消");
					deleteLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		adapter.setOnCheckChangeListener(new SumlistAdapter.OnCheckChangeListener() {
			
			@Override
			public void onCheckChange() {
				// Keeps the delete label's count in step with the adapter, e.g. three checked rows
				// show 删除（3).
				delTv.setText("删除（" + adapter.getcheckcount() + ")");
			}
		});
		
		allDelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is offered only when at least one row is checked, yet it then removes
				// every loaded row, checked or not.
				if(adapter.getCheckDatas().size() > 0){
					showDeleAll();
				}else{
					showToast("没有可以删除的数据");
				}
			}
		});
		
		delTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(adapter.getCheckDatas().size() > 0){
					showDele();
				}else{
					showToast("您还未选择数据");
				}
			}
		});
		titleChartImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trend detail needs two or more checked rows; the checked list travels as a
				// Serializable extra under selectDatas.
				if(adapter.getCheckDatas().size() > 1){
					Intent intent = new Intent(TrendSumListActivity.this,TrendSumDetailActivity.class);
					intent.putExtra("selectDatas", (Serializable)adapter.getCheckDatas());
					startActivity(intent);
				}else{
					showToast("至少两条数据");
				}
			}
		});
	}
	/**
	   * 全部删除
	   */
	  private void showDeleAll() {
	    MyDialog.Builder builder = new MyDialog.Builder(this);
	    builder.setTitle("全部删除");
	    builder.setMessage("是否全部删除？");
	    builder.setPositiveButton("确定",
	        new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	            // Deletes every row now in measureDatas from the local database; rows in pages not
	            // yet loaded stay. Synced rows' times are joined with commas, e.g. rows at 1000
	            // and 2000 build 1000,2000, and the trailing comma is cut to give 1000,2000; with
	            // no synced row the string stays empty.
	            StringBuffer sb = new StringBuffer();
	            for (MeasureData measureData : measureDatas) {
	              dbProvider.deleMeasureData(measureData);
	              if (measureData.isIssync()) {
	                sb.append(measureData.getMeasureTime());
	                sb.append(",");
	              }
	            }
	            String measureTimes = sb.toString();
	            if (measureTimes.endsWith(",")) {
	              measureTimes = measureTimes.substring(0, measureTimes.length()
	                  - 1);
	            }
	            provider.deleMeasure(measureTimes);
	           
	            // Reloads the first page from now, so rows that lay beyond the loaded pages come
	            // into view.
	            measureDatas.clear();
	            measureDatas.addAll(dbProvider.getPageData(System.currentTimeMillis(), userInfo.getUid(), pagesize));
	            
	            // Leaves edit mode and resets the counter, the same reset that ends showDele.
	            delTv.setText("删除（0）");
	            deleteLayout.setVisibility(View.GONE);
	            isedit = false;
	            editTextView.setText("编辑");
	            adapter.notifyDataSetChanged();
	            dialog.dismiss();
	          }
	        });

	    builder.setNegativeButton("取消",
	        new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	          }
	        });

	    MyDialog dialog = builder.create();
	    // Taps outside do not close the dialog, so closing it from a tap means choosing one of its
	    // two buttons.
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
	  }
	private void showDele() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("删除");
		
		builder.setMessage("是否删除" + adapter.getcheckcount() + "条记录？");
		builder.setPositiveButton("确定",
		    new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		        // Same local and remote deletion as delete-all, limited to the checked rows.
		        List<MeasureData> checkDatas = adapter.getCheckDatas();
		        StringBuffer sb = new StringBuffer();
		        for (MeasureData measureData : checkDatas) {
		          dbProvider.deleMeasureData(measureData);
		          if (measureData.isIssync()) {
		        	  sb.append(measureData.getMeasureTime());
		        	  sb.append(",");
		          }
		        }
		        String measureTimes = sb.toString();
		        if (measureTimes.endsWith(",")) {
		        	measureTimes = measureTimes.substring(0, measureTimes.length() - 1);
		        }
		        provider.deleMeasure(measureTimes);
		        // Drops the deleted rows from the loaded list, matching by equals; rows not
		        // present are skipped.
		        for (MeasureData measuredate : checkDatas) {
		          if(measureDatas.contains(measuredate)){
		            measureDatas.remove(measuredate);
		          }
		        }
		        // Sets every true entry in the adapter's check map back to false, so the counter
		        // and the checked list start empty again; existing keys are only overwritten.
		        Map<Integer, Boolean> map = adapter.getCheckMap();
		        Set<Integer> keys = map.keySet();
		        for (Integer key : keys) {
		          if (map.get(key)) {
		            map.put(key, false);
		          }
		        }
		        delTv.setText("删除（0）");
		        deleteLayout.setVisibility(View.GONE);
		        isedit = false;
		        editTextView.setText("编辑");
		        adapter.notifyDataSetChanged();
		        dialog.dismiss();
		      }
		    });
		builder.setNegativeButton("取消",
		    new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		      }
		    });
		MyDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
}
