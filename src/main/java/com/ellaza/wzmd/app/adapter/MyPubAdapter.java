/*
 * Lists the user's published products, or a single placeholder row when empty. Each row shows the
 * title, type title, date and visit count, plus a selection icon in delete mode, and an extra
 * container that opens from its "more" button. At most one row is open at a time, tracked by
 * selIndex. Row taps and edit taps go to OnPubItemClickListener with the row position. The list is
 * held by reference, so callers change it and then call notifyDataSetChanged.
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
import com.ellaza.wzmd.app.bean.PubProductBean;
import com.ellaza.wzmd.app.widget.EmptyView;

import java.util.List;

public class MyPubAdapter extends BaseAdapter {
	private List<PubProductBean> mData;
	private Context mContext;
	private boolean isShowDelSel;
	/**
	 * The flag starts true, so the placeholder shows even when items exist until setEmpty(false)
	 * is called.
	 */
	private boolean isEmpty = true;
	/**
	 * Holds the position of the single open row; -1 means every row is closed.
	 */
	private int selIndex = -1;
	public OnPubItemClickListener mListener;

	public MyPubAdapter(Context context, List<PubProductBean> data) {
		this.mContext = context;
		this.mData = data;
	}

	/**
	 * Takes no argument and only closes any open row.
	 */
	public void setSelIndex() {
		selIndex = -1;
	}

	public void setShowDelSel(boolean isShowDelSel) {
		this.isShowDelSel = isShowDelSel;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	@Override
	public int getCount() {

		// An empty list forces isEmpty to true, but nothing here sets it back to false. For
		// example, 3 items with isEmpty false gives 3 rows, and 0 items gives 1 placeholder row.
		if (mData.size() == 0) {
			this.isEmpty = true;
		}
		return isEmpty ? 1 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// The placeholder row has no item, so null is returned.
		return this.isEmpty ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView;
		if (this.isEmpty) {
			EmptyView emptyView = new EmptyView(mContext);
			itemView = emptyView;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			emptyView.setLayoutParams(lp);
			emptyView.setImg(R.drawable.order_null);
			emptyView.setEmpty("暂无数据");

		} else {
			itemView = LayoutInflater.from(this.mContext).inflate(
					R.layout.view_pub_item, null);
			ViewHolder vh = new ViewHolder();

			vh.tiTxt = (TextView) itemView
					.findViewById(R.id.TextView_item_title);
			vh.dtTxt = (TextView) itemView.findViewById(R.id.TextView_item_dt);
			vh.cmpTxt = (TextView) itemView
					.findViewById(R.id.TextView_item_cmp);
			vh.lrTxt = (TextView) itemView.findViewById(R.id.TextView_item_lr);
			vh.img = (ImageView) itemView.findViewById(R.id.ImageView_item_sel);
			vh.pubContainer = itemView.findViewById(R.id.contanier_pub);
			vh.moreBtn = (ImageView) itemView.findViewById(R.id.Btn_item_more);
			vh.editBtn = itemView.findViewById(R.id.Btn_item_edit);

			PubProductBean pro = mData.get(position);
			vh.tiTxt.setText(pro.getTitle());
			vh.cmpTxt.setText(pro.getTypeTitle());
			vh.dtTxt.setText(pro.getDt());
			vh.lrTxt.setText(String.valueOf(pro.getVisitedNum()));
			if (this.isShowDelSel) {
				vh.img.setVisibility(View.VISIBLE);

				// The icon reflects the bean's isDel flag, which this adapter reads but never
				// changes.
				if (pro.isDel()) {
					vh.img.setImageResource(R.drawable.select_icon_2);
				} else {
					vh.img.setImageResource(R.drawable.unselect_icon_2);
				}

			} else {
				vh.img.setVisibility(View.GONE);
			}

			if (selIndex == position) {
				vh.moreBtn.setImageResource(R.drawable.publish_up);
				vh.pubContainer.setVisibility(View.VISIBLE);
			} else {
				vh.moreBtn.setImageResource(R.drawable.publish_down);
				vh.pubContainer.setVisibility(View.GONE);
			}

			vh.moreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the open row's button closes it; tapping another row's button opens
					// that row instead, and the redraw closes the previous one. For example, with
					// selIndex 2, a tap on row 2 sets -1, while a tap on row 4 sets 4.
					if (position == selIndex) {
						selIndex = -1;
					} else {
						selIndex = position;
					}
					notifyDataSetChanged();
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			});

			vh.editBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onEdit(position);
					}
				}
			});

		}
		return itemView;
	}

	class ViewHolder {
		TextView tiTxt, dtTxt, lrTxt, cmpTxt;
		ImageView img, moreBtn;
		View pubContainer;
		View editBtn;
	}

	public void setOnPubItemClickListener(OnPubItemClickListener listener) {
		mListener = listener;

	}

	public interface OnPubItemClickListener {
		void onItemClick(int position);

		void onEdit(int position);

	}

}
