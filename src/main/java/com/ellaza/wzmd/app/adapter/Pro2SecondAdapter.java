/*
 * Lists ProductBean items as rows with a title, date, price and an image sized to two fifths of
 * the usable screen width. getView inflates view_pro_second_item only when no recycled view is
 * passed in, then sizes the image and stores the views in a ViewHolder tag once. On every call it
 * rebinds the text and the image request from proData.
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
import com.ellaza.wzmd.app.bean.ProductBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class Pro2SecondAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductBean> proData;
	private DisplayImageOptions options;

	public Pro2SecondAdapter(Context context,List<ProductBean> data){
		mContext = context;
		proData = data;

		// Sets a loading placeholder of icon_loading, exact scaling, RGB_565 to cut bitmap memory,
		// and memory and disk caching. The 300 ms fade-in runs only for images from the network.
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
		return proData.size();
	}

	@Override
	public Object getItem(int p) {
		return proData.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.view_pro_second_item, null);
			vh = new ViewHolder();
			vh.tiTxt = (TextView) view.findViewById(R.id.TextView_item_title);
			vh.priTxt = (TextView) view.findViewById(R.id.TextView_item_pri);
			vh.conTxt = (TextView) view.findViewById(R.id.TextView_item_con);
			vh.img  = (ImageView) view.findViewById(R.id.ImageView_item_img);

			// The image is sized once, at inflation, because recycled views keep their params.
			// With a usable width of 1003, w = 1003/5*2 = 400 and h = 400*5/6 = 333 after
			// truncation, a 6:5 frame.
			int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext,30))/5*2;
			int h = w*5 /6;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			vh.img.setLayoutParams(lp);

			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();	
		}
		ProductBean pro = proData.get(position);
		vh.tiTxt.setText(pro.getTi());
		vh.conTxt.setText(pro.getDate());
		String pri = String.valueOf(pro.getCost());
		// A cost whose text form is 面议 (negotiable) is shown as it is; any other cost gets the 元
		// unit appended, so 50 shows as 50元.
		if("面议".equals(pri)){
			vh.priTxt.setText(pri);
		}else{
			vh.priTxt.setText(pro.getCost()+"元");
		}
		String path = pro.getImg();
		ImageLoader.getInstance().displayImage(path, vh.img, options);
		return view;
	}



	class ViewHolder{
		TextView tiTxt;
		TextView conTxt;
		TextView priTxt;
		ImageView img;
	}
}
