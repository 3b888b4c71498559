/*
 * Lists SubCateBean titles as single-choice rows. The row whose position equals selIndex gets the
 * selected icon and every other row gets the unselected icon. Callers change the choice with
 * setSelIndex and must then refresh the list before the icons change. Views are recycled through a
 * ViewHolder kept in each row's tag.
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
import com.ellaza.wzmd.app.bean.SubCateBean;

import java.util.List;

public class EditSecondCateAdapter extends BaseAdapter {
	private List<SubCateBean> mData;
	private Context mContext;
	/**
	 * -1 matches no position, so no row starts out selected.
	 */
	private int selIndex = -1;

	public EditSecondCateAdapter(Context context, List<SubCateBean> data) {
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
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_recruit_cate_item, null);
			vh = new ViewHolder();
			vh.tiTxt = (TextView) view.findViewById(R.id.TextView_item_title);
			vh.selImg = (ImageView) view.findViewById(R.id.ImageView_item_sel);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		SubCateBean c = mData.get(i);
		vh.tiTxt.setText(c.getTi());
		if (i == selIndex) {
			vh.selImg.setImageResource(R.drawable.choose_select_icon);
		} else {
			vh.selImg.setImageResource(R.drawable.choose_unselect_icon);
		}
		return view;
	}

	/**
	 * Only stores the index and does not redraw, so notifyDataSetChanged must follow before the
	 * new selection appears.
	 */
	public void setSelIndex(int index) {
		selIndex = index;
	}

	class ViewHolder {
		TextView tiTxt;
		ImageView selImg;
	}

}
