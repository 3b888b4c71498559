/*
 * Feeds one ImageView per ImgBean to a list or grid. Each image URL is loaded through Universal
 * Image Loader with a loading placeholder, memory and disk caching, RGB_565 bitmaps and a 300 ms
 * fade-in. Cell size comes from setWH, which must be called before the first cells are created.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ImgsAdapter extends BaseAdapter {
	private List<ImgBean> mData;
	private Context mContext;
	private DisplayImageOptions options;
	/**
	 * Cell width and height in pixels; both stay zero until setWH is called.
	 */
	private int w;
	private int h;

	public ImgsAdapter(Context context, List<ImgBean> data) {
		mContext = context;
		mData = data;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
	}

	public void setWH(int w, int h) {
		this.w = w;
		this.h = h;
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
		ImageView img;
		if (view == null) {
			img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The size is fixed when a cell is created, so a later setWH call does not resize
			// cells that already exist.
			img.setLayoutParams(new AbsListView.LayoutParams(w, h));
		} else {
			img = (ImageView) view;
		}
		// Runs for new and recycled cells alike, so a reused cell loads the image for its new
		// position.
		ImageLoader.getInstance().displayImage(mData.get(position).getImg(),
				img, options);
		return img;
	}

}
