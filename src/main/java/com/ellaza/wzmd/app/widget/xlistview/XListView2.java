/*
 * Subclass of XListView with no added behaviour; its nested listener interface only extends the
 * parent's, giving callers a separate type.
 */
package com.ellaza.wzmd.app.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与XListView相同，使用自己的IXListViewListener
 * */
public class XListView2 extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public XListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
