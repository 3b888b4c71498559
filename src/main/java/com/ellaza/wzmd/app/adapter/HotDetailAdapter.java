/*
 * Feeds a list whose row 0 is a header for one hot post and whose remaining rows are that post's
 * comments, so every position past zero is shifted down by one before indexing the comment list.
 * The header is rebuilt on each getView call and contains a one-row image grid backed by its own
 * child adapter. Praise and comment buttons, image taps and comment long-presses are all forwarded
 * to one optional listener. Callers load content through updateData, then can change the praise
 * count or drop a deleted comment in place.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.HotCommentBean;
import com.ellaza.wzmd.app.bean.HotDetailBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.circleimageview.CircleImageView;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HotDetailAdapter extends BaseAdapter {
	private List<HotCommentBean> hcData;
	private Context mContext;
	private HotDetailBean hbData;
	private DisplayImageOptions options;
	private View topItem;
	/**
	 * Count of header rows placed before the comments; getCount adds it and getItem/getView
	 * subtract it, so 3 comments give 4 rows and position 2 maps to comment index 1.
	 */
	private static final int DefaultCon = 1;
	private List<ImgBean> mData;
	private HotDetailImageAdapter mAdapter;
	private OnHotDetailListener mListener;

	public HotDetailAdapter(Context context, HotDetailBean hbean) {
		mContext = context;
		hbData = hbean;
		hcData = new ArrayList<HotCommentBean>();
		// Shared by the post avatar and the comment avatars: the loading icon shows while loading,
		// for empty URIs and on failure, results are cached in memory and on disk, and the 300 ms
		// fade-in runs only for images fetched from the network.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_loading)
				.showImageOnLoading(R.drawable.icon_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.showImageOnFail(R.drawable.icon_loading).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
	}

	@Override
	public int getCount() {
		return hcData.size() + DefaultCon;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? hbData : hcData.get(position - DefaultCon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row; the header is kept in
		// topItem so updatePraiseNum can reach its praise text later.
		if (position == 0) {
			topItem = createTopMenu();
			return topItem;
		}
		return createCommentView(position - DefaultCon);
	}

	private View createTopMenu() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_detail_top_item, null);
		TextView nickyTxt = (TextView) v.findViewById(R.id.Hot_nicky);
		TextView dateTxt = (TextView) v.findViewById(R.id.Hot_date);
		TextView contentTxt = (TextView) v.findViewById(R.id.Hot_content);
		TextView contactTxt = (TextView) v.findViewById(R.id.Hot_contact);
		TextView praiseTxt = (TextView) v.findViewById(R.id.Hot_praise);
		TextView commentTxt = (TextView) v.findViewById(R.id.Hot_comment);
		CircleImageView photoImg = (CircleImageView) v
				.findViewById(R.id.Hot_user);
		// The action bar stays hidden unless a post bean is present, in which case it is shown
		// again further down.
		v.findViewById(R.id.hot_action_bar).setVisibility(View.INVISIBLE);
		LinearLayout llayout = (LinearLayout) v
				.findViewById(R.id.Hot_scroll_layout);
		v.findViewById(R.id.Btn_hot_praise).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mListener != null) {
							mListener.onPraise();
						}
					}
				});
		v.findViewById(R.id.Btn_hot_comment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mListener != null) {
							mListener.onHotComment();
						}
					}
				});
		GridView gridview = (GridView) v.findViewById(R.id.Hot_grid);
		// Each column is a quarter of the screen width minus getPixel(10), giving roughly four
		// images across the screen.
		gridview.setColumnWidth(ScreenUtil.getScreenWidth(mContext) / 4
				- ScreenUtil.getPixel(mContext, 10));

		// A new image list and child adapter are made for each header build; the tapped image
		// index is passed straight on to onImageClick.
		mData = new ArrayList<ImgBean>();
		mAdapter = new HotDetailImageAdapter(mContext, mData);
		mAdapter.setClickListener(new HotDetailImageAdapter.onClickImageListener() {
			
			@Override
			public void onClickImage(int which) {
				if(mListener != null) {
					mListener.onImageClick(which);
				}
			}
		});
		gridview.setAdapter(mAdapter);

		if (hbData != null) {
			nickyTxt.setText(hbData.getNicky());
			dateTxt.setText(hbData.getDate());
			contentTxt.setText(hbData.getContent());
			// TextUtils.isEmpty is true for null as well as "", so a missing contact removes the
			// line instead of leaving it blank.
			if (TextUtils.isEmpty(hbData.getContact())) {
				contactTxt.setVisibility(View.GONE);
			} else {
				contactTxt.setText(hbData.getContact());
			}
			praiseTxt.setText(String.valueOf(hbData.getPraise()));
			commentTxt.setText(String.valueOf(hbData.getDiscuss()));
			v.findViewById(R.id.hot_action_bar).setVisibility(View.VISIBLE);
			String path = hbData.getImg();
			ImageLoader.getInstance().displayImage(path, photoImg, options);
			mData.addAll(hbData.getItems());
			// With no images the whole scroll layout is collapsed.
			if (mData.size() <= 0) {
				llayout.setVisibility(View.GONE);
			} else {
				mAdapter.notifyDataSetChanged();
				// The grid is made exactly as wide as all its columns together, one column per
				// image, so they sit in a single row: on a 1080 px screen with getPixel(10) = 30,
				// each column is 240 px and 5 images give 1200 px.
				ViewGroup.LayoutParams params = gridview.getLayoutParams();
				params.width = ScreenUtil.getPixel(mContext, 103) * mData.size();
				params.height = ScreenUtil.getPixel(mContext, 90);
				params.width = mData.size()
						* (ScreenUtil.getScreenWidth(mContext) / 4 - ScreenUtil.getPixel(mContext, 10));
				gridview.setLayoutParams(params);
				gridview.setNumColumns(mData.size());
			}
		}
		return v;
	}

	/**
	 * position is already an index into hcData, with the header row removed.
	 */
	private View createCommentView(final int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_hot_detail_comment, null);
		ViewHolder vh;
		vh = new ViewHolder();
		vh.nickyTxt = (TextView) view.findViewById(R.id.Hot_nicky);
		vh.dateTxt = (TextView) view.findViewById(R.id.Hot_date);
		vh.commentTxt = (TextView) view.findViewById(R.id.Hot_comment);
		vh.img = (CircleImageView) view.findViewById(R.id.Hot_user);
		// On an empty list the row is returned with its fields unfilled.
		if (hcData != null && hcData.size() > 0) {
			HotCommentBean c = hcData.get(position);
			vh.nickyTxt.setText(c.getUser());
			vh.dateTxt.setText(c.getDate());
			vh.commentTxt.setText(c.getComment());
			String path = c.getImg();
			ImageLoader.getInstance().displayImage(path, vh.img, options);
		}

		// The long press is consumed only when the signed-in uid, parsed as an int, equals the
		// comment's author; then deletion is requested by appraise id, and returning false
		// otherwise leaves the event to default handling.
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (hcData != null && hcData.size() > 0) {
					HotCommentBean cc = hcData.get(position);
					if (MyApp.uid != null && Integer.parseInt(MyApp.uid) == cc.getUid()) {
						if (mListener != null) {
							mListener.onDelComment(cc.getAppraiseId());
						}
						return true;
					}
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * The same hcData list instance is kept and refilled from hdata, so the adapter never holds
	 * the caller's list.
	 */
	public void updateData(HotDetailBean hbean, List<HotCommentBean> hdata) {
		hbData = hbean;
		hcData.clear();
		hcData.addAll(hdata);
		this.notifyDataSetChanged();
	}

	/**
	 * Writes the text straight into the header view without a refresh; topItem must already have
	 * been built by getView.
	 */
	public void updatePraiseNum(String praise) {
		if(hbData != null) {
			hbData.setPraise(Integer.parseInt(praise));
		}
		((TextView)topItem.findViewById(R.id.Hot_praise)).setText(praise);
	}
	
	/**
	 * Removes only the first comment with this id; the break is required because continuing a
	 * for-each loop after remove throws ConcurrentModificationException.
	 */
	public void updateCommentList(int delId) {
		for(HotCommentBean hb : hcData) {
			if(hb.getAppraiseId() == delId) {
				hcData.remove(hb);
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	public void setOnHotDetailListener(OnHotDetailListener listener) {
		mListener = listener;
	}

	class ViewHolder {
		CircleImageView img;
		TextView nickyTxt;
		TextView commentTxt;
		TextView dateTxt;
	}

	public interface OnHotDetailListener {
		public void onPraise();

		public void onHotComment();

		public void onDelComment(int appraiseId);

		public void onImageClick(int which);
	}

}
