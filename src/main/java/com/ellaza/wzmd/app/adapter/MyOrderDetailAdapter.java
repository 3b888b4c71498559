/*
 * Shows one order's details as a fixed two-row list: row 0 is an image carousel, and row 1 is an
 * inflated detail layout filled from the order bean. updateData stores the bean, turns each of its
 * images into a carousel entry and asks the list to redraw. Taps on a carousel image are passed to
 * the registered OnMyOrderListener as the image's index. Each getView call builds a new row view
 * and ignores convertView.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.bean.MyOrderDetailBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.imgrollview.ImgRollView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailAdapter extends BaseAdapter {
	private MyOrderDetailBean mData;
	private ImgRollView mImgRollView;
	/**
	 * The row count stays at 2 even before updateData runs; until then row 0 shows an empty
	 * carousel and row 1 shows the layout with no order text set.
	 */
	protected int defaultCon = 2;
	private Context mContext;
	private OnMyOrderListener mListener;
	/**
	 * Carousel entries built from the order's images; the list is created once in the constructor
	 * and updateData refills this same list.
	 */
	private List<FocusAdBean> iData;

	public MyOrderDetailAdapter(Context context) {
		mContext = context;
		iData = new ArrayList<FocusAdBean>();

	}

	@Override
	public int getCount() {
		return defaultCon;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 maps to the carousel list, and every other position maps to the order bean.
		return position == 0 ? iData : mData;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position == 0) {
			// A new carousel is created for each call, and the field keeps only the latest one.
			mImgRollView = createFocusAdView();
			mImgRollView.updateData(iData);
			view = mImgRollView;
		} else {
			view = createDetailView();
		}
		return view;
	}

	private ImgRollView createFocusAdView() {
		int w = ScreenUtil.getScreenWidth(mContext);
		// Integer math gives half the screen width, e.g. a 1080-pixel width yields a 540-pixel
		// height.
		int h = w * 8 / 16;
		ImgRollView view = new ImgRollView(mContext);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, h);
		view.setLayoutParams(lp);
		view.setOnItemClickListener(new ImgRollView.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if (mListener != null) {
					// The index is the image's place in the carousel, which follows the order of
					// iData.
					mListener.onShow(position);
				}
			}
		});
		return view;
	}

	private View createDetailView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_order_detail_item, null);
		ViewHolder vh = new ViewHolder();
		vh.yhTxt = (TextView) v.findViewById(R.id.order_detail_yhprice);
		vh.ylTxt = (TextView) v.findViewById(R.id.order_detail_ylprice);
		vh.buynumTxt = (TextView) v.findViewById(R.id.order_detail_buynum);
		vh.titleTxt = (TextView) v.findViewById(R.id.order_detail_title);
		vh.idTxt = (TextView) v.findViewById(R.id.order_detail_orderId);
		vh.timeTxt = (TextView) v.findViewById(R.id.order_detail_orderTime);
		vh.numTxt = (TextView) v.findViewById(R.id.order_detail_orderNum);
		vh.feeTxt = (TextView) v.findViewById(R.id.order_detail_orderfee);
		vh.desTxt = (TextView) v.findViewById(R.id.order_detail_des);
		// mData is null until updateData is first called, so the row then keeps the layout's
		// default text.
		if (mData != null) {
			vh.yhTxt.setText(mData.getYHPrice());
			String pri = String.valueOf(mData.getYLPrice());
			SpannableString sp = new SpannableString(pri);
			// The strikethrough covers the whole string, e.g. "99" is spanned from 0 to 2.
			sp.setSpan(new StrikethroughSpan(), 0, pri.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.ylTxt.setText(sp);
			vh.buynumTxt.setText(new StringBuilder().append(
					mData.getBuyerNum()).append("人购买").toString());
			vh.titleTxt.setText(mData.getTi());
			vh.idTxt.setText("订单号：" + mData.getOrderCode());
			vh.timeTxt.setText("下单时间：" + mData.getOrderDate());
			vh.numTxt.setText("下单数量：" + mData.getAmount());
			vh.feeTxt.setText("订单金额：" + mData.getPayMoney());
			vh.desTxt.setText(mData.getCon());
		}
		return v;
	}

	public void updateData(MyOrderDetailBean data) {
		this.mData = data;
		List<FocusAdBean> vec = new ArrayList<FocusAdBean>();
		// data and its getItem() list must be non-null; a null data throws here after mData has
		// already been replaced.
		for (ImgBean ib : mData.getItem()) {
			FocusAdBean fb = new FocusAdBean();
			fb.setImg(ib.getImg());
			vec.add(fb);
		}
		// The entries are built in a temporary list first, then clear and addAll refill iData in
		// place.
		iData.clear();
		iData.addAll(vec);
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView yhTxt, ylTxt, buynumTxt, titleTxt, idTxt, timeTxt, numTxt,
				feeTxt, desTxt;
	}

	public interface OnMyOrderListener {
		void onShow(int position);
	}

	public void setOnMyOrderListener(OnMyOrderListener listener) {
		mListener = listener;
	}

}
