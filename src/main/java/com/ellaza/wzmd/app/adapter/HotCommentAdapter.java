/*
 * Binds HotCommentBean comments to rows with the commenter's name, date, comment text and circular
 * avatar. getView inflates a row only when no recycled view is given, and caches its four child
 * views in a ViewHolder tag. It then fills them from the bean at that position, loading the avatar
 * through Universal Image Loader with one options object built in the constructor.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.HotCommentBean;
import com.ellaza.wzmd.app.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class HotCommentAdapter extends BaseAdapter {
	private List<HotCommentBean> mData;
	private Context mContext;
	private DisplayImageOptions options;

	public HotCommentAdapter(Context context, List<HotCommentBean> data) {
		mContext = context;
		mData = data;
		// No empty-URI or failure image is configured, so icon_loading appears only while a load
		// is in progress, not for an empty path or a failed load.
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
		// The id is simply the position, so it changes whenever items are inserted, removed or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_hot_detail_comment, null);
			vh = new ViewHolder();
			vh.nickyTxt = (TextView) view.findViewById(R.id.Hot_nicky);
			vh.dateTxt = (TextView) view.findViewById(R.id.Hot_date);
			vh.commentTxt = (TextView) view.findViewById(R.id.Hot_comment);
			vh.img = (CircleImageView) view.findViewById(R.id.Hot_user);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		HotCommentBean c = mData.get(position);
		// The nickname view is filled from getUser.
		vh.nickyTxt.setText(c.getUser());
		vh.dateTxt.setText(c.getDate());
		vh.commentTxt.setText(c.getComment());
		String path = c.getImg();
		// The load is started on every bind, even for a null path, so the avatar of a recycled row
		// is always replaced.
		ImageLoader.getInstance().displayImage(path, vh.img, options);
		return view;
	}

	class ViewHolder {
		TextView nickyTxt;
		CircleImageView img;
		TextView dateTxt;
		TextView commentTxt;
	}

}
