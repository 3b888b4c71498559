/*
 * Shows category names as list rows and highlights the row whose position equals mIndex. A caller
 * moves the highlight with setCurrentIndex, which stores the index and asks the list to rebind.
 * getView then repaints every visible row against the new index.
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
import com.ellaza.wzmd.app.bean.PlurSortBean;

import java.util.List;

public class PluralizeSortAdapter extends BaseAdapter {

	private Context mContext;
	private List<PlurSortBean> mData;
	/**
	 * Starts at 0 by Java's default, so the first row is highlighted until setCurrentIndex is
	 * called.
	 */
	private int mIndex;

	public PluralizeSortAdapter(Context context,List<PlurSortBean> data){
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder vh;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.view_sort_list_item, null);
			vh = new ViewHolder();
			vh.nameTxt = (TextView) view.findViewById(R.id.TextView_item_name);
			vh.img = (ImageView) view.findViewById(R.id.ImageView_item_img);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		vh.nameTxt.setText(mData.get(i).getTi());
		// Both branches set the background, text color and icon, so a recycled row loses any
		// earlier highlight. Only the background (#424242 against #7F8282) and the icon differ.
		if(mIndex != i){
			view.setBackgroundColor(Color.parseColor("#424242"));
			vh.nameTxt.setTextColor(Color.parseColor("#FFFFFF"));
			vh.img.setBackgroundResource(R.drawable.cate_unselect_icon);
		}else{
			view.setBackgroundColor(Color.parseColor("#7F8282"));
			vh.nameTxt.setTextColor(Color.parseColor("#FFFFFF"));
			vh.img.setBackgroundResource(R.drawable.cate_select_icon);
		}
		return view;
	}

	public void setCurrentIndex(int i ){
		mIndex = i;
		notifyDataSetChanged();
	}
	class ViewHolder{
		TextView nameTxt;
		ImageView img;
	}
}
