/*
 * Binds ProductBean items to list rows showing title, content, salary and a remotely loaded
 * picture, and forwards row clicks to an optional listener. The image display options are built
 * once in the constructor and shared by every load through the Universal Image Loader singleton.
 * getView inflates a row only when no recycled view is offered, caching its child views in a
 * ViewHolder tag. It then rebinds the data and the click handler on every call.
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

public class EmployListAdapter extends BaseAdapter {

	public interface onEmployListener {
		public void onItem(int position);
	}

	private onEmployListener mListener;
	private Context mContext;
	private List<ProductBean> mData;
	protected DisplayImageOptions options;

	public EmployListAdapter(Context context, List<ProductBean> data) {
		mContext = context;
		mData = data;

		// The loading icon is used for empty URIs, in-progress loads and failures. RGB_565 uses
		// less memory per pixel than ARGB_8888, and the 300 ms fade runs only for images fetched
		// from the network, not for disk or memory cache hits.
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
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_employ_item, null);
			vh = new ViewHolder();

			vh.tiTxt = (TextView) view.findViewById(R.id.TextView_item_title);
			vh.priTxt = (TextView) view.findViewById(R.id.TextView_item_pri);
			vh.conTxt = (TextView) view.findViewById(R.id.TextView_item_con);
			vh.img = (ImageView) view.findViewById(R.id.ImageView_item_img);

			// The image is two fifths of the screen width minus a 30-unit margin, with height at a
			// 16:10 ratio. For example, 1000 px available gives 1000/5*2 = 400 and 400*10/16 =
			// 250.
			int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil
					.getPixel(mContext, 30)) / 5 * 2;
			int h = w * 10 / 16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			
			vh.img.setLayoutParams(lp);
			view.setTag(vh);
		} else
			vh = (ViewHolder) view.getTag();

		ProductBean pro = mData.get(position);
		vh.tiTxt.setText(pro.getTi());
		vh.conTxt.setText(pro.getContent());
		String pri = String.valueOf(pro.getSalary());
		vh.priTxt.setText(pri);

		String path = pro.getImg();

		ImageLoader.getInstance().displayImage(path, vh.img, options);

		// The handler is set on every bind, so a recycled row reports its current position. Clicks
		// before setOnEmployListener is called do nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItem(position);
			}
		});
		return view;
	}

	public void setOnEmployListener(onEmployListener listener) {
		mListener = listener;
	}

	class ViewHolder {
		TextView tiTxt, priTxt, conTxt;
		ImageView img;
	}
}
