/*
 * Inflates a layout holding an image and a text into this view, then makes the image a square a
 * quarter of the screen width and pushes it down by a quarter of the screen height; callers set
 * the picture and message afterwards through the setters.
 */
package com.ellaza.wzmd.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.util.ScreenUtil;

/**
 * 空值处理
 * */
public class EmptyView extends LinearLayout {
	private TextView emptyTxt;
	private ImageView img;
	
	
	public EmptyView(Context context) {
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
		emptyTxt = (TextView) findViewById(R.id.TextView_empty);
		img = (ImageView) findViewById(R.id.ImageView_empty);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
		lp.width = ScreenUtil.getScreenWidth(context)/4;
		// Height copies width to keep the image square, so a 1080-pixel-wide screen gives a 270 by
		// 270 image.
		lp.height = lp.width;
		lp.topMargin = ScreenUtil.getScreenHeight(context)/4;
		img.setLayoutParams(lp);
	}
	public void setImg(int resId) {
		img.setImageResource(resId);
	}
	
	public void setEmpty(int resId) {
		emptyTxt.setText(resId);
	}
	public void setEmpty(String empty) {
		emptyTxt.setText(empty);
	}
}
