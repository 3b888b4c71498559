/*
 * Shows one reward's details as a list of two rows: a 16:9 image on top and a block of text below.
 * getView builds a new view for each row on every call, from whatever mData holds at that moment.
 * updateData swaps the bean and notifies the list, which makes both rows rebuild. Before the first
 * update the rows are built but left blank.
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
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.RewardDetailBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MyRewardDetailAdapter extends BaseAdapter {
	private Context mContext;
	private RewardDetailBean mData;
	private DisplayImageOptions options;
	/**
	 * Fixed row count, where position 0 is the image and position 1 is the text block.
	 */
	protected int defaultCount = 2;

	public MyRewardDetailAdapter(Context context) {
		this.mContext = context;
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
		return defaultCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, since the items are not backed by a list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any position other than 0 or 1 returns null. Only positions 0 and 1 occur while
		// defaultCount stays 2.
		return (position == 0) ? createImgView() : (position == 1) ? createCon()
				: null;

	}

	protected View createImgView() {
		ImageView img = new ImageView(mContext);
		int w = ScreenUtil.getScreenWidth(mContext);
		// Sets a 16:9 height from the full screen width, so a 1080 px width gives 607 px.
		int h = w * 9 / 16;
		img.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, h));
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// With no data yet, the ImageView is returned without starting a load.
		if (mData != null) {
			String path = mData.getImg();
			ImageLoader.getInstance().displayImage(path, img, options);
		}
		return img;
	}

	protected View createCon() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_reward_detail_con_item, null);
		TextView tiTxt = (TextView) view.findViewById(R.id.TextView_item_title);
		TextView timeTxt = (TextView) view.findViewById(R.id.TextView_item_time);
		TextView contactTxt = (TextView) view
				.findViewById(R.id.TextView_item_contact);
		TextView descriptTxt = (TextView) view
				.findViewById(R.id.TextView_item_con);
		if (mData != null) {
			tiTxt.setText(mData.getTi());
			timeTxt.setText(mData.getTime());
			// Puts the contact name, phone number and redemption code on one TextView, with a
			// blank line between each labelled line.
			contactTxt.setText("联系人：" + mData.getName() + "\n\n联系电话："
					+ mData.getTel() + "\n\n兑换码：" + mData.getReceiveCode());
			descriptTxt.setText(mData.getInstru());
		}
		return view;
	}

	/**
	 * Holds the bean by reference, and notifying the list rebuilds both rows from it.
	 */
	public void updateData(RewardDetailBean bean) {
		this.mData = bean;
		this.notifyDataSetChanged();
	}

}
