/*
 * ViewPager that shows FocusAdBean images and, while attached to a window, moves to the next page
 * every four seconds, wrapping from the last page to the first. updateData copies the new list
 * into mData and installs a fresh adapter, and page taps reach the listener with the page index.
 */
package com.ellaza.wzmd.app.widget.imgrollview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 自动轮播的图片广告
 * */
public class ImgRollView extends ViewPager {
	private static final int ROLL_DELAY = 4000;

	public interface OnItemClickListener {
		public void onItemClick(int i);
	}

	private List<FocusAdBean> mData;
	private OnItemClickListener mListener;

	private Runnable mRollTask = new Runnable() {
		@Override
		public void run() {
			int n = mData.size();
			if (n > 1) {
				// With 3 pages at index 2, (2 + 1) % 3 gives 0; with zero or one page it stays
				// put.
				setCurrentItem((getCurrentItem() + 1) % n);
			}
			// Reschedules itself every time, so the timer keeps ticking even when there is nothing
			// to roll.
			postDelayed(this, ROLL_DELAY);
		}
	};

	public ImgRollView(Context context) {
		super(context);
		mData = new ArrayList<FocusAdBean>();
	}

	public void updateData(List<FocusAdBean> data) {
		mData.clear();
		mData.addAll(data);
		setAdapter(new ImgAdapter());
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(mRollTask, ROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the task on detach ends the self-rescheduling loop; attaching again starts a
		// new one.
		removeCallbacks(mRollTask);
		super.onDetachedFromWindow();
	}

	private class ImgAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(mData.get(position).getImg(), img);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The index is the one captured when this page was created.
						mListener.onItemClick(position);
					}
				}
			});
			container.addView(img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
