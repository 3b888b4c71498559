/*
 * Lists share targets, each row pairing a drawable resource id from the supplied list with the
 * label at the same index in NAMES.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
	/** 与 ShareDialog 的图标同序：微信好友、朋友圈、新浪微博、QQ空间 */
	private static final String[] NAMES = { "微信好友", "朋友圈", "新浪微博", "QQ空间" };
	private Context mContext;
	/**
	 * Drawable resource ids passed to setImageResource; the list may hold at most four entries,
	 * since each position also indexes NAMES.
	 */
	private List<Integer> mData;

	public ShareAdapter(Context context, List<Integer> data) {
		mContext = context;
		mData = data;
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_share_item, null);
			vh.img = (ImageView) convertView
					.findViewById(R.id.ImageView_item_icon);
			vh.name = (TextView) convertView.findViewById(R.id.TextView_item_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.img.setImageResource(mData.get(position));
		// Position 2, for example, takes the third icon in mData and the third name, so the icon
		// list and NAMES must keep the same order.
		vh.name.setText(NAMES[position]);

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
