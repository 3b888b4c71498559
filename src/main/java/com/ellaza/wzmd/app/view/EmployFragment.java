/*
 * Shows a paged list of products in an XListView and opens a product detail screen when a row is
 * tapped. Each resume sets the nav bar, rebuilds the list and adapter, and reloads page 0. loadPro
 * fetches a page, and its callback fills the shared proData list and calls onComplete with the
 * current state so the list's header or footer stops. Whichever of initDatas, onRefresh or
 * onLoadMore starts the request sets pgnm and state first.
 */
package com.ellaza.wzmd.app.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.EmployListAdapter;
import com.ellaza.wzmd.app.adapter.EmployListAdapter.onEmployListener;
import com.ellaza.wzmd.app.bean.ProductBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.ellaza.wzmd.app.widget.xlistview.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class EmployFragment extends BaseFragment 
{
	/**
	 * pgnm is the page sent as pageIndex. state tells onComplete how to end the request: 0 for the
	 * first load, 1 for a refresh, 2 for a load-more.
	 */
	private int pgnm = 0;
	private int state = 0;
	
	private List<ProductBean> proData;
	private EmployListAdapter mAdapter;
	private ConfirmDialog mConfirmDialog;
	private XListView xlistview;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_employ, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not just the first, so views and data are rebuilt each time
		// the fragment comes back to the front.
		initNav(getResources().getString(R.string.employ_title), true, 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		xlistview = (XListView) getView().findViewById(R.id.xlistview);
		// Only pull-to-refresh is enabled at first; the load-more footer starts off.
		xlistview.setPullLoadEnable(false);
		
		// The adapter holds this same list instance. loadPro fills it in place with clear and
		// addAll, so the adapter shows the new rows after notifyDataSetChanged.
		proData = new ArrayList<ProductBean>();
		mAdapter = new EmployListAdapter(getActivity(), proData);
		xlistview.setAdapter(mAdapter);
		
		xlistview.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				pgnm = 0;
				state = 1;
				loadPro(pgnm);
			}
			@Override
			public void onLoadMore() {
				state = 2;
				loadPro(pgnm + 1);
			}
		});
		
		mAdapter.setOnEmployListener(new onEmployListener() {
			@Override
			public void onItem(int which) {
				// Ignores taps while the list is still empty, for example right after initDatas
				// has cleared it.
				if (proData.size() > 0) {
					ProductBean pbean = proData.get(which);
					Intent intent = AppIntent.getPro2ShopDetailActivity(getActivity());
					intent.putExtra("KEY_NAV_TITLE", "产品详情");
					intent.putExtra("KEY_PRO_ID", pbean.getID());
					startActivity(intent);
				}
			}
		});
		
		mConfirmDialog = new ConfirmDialog(getActivity());
		mConfirmDialog.setBtns("确定", "取消");
	}
	
	protected void showIsCallDlg(final String tel) {
		mConfirmDialog.setMsg("呼叫" + tel + "？");
		mConfirmDialog.show();
		mConfirmDialog.setOnSubmitClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				startActivity(AppIntent.toTel(tel));
			}
		});
	}
	
	private void loadPro(int page) 
	{
		RequestParams params = new RequestParams();
		params.put("pageIndex", String.valueOf(page));
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.mall.example/api/product_deliverList", params,
				new DefaultAsyncCallback(getActivity()) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject response = new JSONObject(content);
							// Only a code of 200 changes the rows. Any other code leaves them as
							// they were, but the finally block still stops the indicator.
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(
										response.getString("data"));
								String items = res.getString("items");
								List<ProductBean> temp;
								Type typeOfT = new TypeToken<List<ProductBean>>() {}.getType();
								temp = new Gson().fromJson(items, typeOfT);
								
								// Each successful response replaces the rows instead of appending
								// to them.
								proData.clear();
								proData.addAll(temp);
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs whether parsing succeeded or threw. This means any response
							// that reaches onSuccess also ends the header or footer animation.
							onComplete(xlistview, state);
						}
					}
				});
	}
	
	private void loadContactor() 
	{
		RequestParams params = new RequestParams();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.mall.example/api/product_contactWay", params,
				new DefaultAsyncCallback(getActivity()) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject response = new JSONObject(content);
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(
										response.getString("data"));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initDatas() {
		pgnm = 0;
		state = 0;
		// Clearing first empties the list on screen while firstRefresh shows the header.
		// onComplete with state 0 later ends it through updateBack.
		proData.clear();
		mAdapter.notifyDataSetChanged();
		xlistview.firstRefresh();
		loadPro(pgnm);
	} 
}
