/*
 * Shows a list of enterprise beans as rows, each with an image, a title, a content text and a
 * phone icon. Rows are reused through a ViewHolder kept as the row view's tag, so each view lookup
 * and the image sizing run only when a row is first inflated. Images load through Universal Image
 * Loader with one shared option set. A tap on a row's phone icon passes that row's telephone value
 * to the listener given to setOnEnterpriseSubListener.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.EnterPriseBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class EnterPriseSubListAdapter extends BaseAdapter{
	
	/**
	 * Null until setOnEnterpriseSubListener is called; phone taps do nothing while it is null.
	 */
	private OnEnterpriseSubListener mListener;
	
	public interface OnEnterpriseSubListener{
		public void onPhone(String phone);
	}
	
	private Context mContext;
	/**
	 * Held by reference, not copied, so a caller that changes this list must call
	 * notifyDataSetChanged for the rows to follow.
	 */
	private List<EnterPriseBean> eData;
	private DisplayImageOptions options;
	
	public EnterPriseSubListAdapter(Context context,List<EnterPriseBean> data){	
		mContext = context;
		eData = data;
		
		// Shows the loading icon while loading, for an empty URI and on failure, caches in memory
		// and on disk, decodes as RGB_565 and fades in over 300 ms.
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
		return eData.size();
	}

	@Override
	public Object getItem(int position) {
		return eData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_enterprise_item,null);
			vh = new ViewHolder();
			
			vh.img = (ImageView)convertView.findViewById(R.id.ImageView_item_img);
			vh.phoneImg = (ImageView)convertView.findViewById(R.id.enterprise_item_phone);
			vh.titleTxt =  (TextView)convertView.findViewById(R.id.enterprise_item_title);
			vh.conTxt = (TextView)convertView.findViewById(R.id.enterprise_item_con);
			
			// Five images fit across the screen after a 30-unit margin, at a 6:5 width-to-height
			// ratio; if the screen is 1080 px and getPixel returns 90, w = 198 and h = 165.
			int w = (ScreenUtil.getScreenWidth(mContext)-ScreenUtil.getPixel(mContext, 30)) / 5;
			int h = w * 5 / 6;
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			vh.img.setLayoutParams(lp);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final EnterPriseBean e = eData.get(position);
		vh.titleTxt.setText(e.getTitle());
		vh.conTxt.setText(e.getContent());
		
		String path = e.getImg();
		
		ImageLoader.getInstance().displayImage(path, vh.img,options);
		
		// Set on every bind, so a recycled row reports the bean it currently shows rather than the
		// one it was first created for.
		vh.phoneImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at tap time, so a listener set after the rows were bound still receives
				// taps.
				if (mListener!=null) {
					mListener.onPhone(e.getTel());
				}
			}
		});
		

		return convertView;
	}
	
	
	public void setOnEnterpriseSubListener(OnEnterpriseSubListener listener){
		this.mListener = listener;
	}
	
	class ViewHolder{
		ImageView img;
		ImageView phoneImg;
		
		TextView titleTxt;
		TextView conTxt;
	}

}
