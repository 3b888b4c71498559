/*
 * Feeds a list with exactly two rows: a rolling banner of focus ads on top and a non-scrolling
 * two-column category grid below. Each getView call builds a fresh row view rather than reusing
 * convertView, so after any notifyDataSetChanged both rows are rebuilt from the current lists.
 * Taps are forwarded to the optional OnEnterpriseListener: banner taps as onAd(index) and grid
 * taps as onCate(0, index). updateFocus and updateCate swap in the caller's list objects, and the
 * next rebuild hands them to the banner and to a new EnterpriseCateAdapter.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.SubCateBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.imgrollview.ImgRollView;
import com.ellaza.wzmd.app.widget.noscrollgridview.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseHomeAdapter extends BaseAdapter{

	/**
	 * Row count is fixed at two whether or not the lists are empty; an empty list still produces
	 * its row, just with no content.
	 */
	private final int defCount =2;
	
	private OnEnterpriseListener mListener;
	
	protected Context mContext;
	protected List<FocusAdBean> adData;
	protected List<SubCateBean> cdData;

	private EnterpriseCateAdapter ecAdapter;
	
	private DisplayImageOptions options;
	
	public interface OnEnterpriseListener{
		public void onAd(int index);
		public void onCate(int from ,int cate);
	}
	
	private ImgRollView mImgRollView;
	
	public EnterpriseHomeAdapter(Context context){
		mContext = context;
		
		adData = new ArrayList<FocusAdBean>();
		cdData = new ArrayList<SubCateBean>();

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
		return defCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns whole lists rather than single beans: row 0 maps to the ads and row 1 to the
		// categories; any other index gives null.
		if (position==0) {
			return adData;
		}else if (position==1) {
			return cdData;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Positions other than 0 and 1 return convertView unchanged, which cannot happen while
		// getCount stays at 2.
		if (position==0) {
			// The field is replaced on every rebuild, so it always points at the latest banner
			// view.
			mImgRollView = createFocusAdView();
			mImgRollView.updateData(adData);
			convertView = mImgRollView;
		}else if (position==1) {
			convertView = createDtCateView();
		}
		return convertView;
	}
	
	private ImgRollView createFocusAdView(){
		// Banner height is half the screen width, e.g. 1080*8/16 = 540 px.
		int h = ScreenUtil.getScreenWidth(mContext)*8/16;
		ImgRollView view = new ImgRollView(mContext);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h);
		view.setLayoutParams(lp);
		view.setOnItemClickListener(new ImgRollView.OnItemClickListener() {
			
			@Override
			public void onItemClick(int i) {
				if (mListener!=null) {
					mListener.onAd(i);
				}
			}
		});
		return view;
	}
	
	private View createDtCateView(){
		
		NoScrollGridView gridView = new NoScrollGridView(mContext);
		
		// One spacing value from ScreenUtil.getPixel for 8 serves both grid gaps and the top and
		// side padding; bottom padding stays 0.
		int sp = ScreenUtil.getPixel(mContext, 8);
		
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(sp);
		gridView.setVerticalSpacing(sp);
		gridView.setPadding(sp, sp, sp, 0);
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		gridView.setCacheColorHint(android.R.color.transparent);
		gridView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (mListener!=null) {
					// The first argument 0 marks the tap as coming from this category grid; the
					// second is the tapped cell position.
					mListener.onCate(0,i);
				}
			}
		});
		// The inner adapter receives whatever list cdData refers to at this moment, so a list
		// passed to updateCate reaches the grid only through this rebuild.
		ecAdapter = new EnterpriseCateAdapter(mContext, cdData);
		gridView.setAdapter(ecAdapter);
		
		return gridView;
	}
	
	public void updateFocus(List<FocusAdBean> focus){
		// Stores the caller's list itself rather than a copy; later changes the caller makes to it
		// are seen at the next rebuild.
		this.adData = focus;
		notifyDataSetChanged();
	}
	
	public void updateCate(List<SubCateBean> cate){
		this.cdData = cate;
		notifyDataSetChanged();
	}
	
	public void setOnHomeListener(OnEnterpriseListener listener){
		this.mListener = listener;
	}
	
	
}
