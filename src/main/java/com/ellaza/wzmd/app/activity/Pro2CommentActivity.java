/*
 * Shows the comments for one product in a pull-to-refresh list, paging through them from the
 * server. The product id comes from the Intent in initDatas. firstLoad and onRefresh request page
 * 0, and onLoadMore requests pgnum + 1; state then decides whether the response replaces mData or
 * appends to it. mData is the same list given to CommentAdapter, so doCommentRes changes it in
 * place and then notifies the adapter.
 */
package com.ellaza.wzmd.app.activity;

import android.os.Bundle;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.CommentAdapter;
import com.ellaza.wzmd.app.bean.CommentBean;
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
 * 商品评论
 * 
 */
public class Pro2CommentActivity extends BaseActivity {
	public static final String KEY_PRO_ID = "KEY_PRO_ID";

	private CommentAdapter mAdapter;
	private XListView xListView;
	private List<CommentBean> mData;
	private int pgnum;
	/**
	 * 0 for the first load, 1 for refresh, 2 for load-more, as set by firstLoad and the list
	 * listener.
	 */
	private int state;
	private int proId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_comment);
		initNav("评论", 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		mData = new ArrayList<CommentBean>();
		mAdapter = new CommentAdapter(this, mData);
		xListView.setAdapter(mAdapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				state = 1;
				pgnum = 0;
				loadComment(pgnum);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				loadComment(pgnum + 1);
			}
		});
	}

	private void initDatas() {
		// A missing extra leaves proId 0, which is then sent as pid.
		proId = getIntent().getIntExtra(KEY_PRO_ID, 0);
		firstLoad();
	}

	private void firstLoad() {
		state = 0;
		xListView.firstRefresh();
		pgnum = 0;
		loadComment(pgnum);
	}

	/**
	 * The parameter hides the pgnum field; the field itself only changes in doCommentRes, after a
	 * load-more response.
	 */
	private void loadComment(int pgnum) {
		RequestParams params = new RequestParams();
		params.put("pageIndex", String.valueOf(pgnum));// 当前第几页
		params.put("pid", String.valueOf(proId));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(this, "http://api.shop.example/api/product_proCommentList", params,
				new DefaultAsyncCallback(this) {

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						// The pull state ends before the body is parsed, so it still ends if
						// parsing throws.
						Pro2CommentActivity.this.onComplete(xListView, state);
						doCommentRes(s);
					}

					@Override
					public void onFail(int code, String s) {
						super.onFail(code, s);
						Pro2CommentActivity.this.onComplete(xListView, state);
					}

				});
	}

	private void doCommentRes(String s) {
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			if (code == 200) {
				JSONObject data = json.getJSONObject("data");
				int tnum = data.getInt("totalNum");
				if (data.has("items")) {
					String items = data.getString("items");
					Type typeOfT = new TypeToken<List<CommentBean>>() {
					}.getType();
					List<CommentBean> comments = new Gson().fromJson(items,
							typeOfT);
					// Load-more appends and advances pgnm, while first load and refresh replace
					// the list; a page without items still advances pgnum.
					if (state != 2) {
						mData.clear();
					} else {
						pgnum++;
					}
					mData.addAll(comments);
					// An empty list switches the adapter to its empty mode and hides the dividers.
					if (mData.size() > 0) {
						mAdapter.setEmpty(false);
						xListView.setDividerHeight(2);
					} else {
						mAdapter.setEmpty(true);
						xListView.setDividerHeight(0);
					}
					// Load-more stays enabled while totalNum exceeds the comments held; for
					// example, 12 total with 10 held enables it.
					if (tnum > mData.size()) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
				} else {
					if (state != 2) {
						mData.clear();
					} else {
						pgnum++;
					}
					mAdapter.setEmpty(mData.size() == 0);
					xListView.setPullLoadEnable(tnum > mData.size());
				}
				// Only a code of 200 notifies the adapter; other codes leave the list unchanged
				// and show no message.
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
