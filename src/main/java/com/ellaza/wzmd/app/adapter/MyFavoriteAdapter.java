/*
 * Shows a list of favorite products, or a single placeholder row when there is no data. The
 * isEmpty flag controls both the row count and which kind of view getView builds, so callers must
 * call setEmpty(false) once real data is in the list. setShowDelSel switches every row into a
 * selection mode, where each product's isDel flag picks a checked or unchecked icon.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.FavProductBean;
import com.ellaza.wzmd.app.widget.EmptyView;

import java.util.List;

public class MyFavoriteAdapter extends BaseAdapter {
	private List<FavProductBean> mData;
	private Context mContext;
	private boolean isShowDelSel;
	/**
	 * Starts true, so the list shows the placeholder row until a caller clears it with
	 * setEmpty(false).
	 */
	private boolean isEmpty = true;

	public MyFavoriteAdapter(Context context, List<FavProductBean> data) {
		this.mContext = context;
		this.mData = data;
	}

	/**
	 * Takes effect only for rows built after this call, so the caller must refresh the adapter to
	 * redraw the rows already on screen.
	 */
	public void setShowDelSel(boolean isShowDelSel) {
		this.isShowDelSel = isShowDelSel;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	@Override
	public int getCount() {
		// An empty list forces the flag to true here, and it stays true until setEmpty(false) is
		// called again.
		if (mData.size() == 0) {
			this.isEmpty = true;
		}
		// With 3 products and isEmpty false this returns 3; with an empty list it returns 1, the
		// placeholder row.
		return isEmpty ? 1 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the placeholder row, so callers must check for null before casting.
		return this.isEmpty ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (this.isEmpty) {
			EmptyView emptyView = new EmptyView(mContext);
			itemView = emptyView;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			emptyView.setLayoutParams(lp);
			emptyView.setImg(R.drawable.fav_null);
			emptyView.setEmpty("暂无数据");

		} else {
			// Inflates a new row on every call without using convertView, so nothing carries over
			// between bindings.
			itemView = LayoutInflater.from(this.mContext).inflate(
					R.layout.view_fav_item, null);
			ViewHolder vh = new ViewHolder();
			vh.tiTxt = (TextView) itemView
					.findViewById(R.id.TextView_item_title);
			vh.dtTxt = (TextView) itemView.findViewById(R.id.TextView_item_dt);
			vh.conTxt = (TextView) itemView
					.findViewById(R.id.TextView_item_con);
			vh.img = (ImageView) itemView.findViewById(R.id.ImageView_item_sel);
			FavProductBean pro = mData.get(position);
			vh.tiTxt.setText(pro.getTi());
			vh.conTxt.setText(pro.getCon());
			vh.dtTxt.setText(pro.getDt());
			// In selection mode the icon is shown, and its isDel value picks the checked or
			// unchecked drawable.
			if (this.isShowDelSel) {
				vh.img.setVisibility(View.VISIBLE);

				if (pro.isDel()) {
					vh.img.setImageResource(R.drawable.select_icon_2);
				} else {
					vh.img.setImageResource(R.drawable.unselect_icon_2);
				}

			} else {
				vh.img.setVisibility(View.GONE);
			}

		}
		return itemView;
	}

	class ViewHolder {
		TextView tiTxt, dtTxt, conTxt;
		ImageView img;
	}

}
