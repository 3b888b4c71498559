/*
 * Pager adapter that builds one page per ImgBean by inflating a page layout and loading the image
 * URL with the same loader options ImgsAdapter uses. Each page is added to the container when it
 * is instantiated and removed when it is destroyed. The page View itself serves as the page's key
 * object.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ScrollImgsAdapter extends PagerAdapter {
	private List<ImgBean> mData;
	private Context mContext;
	private DisplayImageOptions options;

	public ScrollImgsAdapter(Context context, List<ImgBean> data) {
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
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as the key, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_scroll_img_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.iv_img);
		ImageLoader.getInstance().displayImage(mData.get(position).getImg(),
				img, options);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added, so the container holds only the pages
		// the pager keeps.
		container.removeView((View) object);
	}

}
