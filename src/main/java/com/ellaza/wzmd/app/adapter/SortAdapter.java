/*
 * Lists category names from a string array and marks one row as selected. setCurrentIndex stores
 * the chosen position and refreshes the list. getView compares each position with that stored
 * index to pick the row's background and icon.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;

public class SortAdapter extends BaseAdapter {

	private String[] mData;
	private Context mContext;
	/**
	 * Starts at 0, so the first row shows as selected until setCurrentIndex is called; an index
	 * outside the array selects no row.
	 */
	private int  mIndex;

	public SortAdapter(Context context, String[] data) {
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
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
					R.layout.view_sort_list_item, null);
			vh = new ViewHolder();
			vh.nameTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_name);
			vh.img = (ImageView) convertView
					.findViewById(R.id.ImageView_item_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.nameTxt.setText(mData[position]);
		
		// Both branches set the background, text color and icon, so a recycled row does not keep
		// the look of its previous position.
		if(mIndex!=position){
			convertView.setBackgroundColor(Color.parseColor("#424242"));
			vh.nameTxt.setTextColor(Color.parseColor("#FFFFFF"));
			vh.img.setBackgroundResource(R.drawable.cate_unselect_icon);
		}else{
			convertView.setBackgroundColor(Color.parseColor("#7F8282"));
			vh.nameTxt.setTextColor(Color.parseColor("#FFFFFF"));
			vh.img.setBackgroundResource(R.drawable.cate_select_icon);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameTxt;
		ImageView img;
	}
	
	/**设置选定**/
	public void setCurrentIndex(int index){
		mIndex = index;
		notifyDataSetChanged();
	}

}
