/*
 * Shows the user's points records in an XListView, fetched page by page from the server with the
 * logged-in uid. state records why a request was made: 0 for the first load, 1 for
 * pull-to-refresh, 2 for load-more. doRes uses it to replace or append and to advance the page
 * counter, and both the success and failure paths hand it to BaseFragment's onComplete.
 */
package com.ellaza.wzmd.app.charge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.ScoreListAdapter;
import com.ellaza.wzmd.app.bean.ScoreBean;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.view.BaseFragment;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分记录
 */
public class ScoreListFragment extends BaseFragment {

	private XListView xlistview;
	private ScoreListAdapter mAdapter;
	private List<ScoreBean> mData;
	/**
	 * Index of the last page merged into mData; it moves forward only after a load-more reply is
	 * parsed, so a failed load-more asks for the same page again.
	 */
	private int pgnm;
	private int state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_score_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first, since initDatas uses xlistview.
		initViews();
		initDatas();
	}

	private void initViews() {
		mData = new ArrayList<ScoreBean>();
		mAdapter = new ScoreListAdapter(getActivity(), mData);
		xlistview = (XListView) getView().findViewById(R.id.xlistview);
		// The footer stays hidden until a reply reports more records than are loaded.
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pgnm = 0;
				state = 1;
				loadList(pgnm);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				// Asks for the next page without touching pgnm; after page 0 this requests page 1,
				// and pgnm becomes 1 only when doRes parses that reply.
				loadList(pgnm + 1);
			}
		});
		xlistview.setAdapter(mAdapter);
	}

	private void initDatas() {
		pgnm = 0;
		state = 0;
		xlistview.firstRefresh();
		loadList(pgnm);
	}

	private void loadList(int page) {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("pageIndex", String.valueOf(page));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.shop.example/api/order_pointList", params,
				new DefaultAsyncCallback(getActivity()) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						doRes(s);
					}

					@Override
					public void onFail(int code, String s) {
						super.onFail(code, s);
						onComplete(xlistview, state);
					}
				});
	}

	private void doRes(String s) {
		try {
			JSONObject json = new JSONObject(s);
			if (json.getInt("code") == 200) {
				JSONObject data = new JSONObject(json.getString("data"));
				int tnum = data.getInt("totalNum");
				String items = data.getString("items");
				Type typeOfT = new TypeToken<List<ScoreBean>>() {
				}.getType();
				List<ScoreBean> scores = new Gson().fromJson(items, typeOfT);
				// The first load and refresh replace the list; load-more appends.
				if (state != 2) {
					mData.clear();
				} else {
					pgnm = pgnm + 1;
				}
				mData.addAll(scores);
				mAdapter.notifyDataSetChanged();
				// Example: totalNum 25 with 20 records loaded enables load-more, and once all 25
				// are loaded the footer is hidden.
				if (tnum > mData.size()) {
					xlistview.setPullLoadEnable(true);
				} else {
					xlistview.setPullLoadEnable(false);
				}
			} else {
				Toast.makeText(getActivity(), json.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// onComplete is reached after parse errors and non-200 codes as well.
			onComplete(xlistview, state);
		}
	}
}
