/*
 * Shows the subcategories of the category whose id arrives in the launching intent and returns the
 * tapped one to the caller. onCreate builds the list and adapter around the shared mData list,
 * then initDatas reads the intent ids and starts the async load. The load callback refills mData
 * in place and marks the previously chosen subcategory as selected. A tap sets the result and
 * finishes.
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

/**
 * 选择小类别
 */
public class Pro2SecondCateActivity extends BaseActivity {

	private ListView listView;
	/**
	 * The adapter holds this same list instance, so the load callback must refill it rather than
	 * replace it.
	 */
	private List<SubCateBean> mData;
	private EditSecondCateAdapter mAdapter;
	/**
	 * Both ids default to 0 when the extra is absent; a subcateId of 0 disables preselection.
	 */
	private int cateId,subcateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_second_cate);
		initNav("类别", 0, 0);

		initViews();
		initDatas();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		listView = (ListView)findViewById(R.id.listview);
		mData = new ArrayList<SubCateBean>();
		
		mAdapter = new EditSecondCateAdapter(this, mData);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The index into mData comes from the adapter's item id, not from position.
				int pos = (int) id;
				if (pos >= 0) {
					mAdapter.setSelIndex(pos);
					mAdapter.notifyDataSetChanged();
					
					// Reuses the launching intent as the result, so its original extras go back
					// along with the two subcategory keys.
					Intent intent = Pro2SecondCateActivity.this.getIntent();
					intent.putExtra("KEY_SUBCATE_ID", mData.get(pos).getId());
					intent.putExtra("KEY_SUBCATE_NAME", mData.get(pos).getTi());
					Pro2SecondCateActivity.this.setResult(RESULT_OK, intent);
					Pro2SecondCateActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initDatas() {
		cateId = getIntent().getIntExtra("KEY_CATE_ID", 0);
		// Must be set before loadCate runs, because the callback compares item ids against it.
		subcateId = getIntent().getIntExtra("KEY_SUBCATE_ID", 0);
		
		loadCate();
	}

	/**
	 * 加载二级类
	 */
	private void loadCate() {
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(2));
		params.put("categoryId", String.valueOf(cateId));
		
		AsyncHttpClientUtil.getInstance(this).get("http://api.appserver.example/api/baseData_listCategory", params, new DefaultAsyncCallback(this){
	
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					int code = json.getInt("code");
					if (code == 200) {
						JSONObject data = new JSONObject(json.getString("data"));
						String items = data.getString("items");
						Type type = new TypeToken<List<SubCateBean>>() {
						}.getType();
						List<SubCateBean> temp = new Gson().fromJson(items, type);
						
						// Example: with subcateId 7 and id 7 on the third item, the selection
						// index becomes 2; with no match the selection is left unchanged.
						if (subcateId > 0) {
							int i = 0;
							for(SubCateBean c : temp) {
								if (c.getId() == subcateId) {
									mAdapter.setSelIndex(i);
									break;
								}
								i++;
							}
						}
						
						// Only reached on code 200; other codes and JSON errors leave the list as
						// it was.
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
