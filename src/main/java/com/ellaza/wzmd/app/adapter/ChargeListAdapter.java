/*
 * Binds a list of ChargeBean entries to list rows, each showing the title and the points text
 * after a yen sign. Rows are recycled through a ViewHolder kept in each row's tag, so a row view
 * is inflated and its children looked up only once.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.ChargeBean;

import java.util.List;

public class ChargeListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so later changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<ChargeBean> mData;

	public ChargeListAdapter(Context context, List<ChargeBean> data) {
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
		// A null convertView means the ListView has no row to reuse, so one is inflated and its
		// views are cached in the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_charge_list_item, null);
			vh.tiTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_title);
			vh.priTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ChargeBean c = mData.get(position);
		vh.tiTxt.setText(c.getTi());
		// The points string is shown as it is, so "30" renders as "￥30" and a null value renders
		// as "￥null".
		vh.priTxt.setText("￥" + c.getPoints());

		return convertView;
	}

	class ViewHolder {
		TextView tiTxt, priTxt;
	}
}
