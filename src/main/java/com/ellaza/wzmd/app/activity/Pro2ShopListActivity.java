/*
 * Lists shop products in the base list view using Pro2ShopAdapter over proData, and opens the shop
 * detail screen for a tapped product.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;

import com.ellaza.wzmd.app.adapter.Pro2ShopAdapter;
import com.ellaza.wzmd.app.bean.ProductBean;
import com.ellaza.wzmd.app.constants.AppIntent;

public class Pro2ShopListActivity extends ProListBaseActivity {
	
	@Override
	protected void setProListView() {
		mAdapter = new Pro2ShopAdapter(this, proData);
		xlistview.setAdapter(mAdapter);
	}
	@Override
	protected void onItemClick(ProductBean pro) {
		super.onItemClick(pro);
		// The detail screen gets the product ID and a fixed navigation title.
		Intent intent = AppIntent.getPro2ShopDetailActivity(this);
		intent.putExtra("KEY_NAV_TITLE", "产品详情");
		intent.putExtra("KEY_PRO_ID", pro.getID());
		startActivity(intent);
	}
}
