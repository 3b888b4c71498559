/*
 * Shows the sub-categories of the category id passed in the launching intent, fetched from a
 * server, and returns the one the user taps. onCreate builds the list and adapter first, then
 * reads the id and starts an asynchronous request, so the callback always finds mData and mAdapter
 * ready. Responses with code 200 are parsed into mData; other codes and JSON errors leave the list
 * as it was. A tap marks the row, writes its id and name into the result and finishes the
 * activity.
 */
package com.ellaza.wzmd.app.activity;

import android.app.Activity;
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

public class Pro2HotCateActivity extends BaseActivity {
	private int cateId,subcateId;
	private ListView listView;
	private List<SubCateBean> mData;
	private EditSecondCateAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pluralize_cate);
		initNav("分类", 0, 0);
		initViews();
		initDatas();
	}
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.listview);
		mData = new ArrayList<SubCateBean>();
		mAdapter = new EditSecondCateAdapter(this,mData);
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id is used directly as an index into mData, so it must equal the row's
				// position; negative ids are ignored.
				int which = (int)id;
				if(which >= 0){
					mAdapter.setSelIndex(which);
					mAdapter.notifyDataSetChanged();
					// The launching intent is reused as the result, so the caller gets its own
					// extras back along with the chosen id and name.
					Intent intent = getIntent();
					intent.putExtra("KEY_SUBCATE_ID", mData.get(which).getId());
					intent.putExtra("KEY_SUBCATE_NAME", mData.get(which).getTi());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		
	}
	
	private void initDatas(){
		// Without the KEY_ID extra, the request is sent with categoryId 0.
		cateId = getIntent().getIntExtra("KEY_ID",0);
		loadCate();
	}
	
	private void loadCate(){
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(2));
		params.put("categoryId", String.valueOf(cateId));
		
		AsyncHttpClientUtil.getInstance(this).get("http://api.jobs.example/api/baseData_listCategory", params, new DefaultAsyncCallback(this){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					int code = json.getInt("code");
					if(code == 200){
						// The items array sits inside the data object and is handed to Gson as raw
						// JSON text.
						String data = new JSONObject(json.getString("data")).getString("items");
						Type listType = new TypeToken<List<SubCateBean>>(){}.getType();
						List<SubCateBean> temp = new Gson().fromJson(data, listType);
						if(subcateId > 0){
							int i=0;
							for(SubCateBean c:temp){
								if(c.getId() == subcateId){
									mAdapter.setSelIndex(i);
									break;
								}
								i++;
							}
						}
						// mData is refilled in place rather than reassigned, so the list object
						// given to the adapter stays the same.
						mData.clear();
						mData.addAll(temp);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {}
			}
		});
	}
}
