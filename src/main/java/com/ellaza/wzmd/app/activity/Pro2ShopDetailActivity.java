/*
 * Shows a shop product's detail page by filling in the hooks of ProDetailBaseActivity: it sets the
 * layout, installs a Pro2ShopDetailAdapter over commentData, and wires the buy button. Tapping an
 * image opens the scrolling image screen with all of the product's items and the tapped position.
 * Buying goes through a confirm dialog, whose submit button opens the order screen with the
 * product's title, ID and price. Both actions read proDetailData when they run, so they do nothing
 * until that data is present.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.Pro2ShopDetailAdapter;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;

import java.io.Serializable;

public class Pro2ShopDetailActivity extends ProDetailBaseActivity {
	private ConfirmDialog confirmDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_pro_shop_detail);
	}
	
	@Override
	protected void initNavView() {
		super.initNavView();
	}
	
	@Override
	protected void initAdapter() {
		super.initAdapter();
		// This assignment replaces whatever the base class set, and the cast on the next line
		// depends on it.
		mAdapter = new Pro2ShopDetailAdapter(this, commentData);
		((Pro2ShopDetailAdapter)mAdapter).setOnDetailListener(new Pro2ShopDetailAdapter.OnDetailListener(){
			@Override
			public void onShow(int position) {
				// Taps made before the detail data arrives are ignored.
				if(proDetailData!=null){
					Intent intent = AppIntent.getScrollImgActivity(Pro2ShopDetailActivity.this);
					intent.putExtra("KEY_IMG_POS", position);
					intent.putExtra("KEY_IMG_ITEMS", (Serializable) proDetailData.getItems());
					intent.putExtra("KEY_IMG_TITLE", proDetailData.getTi());
					startActivity(intent);
				}
			}
		});
	}	
	
	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.Btn_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the first tap and then reused. Its submit listener reads
				// proDetailData when clicked, so later taps still use the current data.
				if (confirmDialog == null) {
					confirmDialog = new ConfirmDialog(
							Pro2ShopDetailActivity.this);
					confirmDialog.setMsg("确定购买此商品？");
					confirmDialog.setBtns(R.string.submit, R.string.cancel);
					confirmDialog.setOnSubmitClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(proDetailData!=null){
								Intent intent = AppIntent.getOrderActivity(Pro2ShopDetailActivity.this);
								intent.putExtra("KEY_NAME", proDetailData.getTi());	
								intent.putExtra("KEY_CATE_ID", proDetailData.getID());	
								// The order screen receives the discounted price as a Float extra.
								intent.putExtra("KEY_DPRI", Float.valueOf(proDetailData.getYHPrice()));	
								intent.putExtra("KEY_NAV_TITLE", "提交订单");
								startActivity(intent);
							}
							// The dialog closes even when no data was loaded, in which case no
							// order screen opens.
							confirmDialog.dismiss();
						}
					});
				}
				confirmDialog.show();
			}
		});
	}

}
