/*
 * A non-themed-override loading popup: the constructor inflates the loading layout, keeps its
 * message view, and both setMessage overloads later write into that view, by string or by resource
 * id.
 */
package com.ellaza.wzmd.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;

public class LoadingDialog extends Dialog {
	
	private TextView tipTextView;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		
		// Inflated without a parent, so only the inner dialog_view layout is handed to
		// setContentView with fill-parent size.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null); 
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		tipTextView = (TextView) v.findViewById(R.id.TextView_dlg_loading_msg);

		setCancelable(false);
		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// The later call decides the final state, so the dialog ends up cancelable by the back
		// key.
		setCancelable(true);
	}

	public void setMessage(String msg) {
		tipTextView.setText(msg);
	}
	
	public void setMessage(int resId) {
		tipTextView.setText(resId);
	}

}
