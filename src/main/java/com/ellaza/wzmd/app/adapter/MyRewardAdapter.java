/*
 * Binds a list of rewards to rows, each with a title, a time, a status label and a remote image.
 * The constructor builds one DisplayImageOptions that every row shares. getView inflates a row
 * only when no recycled view is given, and keeps its child views in a ViewHolder stored as the
 * view's tag. It then rebinds the text and starts an image load on every call.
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
import com.ellaza.wzmd.app.bean.RewardBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MyRewardAdapter extends BaseAdapter {
	private List<RewardBean> mData;
	private DisplayImageOptions options;
	private Context mContext;

	public MyRewardAdapter(Context context, List<RewardBean> data) {
		this.mContext = context;
		this.mData = data;
		// Shows a loading drawable, scales the image exactly, uses RGB_565 to save memory, caches
		// in memory and on disk, and fades in over 300 ms.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Sizing and lookups run only for new rows, and recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.view_reward_item, null);
			vh = new ViewHolder();
			vh.tiTxt = (TextView) convertView
					.findViewById(R.id.reward_item_title);
			vh.dateTxt = (TextView) convertView
					.findViewById(R.id.reward_item_time);
			vh.stateTxt = (TextView) convertView
					.findViewById(R.id.reward_item_state);
			vh.img = (ImageView) convertView.findViewById(R.id.reward_item_img);
			// Dividing before multiplying truncates. For example, with a 1080 px screen and a 90
			// px margin, 990/5 is 198, times 2 gives a width of 396.
			int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil
					.getPixel(mContext, 30))
					/ 5 * 2;
			// Gives a 16:10 height, so a width of 396 yields 3960/16, which truncates to 247.
			int h = w * 10 / 16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			vh.img.setLayoutParams(lp);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		RewardBean rb = mData.get(position);
		vh.tiTxt.setText(rb.getTi());
		vh.dateTxt.setText(rb.getTime());
		// Only the status string "1" shows the pending label, and any other value, including null,
		// shows the claimed label.
		vh.stateTxt.setText(("1".equals(rb.getStatus())) ? "待领取" : "已领取");
		String path = rb.getImg();
		// Runs on every bind, so a recycled row gets a new request for the image of its current
		// position.
		ImageLoader.getInstance().displayImage(path, vh.img, options);
		return convertView;
	}

	class ViewHolder {
		TextView tiTxt, dateTxt, stateTxt;
		ImageView img;

	}

}
