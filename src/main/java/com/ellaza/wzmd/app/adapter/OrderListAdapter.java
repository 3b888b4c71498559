/*
 * Binds a list of OrderBean orders to list rows, each showing a title, deadline, quantity, a
 * colored status badge and a picture loaded from a path. getView inflates a row only when no
 * recycled view is passed in, and caches the row's child views in a ViewHolder tag. On every call
 * it then fills all fields from mData at that position. Pictures go through the shared Universal
 * Image Loader instance, using options built once in the constructor.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.OrderBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference and not copied, so changes the caller makes to this list appear only after
	 * notifyDataSetChanged; getCount and getView index straight into it.
	 */
	private List<OrderBean> mData;
	private OnOrderListListener mListener;
	protected DisplayImageOptions options;


	public OrderListAdapter(Context context,List<OrderBean> data){
		mContext = context;
		mData = data;
		// Loading, empty-path and failed images all show icon_loading. RGB_565 cuts bitmap memory,
		// and results are cached in memory and on disk. The 300 ms fade-in runs only for images
		// fetched from the network.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_loading)
				.showImageOnLoading(R.drawable.icon_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.showImageOnFail(R.drawable.icon_loading).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int p) {
		return mData.get(p);
	}

	@Override
	public long getItemId(int p) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return p;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_order_list_item, null);
			vh = new ViewHolder();
			vh.titleTxt = (TextView) convertView.findViewById(R.id.order_item_title);
			vh.dateTxt = (TextView) convertView.findViewById(R.id.order_item_time);
			vh.numTxt = (TextView) convertView.findViewById(R.id.order_item_num);
			vh.flgTxt = (TextView) convertView.findViewById(R.id.order_item_state);
			vh.img  = (ImageView) convertView.findViewById(R.id.order_item_img);

			// The image size is set only when a row is inflated, because a recycled view keeps its
			// layout params. Integer division truncates before doubling: if the screen width minus
			// getPixel(30) is 1003, w = 1003/5*2 = 400 and h = 400*10/16 = 250, a 16:10 frame.
			int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext,30))/5*2;
			int h = w*10 /16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			vh.img.setLayoutParams(lp);

			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();	
		}
		OrderBean ob = mData.get(position);
		vh.titleTxt.setText(ob.getTi());
		vh.dateTxt.setText("截止日期："+ob.getDate());
		vh.numTxt.setText("数量："+ob.getAmount());
		int state = ob.getState();
		// State 1 (awaiting payment) and state 2 (awaiting shipment) each get their own background
		// with white text. Other states share the greyed retrieve background, labelled 3 received,
		// 4 cancelled and 5 reviewed. Background and color are set in each branch so a recycled
		// row drops its earlier badge.
		if(state == 1){
			vh.flgTxt.setBackgroundResource(R.drawable.state_btn_bg_unpay);
			vh.flgTxt.setTextColor(Color.parseColor("#FFFFFF"));
			vh.flgTxt.setText("待付款");
		}else if(state == 2){
			vh.flgTxt.setBackgroundResource(R.drawable.state_btn_bg_unsend);
			vh.flgTxt.setTextColor(Color.parseColor("#FFFFFF"));
			vh.flgTxt.setText("待发货");
		}else{
			vh.flgTxt.setBackgroundResource(R.drawable.state_btn_bg_retrieve);
			vh.flgTxt.setTextColor(Color.parseColor("#CDCDCD"));
			if(state == 3){
				vh.flgTxt.setText("已收货");
			}else if(state == 4){
				vh.flgTxt.setText("已取消");
			}else if(state == 5){
				vh.flgTxt.setText("已评论");
			}
		}
		String path = ob.getImg();
		ImageLoader.getInstance().displayImage(path, vh.img, options);
		return convertView;
	}

	public void setOnOrderListListener(OnOrderListListener listener){
		mListener = listener;
	}
	
	class ViewHolder{
		TextView titleTxt;
		TextView dateTxt;
		TextView numTxt;
		TextView flgTxt;
		ImageView img;
	}

	public interface OnOrderListListener{
		void clickItem(int position);
	}
}
