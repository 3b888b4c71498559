/*
 * Shows a list of ImgBean images and reports taps on them through an optional listener. Each
 * getView call inflates a fresh row, starts that row's image load, and attaches a click handler
 * that captures the row position. Taps are forwarded to whichever listener is set at tap time, so
 * setClickListener may be called before or after rows are built.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class HotDetailImageAdapter extends BaseAdapter {
	private List<ImgBean> mData;
	private Context mContext;
	private DisplayImageOptions options;
	private onClickImageListener mListener;

	public HotDetailImageAdapter(Context context, List<ImgBean> data) {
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
	public View getView(final int position, View view, ViewGroup parent) {
		// The recycled view argument is not used, so every call inflates a new row and starts a
		// new image load.
		return createViews(position);
	}

	private View createViews(final int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_hot_img_item, null);
		ImgBean pro = mData.get(position);
		String path = pro.getImg();
		ImageView img = (ImageView) view.findViewById(R.id.ImageView_hot);
		ImageLoader.getInstance().displayImage(path, img, options);
		// mListener is read when the tap happens, so a listener set later still receives taps, and
		// with no listener a tap does nothing. The position is the final parameter captured when
		// the row was built.
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mListener != null) {
					mListener.onClickImage(position);
				}
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView img;
	}
	
	/**
	 * Receives the position of the tapped image, which indexes the list passed to the constructor.
	 */
	public interface onClickImageListener {
		public void onClickImage(int which);
	}
	
	public void setClickListener(onClickImageListener listener) {
		mListener = listener;
	}
}
