/*
 * Shows a point history in which each ScoreBean row gets a type label, a signed point amount and a
 * date. Child views are reused through a ViewHolder stored as the row's tag.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.ScoreBean;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ScoreBean> mData;

	public ScoreListAdapter(Context context, List<ScoreBean> data) {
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
					R.layout.view_score_item, null);
			vh.stateTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_type);
			vh.scoreTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_score);

			vh.dtTxt = (TextView) convertView
					.findViewById(R.id.TextView_item_dt);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ScoreBean s = mData.get(position);
		// Cash type 1 is a top-up and 2 is a spend; each gets its own background drawable and
		// sign, so 50 points of type 2 reads -50.
		if(s.getCashType() == 1){
			vh.stateTxt.setText("充值");
			vh.stateTxt.setBackgroundResource(R.drawable.state_skin_green);
			vh.scoreTxt.setText("+"+s.getPoint());
		}else if(s.getCashType() == 2){
			vh.stateTxt.setText("消费");
			vh.stateTxt.setBackgroundResource(R.drawable.state_skin_red);
			vh.scoreTxt.setText("-"+s.getPoint());
		}
		// Any other cash type leaves the label and amount as the recycled row last showed them,
		// while the date is set for every row.
		vh.dtTxt.setText(s.getDt());

		return convertView;
	}

	class ViewHolder {
		TextView stateTxt,scoreTxt,dtTxt;
	}
}
