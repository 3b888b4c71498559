/*
 * Binds a list of ProductBean items to shop rows. Each row shows a title, content, a discounted
 * price, a struck-through list price, a sold count and a remote image. getView inflates the row
 * and caches its child views in a ViewHolder only when no recycled row is passed. It then fills
 * every field from the bean at that position. Images go through the shared Universal Image Loader
 * instance, using options built once in the constructor.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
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

public class Pro2ShopAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductBean> proData;
	private DisplayImageOptions options;

	public Pro2ShopAdapter(Context context, List<ProductBean> data) {
		mContext = context;
		proData = data;
		// Built once and reused for every row: a placeholder while loading, RGB_565 bitmaps that
		// take half the memory of ARGB_8888, memory and disk caching, and a 300 ms fade-in only
		// for images fetched from the network.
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
	public Object getItem(int position) {
		return proData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_pro_shop_item, null);
			vh = new ViewHolder();
			vh.tiTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_title);
			vh.numTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_num);
			vh.priTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_pri);
			vh.fpriTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_fpri);
			vh.conTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_con);
			vh.img = (ImageView) convertView
					.findViewById(R.id.ImageView_item_img);

			// The integer math divides before it multiplies, so the remainder is dropped: on a
			// 1080-pixel screen where getPixel yields 90, (1080 - 90) / 5 * 2 = 396, and h = 396 *
			// 10 / 16 = 247.
			int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil
					.getPixel(mContext, 30)) / 5 * 2;
			int h = w * 10 / 16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			vh.img.setLayoutParams(lp);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ProductBean pro = proData.get(position);
		vh.tiTxt.setText(pro.getTi());
		vh.conTxt.setText(pro.getContent());
		vh.fpriTxt.setText(pro.getYHPrice() + "元");
		/** 划线处理 **/
		String pri = String.valueOf(pro.getYLPrice()) + "元";
		// The strikethrough spans the whole string, unit included, so the whole original price
		// reads as crossed out beside the discounted one.
		SpannableString sp = new SpannableString(pri);
		sp.setSpan(new StrikethroughSpan(), 0, pri.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vh.priTxt.setText(sp);

		vh.numTxt.setText("已售" + pro.getCount());

		String path = pro.getImg();
		ImageLoader.getInstance().displayImage(path, vh.img, options);
		return convertView;
	}

	class ViewHolder {
		TextView tiTxt, numTxt, priTxt, conTxt, fpriTxt;
		ImageView img;
	}

}
