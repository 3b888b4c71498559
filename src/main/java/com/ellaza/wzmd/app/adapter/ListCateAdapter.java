/*
 * Lists SubCateBean subcategories and highlights the row whose id equals the selected category id.
 * setCateId stores that id and calls notifyDataSetChanged, so the visible rows are rebound and
 * redrawn with the new highlight. getView reuses rows through a ViewHolder tag, and restyles every
 * row on each bind.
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
import com.ellaza.wzmd.app.bean.SubCateBean;

import java.util.List;

public class ListCateAdapter extends BaseAdapter {
	private List<SubCateBean> mData;
	private Context mContext;
	/**
	 * Defaults to 0, so until setCateId is called, a subcategory with id 0 is shown as selected.
	 */
	private int selectCateId;

	public ListCateAdapter(Context context, List<SubCateBean> data) {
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
					R.layout.view_list_cate_item, null);
			vh = new ViewHolder();
			vh.img = (ImageView) view.findViewById(R.id.ImageView_item_img);
			vh.tiTxt = (TextView) view.findViewById(R.id.TextView_item_title);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		SubCateBean c = mData.get(i);
		vh.tiTxt.setText(c.getTi());
		// Both branches set the background, text colour and icon, so a recycled row never keeps
		// the styling of the item it showed before. Only the background and icon differ between
		// the two states; the text is white in both.
		if(selectCateId != c.getId()) {
			view.setBackgroundColor(Color.parseColor("#424242"));
			vh.tiTxt.setTextColor(Color.parseColor("#FFFFFF"));
			vh.img.setBackgroundResource(R.drawable.cate_unselect_icon);
		} else {
			view.setBackgroundColor(Color.parseColor("#7F8282"));
			vh.tiTxt.setTextColor(Color.parseColor("#FFFFFF"));
			vh.img.setBackgroundResource(R.drawable.cate_select_icon);
		}
		return view;
	}

	public void setCateId(int cateId) {
		selectCateId = cateId;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView img;
		TextView tiTxt;
	}

}
