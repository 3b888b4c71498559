/*
 * Shows one enterprise's details as a fixed three-row list: a header image, a block of texts and a
 * grid of images. updateData stores the bean, its image path and its image items, then notifies
 * the list, which calls getView again for each row. getView builds a new view from the current
 * state on every call and never reuses convertView. A tap on a grid image passes its position to
 * the listener given to setOnEnterpriseDetailListener.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.EnterpriseDetailBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.noscrollgridview.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseDetailAdapter extends BaseAdapter{
	
	/**
	 * Row count is always 3, even before updateData, so the rows first show a placeholder-free
	 * image, the layout's default texts and an empty grid.
	 */
	protected int defaultCon = 3;
	
	/**
	 * Null until updateData sets it; createImgView then skips loading and leaves the image blank.
	 */
	private String path;
	
	protected OnEnterpriseDetailListener mListener;
	
	private Context mContext;
	/**
	 * Owned by this adapter: updateData clears and refills it in place, and createGridView copies
	 * it into each new grid.
	 */
	private List<ImgBean> iData;
	private EnterpriseDetailBean edata;
	protected DisplayImageOptions options;
	
	public EnterpriseDetailAdapter(Context context){
		
		mContext = context;
		iData = new ArrayList<ImgBean>();
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_loading)
		.showImageOnLoading(R.drawable.icon_loading)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.showImageOnFail(R.drawable.icon_loading)
		.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300, true, false, false)).build();
		
	}

	@Override
	public int getCount() {
		return defaultCon;
	}

	@Override
	public Object getItem(int position) {
		// Each position returns a different type (String, bean, list); positions beyond 2 return
		// null.
		if (position==0) {
			return path;
		}else if (position==1) {
			return edata; 
		}else if (position==2) {
			return iData;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new view is created on each call; for a position outside 0–2 the incoming convertView,
		// possibly null, is returned unchanged.
		if (position==0) {	
			convertView = createImgView();
		}else if (position==1) {
			convertView = createConView();
		}else if (position==2) {
			convertView = createGridView();
		}
		
		return convertView;
	}
	
	protected View createImgView(){
		// A 16:9 height from the screen width, e.g. 1080 × 9 / 16 = 607 with integer division.
		int h = ScreenUtil.getScreenWidth(mContext)*9/16;
		
		ImageView img = new ImageView(mContext);
		
		// AbsListView.LayoutParams are used because this view is a direct row of the list.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h);
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		if (path!=null) {
			ImageLoader.getInstance().displayImage(path, img,options);
		}
		return img;
	}
	
	
	
	protected View createConView(){

		View v = LayoutInflater.from(mContext).inflate(R.layout.view_enterprise_con_item,null);
		
		TextView titleTxt = (TextView)v.findViewById(R.id.Enter_title);
		TextView conTxt = (TextView)v.findViewById(R.id.Enter_con);
		TextView phoneTxt = (TextView)v.findViewById(R.id.Enter_phone);
		TextView addressTxt = (TextView)v.findViewById(R.id.Enter_address);
		
		// Before updateData, the inflated layout's own texts stay in place.
		if (edata!=null) {	
			titleTxt.setText(edata.getTi());
			conTxt.setText(edata.getContent());
			phoneTxt.setText(edata.getTel());
			addressTxt.setText(edata.getAddress());
		}
		
		return v;
	}
	
	private View createGridView() {
		NoScrollGridView gridView = new NoScrollGridView(mContext);
		
		int space = ScreenUtil.getPixel(mContext, 8);
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(lp);
		gridView.setNumColumns(1);
		gridView.setVerticalSpacing(space);
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		gridView.setCacheColorHint(android.R.color.transparent);
		
		// A separate list, so later changes to iData do not reach this grid until getView builds a
		// new one.
		List<ImgBean> imgs = new ArrayList<ImgBean>();
		ImgsAdapter adapter = new ImgsAdapter(mContext, imgs);
		
		// The width loses a 16-unit margin, but the height is still 16:9 of the full screen width,
		// not of w.
		int w = ScreenUtil.getScreenWidth(mContext)-ScreenUtil.getPixel(mContext, 16);
		int h = ScreenUtil.getScreenWidth(mContext)*9/16;
		
		adapter.setWH(w, h);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				if (mListener!=null) {
					// i is the position in this grid, which matches the index into iData at the
					// time the grid was built.
					mListener.onImgClick(i);
				}
			}
		});
		
		imgs.addAll(iData);
		// The items are added after the adapter is attached, so the grid must be told to reload
		// them.
		adapter.notifyDataSetInvalidated();
		
		return gridView;
	}
	
	
	public void updateData(EnterpriseDetailBean data){
		edata = data;
		// data must be non-null, and its getItem() result must also be non-null, or addAll throws.
		path = edata.getImg();
		iData.clear();
		iData.addAll(edata.getItem());
		// The list then calls getView again, which rebuilds all three rows from the new state.
		notifyDataSetChanged();
	}
	
	
	public void setOnEnterpriseDetailListener(OnEnterpriseDetailListener listener){
		this.mListener = listener;
	}
	
	public interface OnEnterpriseDetailListener{
		public void onImgClick(int index);
	}

}
