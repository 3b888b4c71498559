/*
 * Feeds the home screen list with four fixed rows: a rolling ad banner, a three-column category
 * grid, an inflated indicator layout, and a one-column grid of recommended categories. Each
 * getView call creates a new row view, and the two grids get new inner adapters wired to this
 * adapter's own lists. The update methods clear and refill those same list instances, so the inner
 * adapters keep seeing current data, and notifyDataSetChanged makes the list rebuild every row.
 * Banner and grid taps reach the optional OnHomeListener as onAd(index) or onCate(from, index),
 * where from tells the grids apart.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.CateBean;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.TJCateBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.imgrollview.ImgRollView;
import com.ellaza.wzmd.app.widget.noscrollgridview.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter{

	/**
	 * Row count is fixed at four; rows are created even when their lists are empty.
	 */
	private final int defCount =4;
	
	private OnHomeListener mListener;
	
	private Context mContext;
	private List<FocusAdBean> adData;
	private List<CateBean> cateData;
	/**
	 * These three lists are created once and never replaced, only cleared and refilled, so the
	 * inner adapters can keep their references to them.
	 */
	private List<TJCateBean> tjCateData;
	
	private HomeCateAdapter hcAdapter;
	private HomeTjCateAdapter tjCateAdapter;
	
	private DisplayImageOptions options;
	
	public interface OnHomeListener{
		public void onAd(int index);
		public void onCate(int from ,int cate);
		
		public void onAllPro();
		public void onPro(int index);
	}
	
	private ImgRollView mImgRollView;
	
	public HomeAdapter(Context context){
		mContext = context;
		
		adData = new ArrayList<FocusAdBean>();
		cateData = new ArrayList<CateBean>();
		tjCateData = new ArrayList<TJCateBean>();

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300, true, false, false)).build();
	}
	
	
	
	@Override
	public int getCount() {
		return defCount;
	}

	@Override
	public Object getItem(int position) {
		// Rows 0, 1 and 3 return their whole lists; row 2 and any unknown position give null.
		if (position==0) {
			return adData;
		}else if (position==1) {
			return cateData;
		}else if (position==2) {
			// the indicator row has no data
		}else if (position==3) {
			return tjCateData;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each branch builds a new view, so convertView is only returned unchanged for positions
		// beyond 3.
		if (position==0) {
			mImgRollView = createFocusAdView();
			mImgRollView.updateData(adData);
			convertView = mImgRollView;
		}else if (position==1) {
			convertView = createDtCateView();
		}else if (position==2) {
			// Inflating with a null parent means the root layout params of
			// view_home_indicator_item are not applied by the inflater.
			convertView =LayoutInflater.from(mContext).inflate(R.layout.view_home_indicator_item, null);
		}else if (position==3) {
			convertView = createTjCateView();
		}
		return convertView;
	}
	
	private ImgRollView createFocusAdView(){
		// Banner height is half the screen width, e.g. 1080 / 2 = 540 px.
		int h = ScreenUtil.getScreenWidth(mContext)/2;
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
		
		gridView.setNumColumns(3);
		gridView.setCacheColorHint(android.R.color.transparent);
		gridView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (mListener!=null) {
					// from = 0 identifies the three-column category grid.
					mListener.onCate(0,i);
				}
			}
		});
		hcAdapter = new HomeCateAdapter(mContext, cateData);
		gridView.setAdapter(hcAdapter);
		
		return gridView;
	}
	
	private GridView createTjCateView(){
		
		NoScrollGridView gridView = new NoScrollGridView(mContext);
		
		// Width fills the list row while height wraps its content.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(lp);
		gridView.setNumColumns(1);
		gridView.setCacheColorHint(android.R.color.transparent);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (mListener!=null) {
					// from = 2 identifies the recommended grid, matching its row index; the
					// category grid at row 1 reports 0 instead.
					mListener.onCate(2, i);
				}
			}
		});
		
		tjCateAdapter = new HomeTjCateAdapter(mContext, tjCateData);
		gridView.setAdapter(tjCateAdapter);
		
		return gridView;
	}
	
	
	public void updateFocusAds(List<FocusAdBean> ads){
		// Refills in place instead of reassigning; addAll throws NullPointerException if ads is
		// null, after the old entries were already cleared.
		adData.clear();
		adData.addAll(ads);
		notifyDataSetChanged();
	}
	
	public void updateCate(List<CateBean> list){
		cateData.clear();
		cateData.addAll(list);
		notifyDataSetChanged();
	}
	
	public void updateTJCate(List<TJCateBean> tjlist){
		tjCateData.clear();
		tjCateData.addAll(tjlist);
		// Each update triggers a full rebuild of all four rows, including a new banner and both
		// grids.
		notifyDataSetChanged();
	}
	
	public void setOnHomeListener(OnHomeListener listener){
		this.mListener = listener;
	}
	
	
}
