/*
 * Shows a bottom sheet with camera, album and cancel choices and reports the choice through the
 * callback given to the constructor. The layout is inflated in onCreate rather than in the
 * constructor, so the buttons exist only once the dialog is first shown. Camera reports type 0 and
 * album reports type 1. Cancel reports nothing, and each of the three dismisses the dialog.
 */
package com.ellaza.wzmd.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;

public class ImageSelectedDialog extends Dialog {

	private TextView cameraBtn;
	private TextView albumBtn;
	private TextView cancelBtn;
	
	private OnCustomDialogListener customDialogListener;
    
	public ImageSelectedDialog(Context mContext,OnCustomDialogListener onCustomDialogListener) {
		super(mContext, R.style.ImageSelectDialog);
		this.customDialogListener = onCustomDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_imageselect, null); 
		setContentView(v);
		
		Window dlgWin = getWindow();
		// Pinned to the bottom edge and stretched to full width, with a height that wraps the
		// buttons.
		dlgWin.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dlgWin.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlgWin.setAttributes(lp);
		initViews();
	}
	
	private void initViews(){
		cameraBtn = (TextView) findViewById(R.id.Btn_image_canera);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss(); a null listener passed to the constructor
				// throws here.
				customDialogListener.back(0);
				dismiss();
			}
		});
		albumBtn = (TextView) findViewById(R.id.Btn_image_alum);
		albumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogListener.back(1);
				dismiss();
			}
		});
		cancelBtn = (TextView) findViewById(R.id.Btn_image_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public interface OnCustomDialogListener {
		public void back(int type);
	}

}
