/*
 * Shows a swipeable pager of images passed in through the launching Intent, with a title and a
 * "current/total" counter. onCreate inflates the layout, then initViews binds the views and
 * registers a page listener before initDatas reads the extras and attaches the adapter. The
 * listener and initDatas share the count field to build the counter text.
 */
package com.ellaza.wzmd.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.ScrollImgsAdapter;
import com.ellaza.wzmd.app.bean.ImgBean;

import java.util.List;

public class ScrollImgActivity extends BaseActivity {

	public static final String KEY_IMG_TITLE = "KEY_IMG_TITLE";
	public static final String KEY_IMG_ITEMS = "KEY_IMG_ITEMS";
	public static final String KEY_IMG_POS = "KEY_IMG_POS";

	private TextView tiTxt;
	private TextView countTxt;
	private ViewPager imgsVp;

	/**
	 * Number of images, set in initDatas and read by the page listener.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_scroll_img);
		this.initViews();
		this.initDatas();
	}

	private void initViews() {
		this.tiTxt = (TextView) this.findViewById(R.id.tv_title);
		this.countTxt = (TextView) this.findViewById(R.id.tv_count);
		this.imgsVp = (ViewPager) this.findViewById(R.id.vp_imgs);
		this.imgsVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Pages are zero-based, so the third of ten images shows "3/10".
				countTxt.setText(new StringBuilder(String.valueOf(pos + 1))
						.append("/").append(count).toString());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initDatas() {
		String title = getIntent().getStringExtra(KEY_IMG_TITLE);
		tiTxt.setText(title);
		// Without this extra the pager starts at the first image.
		int pos = getIntent().getIntExtra(KEY_IMG_POS, 0);
		List<ImgBean> items = (List<ImgBean>) getIntent().getSerializableExtra(
				KEY_IMG_ITEMS);
		// The items extra is required, since size() is called on it directly.
		count = items.size();
		countTxt.setText(new StringBuilder(String.valueOf(pos + 1)).append("/")
				.append(count).toString());

		ScrollImgsAdapter adapter = new ScrollImgsAdapter(this, items);
		imgsVp.setAdapter(adapter);
		// Comes after setAdapter so the pager has pages to select from.
		imgsVp.setCurrentItem(pos);
	}

}
