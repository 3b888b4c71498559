/*
 * Feeds a list view with comment rows, showing either one placeholder row or one row per
 * CommentBean. The isEmpty flag, read by every data method, picks the mode. It starts true, and
 * getCount forces it back to true whenever the list has no items. Only setEmpty(false) switches to
 * real rows, so a caller must call it after filling the list and before the view refreshes.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.CommentBean;
import com.ellaza.wzmd.app.widget.EmptyView;
import com.ellaza.wzmd.app.widget.GradeView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentBean> mData;
	/**
	 * While true, the adapter reports one item and getItem returns null whatever the position.
	 */
	private boolean isEmpty = true;
	
	public CommentAdapter(Context context, List<CommentBean> data) {
		mContext = context;
		mData = data;
	}
	
	@Override
	public int getCount() {
		if (mData.size() == 0) {
			isEmpty = true;
		}
		// In empty mode the count is 1, so the single placeholder row built in getView is still
		// drawn.
		return !isEmpty ? mData.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return !isEmpty ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The placeholder fills the whole list area and ignores position and any recycled view.
		if (isEmpty) {
			EmptyView emptyView = new EmptyView(mContext);
			
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			emptyView.setLayoutParams(lp);

			emptyView.setImg(R.drawable.order_null);
			emptyView.setEmpty("暂无数据");
			view = emptyView;
			
			return view;
		}
		
		ViewHolder vh;
		// A new row is inflated on each call; the passed-in view is not reused in this branch.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_pro_comment_item, null);
		vh = new ViewHolder();
		 
		vh.nameTxt = (TextView) view.findViewById(R.id.comment_user);
		vh.conTxt = (TextView) view.findViewById(R.id.comment_con);
		vh.dtTxt = (TextView) view.findViewById(R.id.comment_date);
		vh.gradeView = (GradeView) view.findViewById(R.id.comment_item_score);
		view.setTag(vh);
		
		CommentBean c = mData.get(position);
		vh.nameTxt.setText(c.getName());
		vh.conTxt.setText(c.getContent());
		vh.dtTxt.setText(c.getDate());
		vh.gradeView.setSelectCnt(c.getScore());
		return view;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	
	class ViewHolder {
		TextView nameTxt, conTxt, dtTxt;
		GradeView gradeView;
	}
	
}
