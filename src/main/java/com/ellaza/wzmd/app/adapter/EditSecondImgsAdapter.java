/*
 * Binds a list of image URIs to square grid cells loaded through Universal Image Loader, each with
 * a delete button. A tap reports the cell's current position to an optional listener. The adapter
 * never changes the list itself.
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

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class EditSecondImgsAdapter extends BaseAdapter {
	
	public interface OnDelImgClickListener {
		public void del(int position);
	}
	
	private OnDelImgClickListener mListener;
	private List<String> mData;
	private Context mContext;
	private DisplayImageOptions options;
	
	public EditSecondImgsAdapter(Context context, List<String> data) {
		mData = data;
		mContext = context;
		
		// The options set a loading placeholder, EXACTLY scaling, RGB_565 (two bytes per pixel),
		// memory and disk caching, and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
		.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300, true, false, false))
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_second_img_item, null);
			 vh = new ViewHolder();
			 
			 vh.delBtn = (ImageView) convertView.findViewById(R.id.Btn_item_del);
			 vh.img = (ImageView) convertView.findViewById(R.id.ImageView_item_img);
			 
			 // The listener is attached once per inflated view and reads the position from the
			 // tag, because a recycled view can show a different item.
			 vh.delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.del((Integer) v.getTag());
				}
			 });
			 
			 // The side is a quarter of the screen width minus a margin: on a 1080 px wide screen,
			 // with getPixel returning 30, this gives 240 px.
			 int wh = ScreenUtil.getScreenWidth(mContext) / 4 - ScreenUtil.getPixel(mContext, 10);
			 
			 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(wh, wh);
			 convertView.setLayoutParams(lp);
			 convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();
		
		// The tag is set on every bind, not only at inflation, so a delete tap reports this
		// position.
		vh.delBtn.setTag(position);
		String img = mData.get(position);
		ImageLoader.getInstance().displayImage(img, vh.img, options);
		return convertView;
	}

	public void setOnDelImgClickListener(OnDelImgClickListener listener) {
		mListener = listener;
	}
	
	class ViewHolder {
		ImageView img, delBtn;
	}
	
}
