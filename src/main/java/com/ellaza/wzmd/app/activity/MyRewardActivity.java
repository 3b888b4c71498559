/*
 * Lists the user's prizes with pull-to-refresh and paged load more, and opens the detail screen
 * for a tapped prize. Pages start at 1 here. The state field (0 initial, 1 refresh, 2 load more)
 * tells doRes whether parsed items replace or extend mData, and pgnm advances only after a load
 * more succeeds. Data is loaded once, from onCreate.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.MyRewardAdapter;
import com.ellaza.wzmd.app.bean.RewardBean;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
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
 * 我的获奖
 * 
 */
public class MyRewardActivity extends BaseActivity {

	private XListView xlistview;
	private MyRewardAdapter mAdapter;
	private List<RewardBean> mData;
	private Context mContext;
	/**
	 * Number of the last page merged into mData, starting at 1.
	 */
	private int pgnm;
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reward);
		mContext = this;
		initNav(getResources().getString(R.string.user_reward), 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		mData = new ArrayList<RewardBean>();
		mAdapter = new MyRewardAdapter(mContext, mData);
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pgnm = 1;
				state = 1;
				loadPro(pgnm);
			}

			@Override
			public void onLoadMore() {
				// Requests the next page without changing pgnm; doRes increments it only after the
				// items are added.
				state = 2;
				loadPro(pgnm + 1);
			}
		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The row id, not pos, is used as the index into mData; rows with a negative id
				// are ignored.
				int which = (int) id;
				if (which >= 0) {
					RewardBean rb = mData.get(which);
					Intent intent = new Intent(MyRewardActivity.this,
							MyRewardDetailActivity.class);
					// The prize's ID is passed under MyRewardDetailActivity.KEY_ID, the key that
					// screen reads.
					intent.putExtra(MyRewardDetailActivity.KEY_ID, rb.getID());
					startActivity(intent);
				}
			}
		});
		xlistview.setAdapter(mAdapter);
	}

	private void initDatas() {
		pgnm = 1;
		state = 0;
		mData.clear();
		mAdapter.notifyDataSetChanged();
		loadPro(pgnm);
	}

	private void loadPro(int page) {
		RequestParams params = new RequestParams();
		params.put("pgnm", String.valueOf(page));
		params.put("uid", MyApp.uid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.campus-app.example/api/regEntertainmentData?action=listPrize", params,
				new DefaultAsyncCallback(this) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						// The list's loading state is finished before the reply is parsed, so it
						// finishes even if parsing fails.
						onComplete(xlistview, state);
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
				JSONObject res = new JSONObject(json.getString("data"));
				// tnum is read from the top-level reply next to code, not from data. If it is
				// missing, getInt throws and the catch drops the whole page.
				int tnum = json.getInt("tnum");
				// If data has no items key, the list and the load-more flag stay as they were.
				if (res.has("items")) {
					String data = res.getString("items");
					Type typeOfT = new TypeToken<List<RewardBean>>() {
					}.getType();
					List<RewardBean> rewards = new Gson().fromJson(data,typeOfT);
					if (state != 2) {
						mData.clear();
					} else {
						pgnm = pgnm + 1;
					}
					mData.addAll(rewards);
					mAdapter.notifyDataSetChanged();
					// Example: tnum 30 with 20 rewards loaded turns load more on.
					if (tnum > mData.size()) {
						xlistview.setPullLoadEnable(true);
					} else {
						xlistview.setPullLoadEnable(false);
					}
				}
			} else {
				String msg = json.getString("msg");
				// Only a non-empty msg is shown.
				if (msg != null && msg.length() > 0) {
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
