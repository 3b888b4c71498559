/*
 * A list adapter whose first row is an image carousel built from the focus-ad list and whose other
 * rows each show one notice: a title, the content and an image loaded through Universal Image
 * Loader. Clicks leave through OnNoticeListener. A notice row click reports onItem with the index
 * in the notice list, and a carousel click reports onShow with the carousel position. updateFocus
 * and updateNotice replace the data and redraw the list.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.NoticeBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.imgrollview.ImgRollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Fixed header rows placed before the notices; getCount adds it, so 3 notices give 4 rows.
	 */
	protected int defCount = 1;
	private List<FocusAdBean> fdata;
	private List<NoticeBean> nData;
	protected DisplayImageOptions options;
	private OnNoticeListener mListener;
	private ImgRollView mImgRollView;

	public NoticeListAdapter(Context context) {
		this.mContext = context;
		this.fdata = new ArrayList<FocusAdBean>();
		this.nData = new ArrayList<NoticeBean>();

		// Shows the loading icon while loading, for an empty URI and on failure, and caches to
		// memory and disk. FadeInBitmapDisplayer(300, true, false, false) fades over 300 ms only
		// for images fetched from the network.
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
		return defCount + nData.size();
	}

	@Override
	public Object getItem(int position) {
		// Row 0 returns the whole ad list rather than one bean; row n returns the notice at n - 1.
		return  position == 0? fdata : nData.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a fresh view, and row 0 rebuilds the
		// carousel.
		View v = null;
		if(position == 0){
			mImgRollView = createFocusAdView();
			mImgRollView.updateData(fdata);
			v = mImgRollView; 
		}else{
			// Shifts past the header row, so row 1 reports index 0 to the listener.
			final int reallyPos = position - 1;
			v = LayoutInflater.from(mContext).inflate(R.layout.view_notice_item, null);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null)
						mListener.onItem(reallyPos);
				}
			});
			ViewHolder vh = new ViewHolder();
			vh.titleTxt  = (TextView) v.findViewById(R.id.notice_item_title);
			vh.conTxt = (TextView) v.findViewById(R.id.notice_item_con);
			vh.img = (ImageView) v.findViewById(R.id.notice_item_img);

			// Integer math truncates at each step. With a 1080 px screen and 30 dp equal to 90 px:
			// (1080 - 90) / 5 * 2 = 396 wide, and 396 * 10 / 16 = 247 tall.
			int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext,30))/5*2;
			int h = w*10 /16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			vh.img.setLayoutParams(lp);

			NoticeBean nb = nData.get(position - 1);
			vh.titleTxt.setText(nb.getTi());
			vh.conTxt.setText(nb.getContent());
			String path = nb.getImg();
			ImageLoader.getInstance().displayImage(path, vh.img, options);
		}
		return v;
	}

	private ImgRollView createFocusAdView(){
		// The carousel height is half the screen width, for example 540 px on a 1080 px screen.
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

	public void setOnNoticeListener(OnNoticeListener listener){
		mListener = listener;
	}

	public interface OnNoticeListener{
		void onItem(int position);
		void onShow(int position);
	}
	

	/**
	 * 设置焦点广告数据
	 * @param flist
     */
	public void updateFocus(List<FocusAdBean> flist){
		// Keeps the caller's list reference, so later changes the caller makes show on the next
		// redraw.
		this.fdata = flist;
		this.notifyDataSetChanged();
	}

	/**
	 * 设置雇主须知数据
	 * @param nlist
     */
	public void updateNotice(List<NoticeBean> nlist){
		// Copies the items into the adapter's own list instead of keeping the caller's list. A
		// null nlist throws in addAll.
		this.nData.clear();
		this.nData.addAll(nlist);
		this.notifyDataSetChanged();
	}
	
	class ViewHolder{
		TextView titleTxt;
		TextView conTxt;
		ImageView img;
	}
}
