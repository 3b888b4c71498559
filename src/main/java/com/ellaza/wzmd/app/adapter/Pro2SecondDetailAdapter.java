/*
 * A two-row product detail adapter. Row 0 is an image carousel and row 1 is a text block with the
 * title, content, publish time, view count and price. setProDetailData stores the product and
 * turns each of its image items into a FocusAdBean that carries only the image. Each getView call
 * for row 0 rebuilds the carousel from that list. Carousel clicks are passed to
 * OnDetailListener.onShow.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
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

public class Pro2SecondDetailAdapter extends ProDetailBaseAdapter {

	private ImgRollView mImgRollView;
	private List<FocusAdBean> adData = new ArrayList<>();
	private OnDetailListener mListener;

	public Pro2SecondDetailAdapter(Context context, List<CommentBean> data) {
		super(context, data);
		// Two fixed rows, matching the two positions getView builds.
		this.defCount = 2;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View v = null;
		if(i == 0){
			// A new carousel is built on every call and fed the current adData.
			mImgRollView = createFocusAdView();
			mImgRollView.updateData(adData);
			v = mImgRollView;
		}else if(i == 1){
			v = createConView();
		}
		return v;
	}

	private View createConView(){
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_p2second_detail_con_item, null);
		TextView titleTxt = (TextView) v.findViewById(R.id.TextView_item_title);
		TextView conTxt = (TextView) v.findViewById(R.id.TextView_item_con);
		TextView dtTxt = (TextView) v.findViewById(R.id.TextView_item_datetime);
		TextView numTxt = (TextView) v.findViewById(R.id.TextView_item_num);
		TextView priceTxt = (TextView) v.findViewById(R.id.TextView_item_price);

		// Before setProDetailData runs, the text views keep their layout defaults.
		if(proDetailData != null){
			titleTxt.setText(proDetailData.getTi());
			conTxt.setText(proDetailData.getCon());
			dtTxt.setText("发布时间："+proDetailData.getDt());
			numTxt.setText("已有"+proDetailData.getNumber()+"人浏览");
			String pri = proDetailData.getCost();
			// A negotiable price ("面议") is shown as it is. Any other cost gets the yuan suffix, so
			// "200" shows as "200元".
			if("面议".equals(pri)){
				priceTxt.setText(pri);
			}else{
				priceTxt.setText(proDetailData.getCost()+"元");
			}
		}
		return v;
	}
	
	@Override
	public void setProDetailData(final ProductDetailBean pro) {
		this.proDetailData = pro;
		List<FocusAdBean> fsList = new ArrayList<>();
		// pro is dereferenced here, so a null product throws before any state changes except
		// proDetailData.
		for(ImgBean img:pro.getItems()){
			FocusAdBean fsBean = new FocusAdBean();
			fsBean.setImg(img.getImg());
			fsList.add(fsBean);
		}
		// Replaces the contents in place, so the list object that getView passes to the carousel
		// stays the same.
		adData.clear();
		adData.addAll(fsList);
		notifyDataSetChanged();
	}

	private ImgRollView createFocusAdView(){
		// Half the screen width, the same ratio NoticeListAdapter uses for its carousel.
		int h  = ScreenUtil.getScreenWidth(mContext) * 8 /16;
		ImgRollView view = new ImgRollView(mContext);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
		view.setLayoutParams(lp);
		view.setOnItemClickListener(new ImgRollView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if(mListener != null)
					mListener.onShow(position);
			}
		});
		return view;
	}

	public void setOnDetailListener(OnDetailListener listener){
		this.mListener = listener;
	}

	public interface OnDetailListener{
		void  onShow(int position);
	}

}
