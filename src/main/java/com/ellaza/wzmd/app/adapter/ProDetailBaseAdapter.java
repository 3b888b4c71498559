/*
 * Base list adapter for a product detail screen. It counts the comment rows plus a protected
 * number of extra rows, and it builds a full-width product image and a rating summary row.
 * setProDetailData stores the product and refreshes the list, so both builders read the product
 * set last. Until one is set, they return views with no image or text, and the summary click does
 * nothing.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.CommentBean;
import com.ellaza.wzmd.app.bean.ProductDetailBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.GradeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ProDetailBaseAdapter extends BaseAdapter {

	// 消息类型
	final protected int ACTION_CHECK_ALL_COMMENTS = 0x01;


	/**
	 * Rows counted ahead of the comments in getCount; zero here, so the count equals the comment
	 * list size.
	 */
	protected int defCount = 0;
	protected int defCommentCount = 5;

	protected Context mContext;
	protected List<CommentBean> commentData;
	protected ProductDetailBean proDetailData;
	protected int commentPers;

	protected DisplayImageOptions options;

	public ProDetailBaseAdapter(Context context, List<CommentBean> data) {
		commentData = data;
		mContext = context;

		// Unlike the shop list, an empty URI and a failed load also show the loading drawable.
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
		return defCount + commentData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not a list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setProDetailData(ProductDetailBean p) {
		proDetailData = p;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/** 大图显示 **/
	protected View createImgView() {
		// Builds a new ImageView on every call; nothing is recycled.
		ImageView img = new ImageView(mContext);
		// The height keeps a 16:9 ratio to the screen width with truncating integer math: a width
		// of 1080 gives 1080 * 9 / 16 = 607.
		int h = ScreenUtil.getScreenWidth(mContext) * 9 / 16;
		img.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, h));

		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (proDetailData != null) {
			String path = proDetailData.getImg();
			ImageLoader.getInstance().displayImage(path, img, options);
		}
		return img;
	}

	/** 查看所有评论指示View **/
	protected View createCommentIndicatorView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.view_pdetail_checkcomment_item, null);
		TextView perTxt = (TextView) v.findViewById(R.id.TextView_item_person);
		TextView scoreTxt = (TextView) v.findViewById(R.id.TextView_item_score);
		GradeView gradeView = (GradeView) v
				.findViewById(R.id.GradeView_item_score);

		if (proDetailData != null) {
			perTxt.setText(proDetailData.getConPerson() + "人评价");
			scoreTxt.setText(proDetailData.getScore() + "分");
			// The same score sets both the text and the number of selected marks in the GradeView.
			gradeView.setSelectCnt(proDetailData.getScore());
		}
		/** 评价对于的点击事件 **/
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a row built before the product arrived still
				// opens the comment screen once data is set.
				if (proDetailData != null) {
					Intent intent = AppIntent.getCommentActivity(mContext);
					intent.putExtra("KEY_PRO_ID", proDetailData.getID());
					mContext.startActivity(intent);
				}
			}
		});
		return v;
	}

	public void setOnProDetailListener(OnProDetailListener listener) {
		mListener = listener;
	}

	public interface OnProDetailListener {
		public void onClick(int action, int payNum, Object obj);
	}

	/**
	 * Protected so subclasses can reach it; it stays null until setOnProDetailListener is called.
	 */
	protected OnProDetailListener mListener;

}
