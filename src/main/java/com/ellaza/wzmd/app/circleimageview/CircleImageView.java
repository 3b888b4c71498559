/*
 * Draws the image as a circle cut from a centre-scaled bitmap, with an optional border ring whose
 * width and colour come from XML attributes. When there is no drawable, or the drawable is not a
 * BitmapDrawable, the normal ImageView drawing is used instead.
 */
package com.ellaza.wzmd.app.circleimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellaza.wzmd.app.R;

/**
 * 圆形头像(带边框)
 * */
public class CircleImageView extends ImageView {
	/**
	 * Read once in the constructor; the defaults are 0 pixels, which means no ring, and black.
	 */
	private int mBorderWidth;
	private int mBorderColor;
	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(
				R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color,
				Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		float w = getWidth();
		float h = getHeight();
		float radius = Math.min(w, h) / 2;
		// Takes the larger ratio so the bitmap covers the whole view, as a centre crop does. For
		// example, a 200x100 bitmap in a 100x100 view gets max(0.5, 1.0) = 1.0 and is shifted by
		// (100-200)/2 = -50 horizontally.
		float scale = Math.max(w / bitmap.getWidth(), h / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2,
				(h - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(w / 2, h / 2, radius - mBorderWidth, mBitmapPaint);
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so using the radius minus half the width keeps the
			// ring inside the view. For example, radius 50 and width 4 draws at 48, covering 46 to
			// 50 and meeting the image circle at 46.
			canvas.drawCircle(w / 2, h / 2, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
