/*
 * Lottery wheel view with a square wheel image and a cursor image on top. The wheel is sized to
 * the smaller side of the view, and the cursor is scaled from the wheel by a ratio. Callers set
 * the target angle with setAngle before calling start. start spins the wheel from 0 to that angle
 * over five seconds with deceleration, then reports an angle to the listener when the spin ends.
 * Clicks on the cursor are also forwarded to the listener, which is optional and checked for null
 * on every call.
 */
package com.ellaza.wzmd.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellaza.wzmd.app.R;

public class LotteryRotateView extends RelativeLayout {
	private ImageView lotteryImg, cursorImg;
	private float angle;
	private int width = 0;
	private int height = 0;
	private int lotteryViewWh;
	/**
	 * Cursor side as a fraction of the wheel side: 0.4 on a 500 px wheel gives a 200 px cursor.
	 */
	private float r = 0.4f;
	/**
	 * Bottom padding for the cursor, applied only in onMeasure. It stays 0 until the
	 * three-argument setCursorImg sets it.
	 */
	private int margin;
	private LotteryListener mListener;

	public LotteryRotateView(Context context) {
		this(context, null);
	}

	public LotteryRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_lottery, this, true);
		lotteryImg = (ImageView) findViewById(R.id.ImageView_rotate);
		cursorImg = (ImageView) findViewById(R.id.ImageView_cursor);
		cursorImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.cursorClick();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		width = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		// The wheel side is the smaller measured size, so 600 by 800 gives 600 and the wheel stays
		// square inside the view.
		if (height < width) {
			lotteryViewWh = height;
		} else {
			lotteryViewWh = width;
		}
		LayoutParams lp = (LayoutParams) lotteryImg.getLayoutParams();
		lp.width = lotteryViewWh;
		lp.height = lotteryViewWh;
		lotteryImg.setLayoutParams(lp);
		int cursorWh = (int) (lotteryViewWh * r);
		LayoutParams lp1 = (LayoutParams) cursorImg.getLayoutParams();
		lp1.width = cursorWh;
		lp1.height = cursorWh;
		cursorImg.setPadding(0, 0, 0, margin);
		cursorImg.setLayoutParams(lp1);
		// The children's layout params are changed before super.onMeasure, so their new sizes are
		// used in this same pass. The view itself then keeps the default measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void start() {
		RotateAnimation rotateAnim = new RotateAnimation(0, angle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setDuration(5000);
		rotateAnim.setInterpolator(new DecelerateInterpolator());
		// Keeps the wheel at the final angle after the animation, instead of snapping back to 0.
		rotateAnim.setFillAfter(true);
		lotteryImg.startAnimation(rotateAnim);
		// The animation captured angle when it was built, but this callback reads the field when
		// the spin ends. A setAngle call during the spin therefore changes only the reported
		// value.
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mListener != null) {
					mListener.lottery(angle);
				}
			}
		});
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setLotteryListener(LotteryListener listener) {
		mListener = listener;
	}

	public void setLotteryImg(int resId) {
		lotteryImg.setImageResource(resId);

	}

	public void setCursorImg(int resId) {
		cursorImg.setImageResource(resId);
	}

	public void setCursorImg(int resId, int margin, float r) {
		cursorImg.setImageResource(resId);
		this.margin = margin;
		this.r = r;
		// Requests a layout because r and margin take effect only in onMeasure.
		requestLayout();
	}

	public interface LotteryListener {
		public void cursorClick();

		public void lottery(float angle);
	}
}
