/*
 * Compound row that inflates a key/value layout into itself. It finds the key text, value text,
 * arrow and image once in the constructor, and each setter writes straight to one of those child
 * views.
 */
package com.ellaza.wzmd.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;

public class KeyValueRow2 extends LinearLayout {
	private TextView keyTxt,valueTxt;
	private View arrow;
	private ImageView img;

	public KeyValueRow2(Context context) {
		this(context, null);
	}

	public KeyValueRow2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates with attachToRoot true, so the layout's children become children of this row
		// and the findViewById lookups below can reach them.
		LayoutInflater.from(context).inflate(R.layout.row_key_value2, this, true);
		keyTxt = (TextView) findViewById(R.id.TextView_row_key);
		valueTxt = (TextView) findViewById(R.id.TextView_row_value);
		arrow = findViewById(R.id.ImageView_row_arrow);
		img = (ImageView) findViewById(R.id.ImageView_row_img);
	}

	public void setImg(int resId) {
		img.setImageResource(resId);
	}

	public void setKey(int keyRes) {
		keyTxt.setText(keyRes);
	}

	public void setKey(String key) {
		keyTxt.setText(key);
	}

	public void setValue(String value){
		valueTxt.setText(value);
	}

	public void setArrow(boolean isShowArrow) {
		// Uses GONE rather than INVISIBLE, so a hidden arrow also frees its space in the row.
		arrow.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);
	}
}
