/*
 * Lets the user pick a salary level from a list fetched from the server and returns the choice to
 * the calling screen. initDatas reads the current KEY_SUBSALARY_ID before loadCate starts the
 * fetch, so the matching row can be marked when the list arrives. Tapping a row puts its salary id
 * and title into the launching intent, sets it as an OK result, and finishes.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.EditSecondCateAdapter;
import com.ellaza.wzmd.app.bean.SubCateBean;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Pro2PluralizeSalaryActivity extends BaseActivity {

	private ListView listView;

	/**
	 * Salary already chosen by the caller; 0 or less means nothing is pre-selected.
	 */
	private int salaryId;

	private int cateId;

	private List<SubCateBean> mData;

	private EditSecondCateAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pluralize_cate);
		initNav("薪资水平", 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview);
		mData = new ArrayList<SubCateBean>();
		mAdapter = new EditSecondCateAdapter(this, mData);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

				// The adapter row id indexes mData, and negative ids are ignored.
				int which = (int) id;
				if (which >= 0) {
					mAdapter.setSelIndex(which);
					mAdapter.notifyDataSetChanged();
					
					// Reuses the launching intent as the result, so extras the caller sent come
					// back too, with KEY_SUBSALARY_ID overwritten by the new choice.
					Intent intent = getIntent();
					intent.putExtra("KEY_SUBSALARY_ID",
							mData.get(which).getSalaryId());
					intent.putExtra("KEY_SUBSALARY_NAME",
							mData.get(which).getTi());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void initDatas() {
		salaryId = getIntent().getIntExtra("KEY_SUBSALARY_ID", 0);
		loadCate();
	}

	private void loadCate() {
		RequestParams params = new RequestParams();
		// On code 200 the list is replaced. Another code or a JSON error leaves it unchanged, and
		// it stays empty if nothing was loaded yet.
		AsyncHttpClientUtil.getInstance(this).get("http://api.sample-shop.example/api/product_partMoneyCategory", params,
				new DefaultAsyncCallback(this) {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject response = new JSONObject(t);
							int code = response.getInt("code");
							if (code == 200) {
								JSONObject res = new JSONObject(
										response.getString("data"));
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<SubCateBean>>() {
								}.getType();
								List<SubCateBean> temp = new Gson().fromJson(
										items, typeOfT);
								// The counter is a position in temp, which becomes mData
								// unchanged; for example, a match in the third item gives
								// setSelIndex(2).
								if(salaryId>0){
									int i=0;
									for(SubCateBean c:temp){
									if(c.getSalaryId()==salaryId){
										mAdapter.setSelIndex(i);
										break;
									}
									    i++;
									}
								}
								mData.clear();
								mData.addAll(temp);
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
						}
					}
				});
	}

}
