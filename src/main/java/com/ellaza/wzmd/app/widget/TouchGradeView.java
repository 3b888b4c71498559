/*
 * Star rating bar that draws a row of empty stars, then overlays full stars and at most one half
 * star for the current score. onMeasure sets the star size by splitting the width into count cells
 * separated by a margin of ScreenUtil.getPixel(getContext(), 2). Each cell is capped at the view
 * height. When a finger lifts, the touch x is turned into a score. setSelectCnt then reduces that
 * score to a whole or half value and redraws.
 */
package com.ellaza.wzmd.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.util.ScreenUtil;

public class TouchGradeView extends View {
	private int width = 0;
	private int height = 0;
	private int translateX = 0;// 绘制线性坐标
	private int translateY = 0;
	private Drawable fullStar = null;
	private Drawable emptyStar = null;
	private Drawable halfStar = null;
	private int margin;
	private int oneW, oneH;
	private int count = 5;
	private float score = 0;

	public TouchGradeView(Context context) {
		this(context, null);
	}

	public TouchGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		fullStar = getResources().getDrawable(R.drawable.star_full);
		emptyStar = getResources().getDrawable(R.drawable.star_empty);
		halfStar = getResources().getDrawable(R.drawable.star_half);
	}

	@SuppressLint("NewApi")
	private void init() {
		// Build.VERSION.SDK is the API level as a string. Above 13, the view draws through a
		// software layer.
		if (Integer.parseInt(Build.VERSION.SDK) > 13) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		width = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		setMeasuredDimension(width, height);
		margin = ScreenUtil.getPixel(getContext(), 2);
		// With width 500, margin 4 and count 5, integer division gives 504 / 5 - 4 = 96 px per
		// star.
		oneW = oneH = (width + margin) / count - margin;
		if (oneW > height) {
			oneW = oneH = height;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(translateX, translateY);
		drawUnSelectAngles(canvas);
		drawSelectAngles(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			// Each star plus its gap spans oneW + margin. With 96 and 4, x = 250 gives 254 / 100 =
			// 2.54, which is later shown as 2.5 stars.
			float score = (x + margin) / (oneW + margin);
			if (score > 5) {
				score = 5;
			}
			if (score < 0) {
				score = 0;
			}
			setSelectCnt(score);
			break;
		default:
			break;
		}
		// Returns true for every action so that ACTION_DOWN is consumed and the later ACTION_UP
		// still reaches this view.
		return true;
	}

	private void drawUnSelectAngles(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			canvas.save();
			emptyStar.setBounds(getAngleRect(i));
			emptyStar.draw(canvas);
			canvas.restore();
		}
	}

	private void drawSelectAngles(Canvas canvas) {
		boolean isHalfSelect = false;
		// Any fraction adds a half star in the cell after the full ones. For example, 2.5 draws
		// full stars 0 and 1 and a half star at index 2.
		if ((int) (score) != score) {
			isHalfSelect = true;
		}
		for (int i = 0; i < (int) score; i++) {
			canvas.save();
			fullStar.setBounds(getAngleRect(i));
			fullStar.draw(canvas);
			canvas.restore();
		}
		if (isHalfSelect) {
			canvas.save();
			halfStar.setBounds(getAngleRect((int) (score)));
			halfStar.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Cell i runs from i * (oneW + margin) for oneW pixels. With 96 and 4, cell 2 spans 200 to
	 * 296.
	 */
	private Rect getAngleRect(int i) {
		Rect rect = new Rect();
		rect.left = (oneW + margin) * i;
		rect.top = 0;
		rect.bottom = oneH;
		rect.right = (i + 1) * oneW + i * margin;

		return rect;
	}

	public void setSelectCnt(float score) {
		// Any fraction becomes .5, so 2.1 and 2.9 both store 2.5, while 3.0 stays 3.
		if ((int) score != score) {
			this.score = (float) ((int) (score) + 0.5);
		} else {
			this.score = (int) score;
		}
		invalidate();
	}

	public float getScore() {
		return score;
	}

}
