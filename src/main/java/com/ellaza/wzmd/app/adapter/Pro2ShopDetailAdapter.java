/*
 * Builds the product detail list header as four fixed rows: an image carousel, a price and
 * buyer-count row, a title and description row, and a comment indicator row taken from the base
 * adapter. setProDetailData stores the product, copies its image URLs into the carousel list and
 * calls notifyDataSetChanged, and each getView then rebuilds the rows from that stored state.
 * Clicks on a carousel image are passed to an optional OnDetailListener, which is registered with
 * setOnDetailListener.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.CommentBean;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.bean.ProductDetailBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.imgrollview.ImgRollView;

import java.util.ArrayList;
import java.util.List;

/**********
 * 商品详情适配器
 **********/
public class Pro2ShopDetailAdapter extends ProDetailBaseAdapter {

	private ImgRollView mImgRollView;
	private List<FocusAdBean> adData = new ArrayList<FocusAdBean>();

	public Pro2ShopDetailAdapter(Context context, List<CommentBean> data) {
		super(context, data);
		// Sets four rows to match the four positions that getView builds.
		defCount = 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position == 0) {
			// A new carousel is built on every call and convertView is ignored, so mImgRollView
			// always refers to the carousel built most recently.
			mImgRollView = createFocusAdView();
			mImgRollView.updateData(adData);
			view = mImgRollView;
		} else if (position == 1) {
			view = createBuyView();
		} else if (position == 2) {
			view = createConView();
		} else if (position == 3) {
			view = createCommentIndicatorView();
		}
		return view;
	}

	/** 滚动焦点图 **/
	private ImgRollView createFocusAdView() {
		// The height is half the screen width, using integer math: a 1080 px wide screen gives
		// 1080 * 8 / 16 = 540 px.
		int h = ScreenUtil.getScreenWidth(mContext) * 8 / 16;
		ImgRollView view = new ImgRollView(mContext);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, h);
		view.setLayoutParams(lp);
		/** 绑定监听 **/
		view.setOnItemClickListener(new ImgRollView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The listener is optional, so a click made before setOnDetailListener is called
				// is ignored.
				if (mListener != null) {
					mListener.onShow(position);
				}
			}
		});
		return view;
	}

	/** 购买项 **/
	private View createBuyView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_p2shop_detail_buy_item, null);
		TextView fpriTxt = (TextView) v.findViewById(R.id.TextView_item_fpri);
		TextView priTxt = (TextView) v.findViewById(R.id.TextView_item_pri);
		TextView personTxt = (TextView) v
				.findViewById(R.id.TextView_item_person);

		if (proDetailData != null) {
			fpriTxt.setText(proDetailData.getYHPrice() + "元");
			// A null or empty original price leaves the field blank, so no strikethrough is drawn
			// over a lone "元".
			if (proDetailData.getYLPrice() == null
					|| "".equals(proDetailData.getYLPrice())) {
				priTxt.setText("");
			} else {
				String pri = String
						.valueOf(proDetailData.getYLPrice() + "元");
				SpannableString sp = new SpannableString(pri);
				// The strikethrough covers the whole string, including the "元" suffix.
				sp.setSpan(new StrikethroughSpan(), 0, pri.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				priTxt.setText(sp);
			}
			// The buyer count is wrapped in a colored font tag, and Html.fromHtml turns that tag
			// into styled text.
			String pHtml = "<font color='#FF366B'>" + proDetailData.getPerson()
					+ "</font> 人购买";
			personTxt.setText(Html.fromHtml(pHtml));
		}
		return v;
	}

	/** 描述 **/
	private View createConView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_p2shop_detail_con_item, null);
		TextView tiTxt = (TextView) v.findViewById(R.id.TextView_item_title);
		TextView conTxt = (TextView) v.findViewById(R.id.TextView_item_con);
		if (proDetailData != null) {
			tiTxt.setText(proDetailData.getTi());
			conTxt.setText(proDetailData.getCon());
		}
		return v;
	}

	@Override
	public void setProDetailData(ProductDetailBean pro) {
		proDetailData = pro;
		List<FocusAdBean> fsList = new ArrayList<FocusAdBean>();
		for (ImgBean img : pro.getItems()) {
			FocusAdBean fsBean = new FocusAdBean();
			fsBean.setImg(img.getImg());
			fsList.add(fsBean);
		}
		// adData is cleared and refilled in place, so the carousel from the previous getView keeps
		// the same list reference.
		adData.clear();
		adData.addAll(fsList);
		// Triggers getView again, which rebuilds the carousel from adData and the text rows from
		// proDetailData.
		notifyDataSetChanged();
	}

	public void setOnDetailListener(OnDetailListener listener) {
		mListener = listener;
	}

	public interface OnDetailListener {
		public void onShow(int index);
	}

	private OnDetailListener mListener;

}
