/*
 * Binds product rows showing title, origin, price, shop, weight and a picture, and wires three
 * click actions per row. Two areas place phone calls to numbers taken from the product, and a buy
 * label opens the product's store link. Rows are recycled through a Hodler kept as the view tag.
 * The listeners are replaced on every bind so they capture the current position. The context
 * passed in starts every intent.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.model.Product;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Product> products;
	private ImageViewLoader imageViewLoader;
	
	/**
	 * The intents get no new-task flag, so the context should be an Activity.
	 */
	public ProductAdapter(Context context,List<Product> products) {
		this.context=context;
		this.products=products;
		inflater=LayoutInflater.from(context);
		imageViewLoader = ImageViewLoader.getinstance(context);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Hodler hodler;
		if(convertView==null){
			hodler=new Hodler();
			convertView=inflater.inflate(R.layout.cell_goods, null);
			hodler.nameTextView=(TextView) convertView.findViewById(R.id.text_cell_goods_name);
			hodler.titleTextView=(TextView) convertView.findViewById(R.id.text_cell_goods_title);
			hodler.buyTextView=(TextView) convertView.findViewById(R.id.text_cell_goods_buy);
			hodler.originTextView=(TextView) convertView.findViewById(R.id.text_cell_goods_origin);
			hodler.picImageView=(ImageView) convertView.findViewById(R.id.img_cell_goods);
			hodler.preLayout=(LinearLayout) convertView.findViewById(R.id.linear_cell_goods_pre);
			hodler.afterLayout=(LinearLayout) convertView.findViewById(R.id.linear_cell_goods_after);
			hodler.salerTextView=(TextView) convertView.findViewById(R.id.text_cell_goods_saler);
			hodler.priceTextView=(TextView) convertView.findViewById(R.id.text_cell_goods_price);
			hodler.weightTextView=(TextView)convertView.findViewById(R.id.text_cell_goods_weight);
			convertView.setTag(hodler);
		}else{
			hodler=(Hodler) convertView.getTag();
		}
		
		// Most fields get a Chinese label prefix for name, origin, shop and weight, and the price
		// gets the yuan sign.
		hodler.nameTextView.setText(products.get(position).getTitle());
		hodler.titleTextView.setText("商品名称："+products.get(position).getTitle());
		hodler.originTextView.setText("商品产地："+products.get(position).getOrigin());
		imageViewLoader.loadImageFromUrl(hodler.picImageView, products.get(position).getPic());
		hodler.priceTextView.setText("￥"+products.get(position).getPrice());
		hodler.salerTextView.setText("店铺:"+products.get(position).getSaler());
		hodler.weightTextView.setText("重量："+products.get(position).getWeight());
		// New listeners are set on each bind; otherwise a recycled row would act on the product it
		// showed before.
		hodler.preLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once with no confirm screen and needs the CALL_PHONE
				// permission. The number is read from getPreTel when the click happens.
				Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+products.get(position).getPreTel()));
				context.startActivity(intent);
			}
		});
		hodler.afterLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same call flow, with the number from getAfterTel.
				Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+products.get(position).getAfterTel()));
				context.startActivity(intent);
			}
		});
		
		hodler.buyTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tabaoString=products.get(position).getTaobaourl();
			    Uri uri=null;
				try {
					// open the link in the Taobao app when it is installed
					if(context.getPackageManager().getPackageInfo("com.taobao.taobao", 0)!=null){
					 tabaoString=tabaoString.replace("http://", "taobao://");
					 tabaoString=tabaoString.replace("https://", "taobao://");
					 }
					 uri=Uri.parse(tabaoString);
					 Intent it=new Intent(Intent.ACTION_VIEW,uri);
					 context.startActivity(it);
				} catch (PackageManager.NameNotFoundException e) {
					
					// getPackageInfo throws this when the package is absent instead of returning
					// null, so this branch is the not-installed path. The string has not been
					// rewritten at that point, so the original web URL opens in whatever app
					// handles it.
					e.printStackTrace();
					 uri=Uri.parse(tabaoString);
					 Intent it=new Intent(Intent.ACTION_VIEW,uri);
					 context.startActivity(it);
				}
				
				
			}
		});
		return convertView;
	}
	
	/**
	 * Child views of one product row, looked up once per inflated row.
	 */
	class Hodler{
		private TextView nameTextView;
		private TextView titleTextView;
		private TextView originTextView;
		private TextView buyTextView;
		private TextView salerTextView;
		private TextView weightTextView;
		private TextView priceTextView;
		private ImageView picImageView;
		private LinearLayout preLayout;
		private LinearLayout afterLayout;
	}

}
