/*
 * Supplies a two-column grid of sub-categories, each cell showing a title and a remotely loaded
 * image. The constructor derives one cell size from the screen width, and every newly inflated
 * cell is pinned to that size. Recycled cells reuse their cached child views through a tag holder,
 * and each call to getView rebinds the text and image for its position. The list passed in is held
 * by reference, so items added to or removed from it show up at the next refresh.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.SubCateBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class EnterpriseCateAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<SubCateBean> cData;
	
	private DisplayImageOptions options;
	
	/**
	 * Fixed pixel size of every cell, computed once in the constructor; rotating or resizing the
	 * screen later does not change it.
	 */
	private int w;
	private int h;
	
	public EnterpriseCateAdapter(Context context,List<SubCateBean> data){
		mContext = context;
		cData = data;
		
		// Subtracts 45 px for gaps and padding and halves the rest; then height keeps a 167:108
		// ratio, e.g. a 1080 px screen gives w=517 and h=517*108/167=334 with integer division.
		w=(ScreenUtil.getScreenWidth(mContext)-45)/2;
		h=w*108/167;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300, true, false, false)).build();
	}

	@Override
	public int getCount() {
		return cData.size();
	}

	@Override
	public Object getItem(int position) {
		return cData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Layout params and the holder are set only on a freshly inflated view; a recycled view
		// keeps both from the time it was first inflated.
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_enterprise_cate_item,null);
			
			vh = new ViewHolder();
			
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w,h);
			convertView.setLayoutParams(lp);
			
			vh.img = (ImageView)convertView.findViewById(R.id.ImageView_enterprise);
			vh.tiTxt = (TextView)convertView.findViewById(R.id.TextView_enterPrise);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		SubCateBean c = cData.get(position);
		
		vh.tiTxt.setText(c.getTi());
		
		String path = c.getImg();
		// Loads asynchronously with the shared options, showing the loading drawable first, then
		// fading in; memory and disk caching avoid refetching when cells are recycled.
		ImageLoader.getInstance().displayImage(path, vh.img,options);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tiTxt;
		ImageView img;
	}
	
	

}
