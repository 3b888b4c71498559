/*
 * Shows the user's total points and a button that opens the charge list. The total is fetched from
 * the server with MyApp.uid on every onResume, so it is reloaded each time the screen comes back
 * into view, including after the charge list closes. A response with code 200 sets the text to
 * totalPoints, or to 0 when that key is missing.
 */
package com.ellaza.wzmd.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.activity.ChargeListActivity;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.view.BaseFragment;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyScoreFragment extends BaseFragment {

	private TextView scoreTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_score, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after onCreateView has run, because getView() returns null
		// before the view exists.
		scoreTxt = (TextView) getView().findViewById(R.id.TextView_score);
		getView().findViewById(R.id.charge_score).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ChargeListActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPoints();
	}

	/**
	 * 加载积分数
	 */
	private void loadPoints() {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		AsyncHttpClientUtil.getInstance(getActivity()).get(getActivity(), "http://api.shop.example/api/product_getTotalPoints", params, new DefaultAsyncCallback(getActivity()) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					// Any other code leaves the previous text on screen. A body without data or
					// obj throws JSONException, which is only logged.
					if (json.getInt("code") == 200) {
						JSONObject ob = json.getJSONObject("data").getJSONObject("obj");
						if (ob.has("totalPoints")) {
							scoreTxt.setText(String.valueOf(ob.getInt("totalPoints")));
						} else {
							scoreTxt.setText(String.valueOf(0));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
