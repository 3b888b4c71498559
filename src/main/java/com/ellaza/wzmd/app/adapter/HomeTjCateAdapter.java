/*
 * Feeds a list or grid with one row per TJCateBean, showing its image and its category title. Rows
 * are recycled through a ViewHolder kept in the view's tag, and each row's image request goes
 * through the shared ImageLoader using the one options object built in the constructor.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.TJCateBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class HomeTjCateAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so it must change only together with
	 * notifyDataSetChanged.
	 */
	private List<TJCateBean> mData;
	private Context mContext;
	private DisplayImageOptions options;

	public HomeTjCateAdapter(Context context, List<TJCateBean> data) {
		mContext = context;
		mData = data;
		// Built once and reused for every row: a loading placeholder, RGB_565 bitmaps at two bytes
		// per pixel instead of four, memory and disk caching, and a 300 ms fade only for images
		// fetched from the network, not for those from disk or memory cache.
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
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_home_tj_cate_item, null);
			vh = new ViewHolder();
			vh.img = (ImageView) view.findViewById(R.id.ImageView_item_img);
			vh.tiTxt = (TextView) view.findViewById(R.id.TextView_item_title);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		TJCateBean c = mData.get(position);
		String path = c.getImg();
		ImageLoader.getInstance().displayImage(path, vh.img, options);
		vh.tiTxt.setText(c.getCategoryTitle());
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView tiTxt;
	}

}
