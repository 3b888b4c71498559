/*
 * Lists ProductBean items as text-only rows showing title, company, date and salary title. getView
 * inflates view_pro_pluralize_item only when no recycled view is given, and keeps the four
 * TextViews in a ViewHolder tag. On every call it then refills them from proData at the requested
 * position.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.ProductBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class Pro2PluralizeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, so the caller must call notifyDataSetChanged after changing the list;
	 * getCount reports its size directly.
	 */
	private List<ProductBean> proData;
	private DisplayImageOptions options;

	public Pro2PluralizeAdapter(Context context,List<ProductBean> data){
		mContext = context;
		proData = data;

		// Sets a loading placeholder of icon_loading, exact scaling, RGB_565 bitmaps, memory and
		// disk caching, and a 300 ms fade-in for network loads.
		options = new DisplayImageOptions.Builder()

				.showImageOnLoading(R.drawable.icon_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
	}
	
	@Override
	public int getCount() {
		return proData.size();
	}

	@Override
	public Object getItem(int p) {
		return proData.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.view_pro_pluralize_item, null);
			vh = new ViewHolder();
			vh.tiTxt = (TextView) view.findViewById(R.id.TextView_item_title);
			vh.priTxt = (TextView) view.findViewById(R.id.TextView_item_pri);
			vh.conTxt = (TextView) view.findViewById(R.id.TextView_item_con);
			vh.dateTxt = (TextView) view.findViewById(R.id.TextView_item_date);

			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();	
		}
		ProductBean pro = proData.get(position);
		vh.tiTxt.setText(pro.getTi());
		vh.conTxt.setText(pro.getCompany());
		vh.dateTxt.setText(pro.getDate());
		// The salary title is shown as given, with no unit or formatting added, unlike the cost
		// handling in Pro2SecondAdapter.
		String pri = pro.getSalaryTitle();
		vh.priTxt.setText(pri);
		return view;
	}


	class ViewHolder{
		TextView tiTxt;
		TextView conTxt;
		TextView priTxt;
		TextView dateTxt;
	}
}
