/*
 * Shows GameBean rows, each with a drawable-resource image and a title, and reports a tap on a row
 * to onClickGameItemListener as that row's position. The listener is optional and can be set at
 * any time. Taps made while no listener is set are ignored.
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
import com.ellaza.wzmd.app.bean.GameBean;

import java.util.List;

public class GameListAdapter extends BaseAdapter {
	private Context mContext;
	private List<GameBean> mData;
	private onClickGameItemListener mListener;

	/**
	 * Receives the adapter position of the tapped row; the caller maps it back to its own list.
	 */
	public interface onClickGameItemListener {
		public void showGame(int which);
	}

	public GameListAdapter(Context context, List<GameBean> data) {
		mContext = context;
		mData = data;
	}

	public void setOnClickGameItemListener(onClickGameItemListener listener) {
		mListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_game_item, null);
			vh.img = (ImageView) convertView.findViewById(R.id.game_item_img);
			vh.tiTxt = (TextView) convertView.findViewById(R.id.game_item_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		GameBean g = mData.get(position);
		vh.img.setImageResource(g.getImg2());
		vh.tiTxt.setText(g.getTi());
		// A new listener is attached on every bind, so a recycled row reports its current position
		// and not the one it had when it was first created.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.showGame(position);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tiTxt;
	}
}
