/*
 * Lists the user's saved products page by page in an XListView and offers an edit mode for marking
 * and batch-deleting entries. Loading goes loadCollect then doRes. The shared state field (0
 * first, 1 refresh, 2 load more) decides whether results replace or append to mData, and pgnum
 * records the last page appended. isDel drives both the adapter's selection display and what a row
 * tap does, and isAll drives select-all. Deletion goes submitDelCollect, then the confirm dialog,
 * then delFavs, which removes marked items locally only after the server answers code 200.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.MyFavoriteAdapter;
import com.ellaza.wzmd.app.bean.FavProductBean;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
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
 * 我的收藏
 * 
 */
public class MyFavActivity extends BaseActivity {

	private ImageView backBtn;
	private TextView rightBtn;
	private XListView xListView;
	private MyFavoriteAdapter mAdapter;
	private View containerDel;
	private TextView allSelBtn;
	private TextView delBtn;

	private LoadingDialog mLoadingDlg;
	private List<FavProductBean> mData;
	private int state;// first=0,refresh=1,loadmore=2
	/**
	 * Index of the last page merged into mData; refresh resets it to 0 and only a successful
	 * load-more response advances it, so a failed load-more asks for the same page again next
	 * time.
	 */
	private int pgnum;
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfav);

		initNav();
		initViews();
		initDatas();
	}

	/**
	 * True while edit mode is on; flipped only by the right nav button, and read by the row click
	 * handler to choose between marking and opening details.
	 */
	private boolean isDel;

	private void initNav() {
		backBtn = (ImageView) findViewById(R.id.Nav_Btn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFavActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.Nav_title)).setText("我的收藏");
		rightBtn = (TextView) findViewById(R.id.Nav_Btn_right);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving edit mode forces isAll to false and runs toggleSelAll, which clears
				// every mark and resets the select-all label, so no selection carries into the
				// next edit session.
				isDel = !isDel;
				rightBtn.setText(isDel ? "完成" : "编辑");
				mAdapter.setShowDelSel(isDel);
				mAdapter.notifyDataSetChanged();
				toggleBtnPanel();
				if (!isDel) {
					isAll=false;
					toggleSelAll();
				}
			}
		});
	}

	private void initViews() {
		containerDel = findViewById(R.id.container_btn);
		mLoadingDlg = new LoadingDialog(this);
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		mData = new ArrayList<>();
		mAdapter = new MyFavoriteAdapter(this, mData);
		xListView.setAdapter(mAdapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				state = 1;
				pgnum = 0;
				loadCollect(pgnum);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				loadCollect(pgnum + 1);
			}
		});

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, indexes mData; any id outside mData is ignored.
				final int which = (int) id;
				if (which >= 0 && which < mData.size()) {
					FavProductBean f = mData.get(which);
					if (isDel) {
						f.setDel(!f.isDel());
						mAdapter.notifyDataSetChanged();
						checkIfDelSelected();
					} else {
						if (f != null) {
							// The detail activity is chosen by the item's inid through
							// MyApp.proDetailMap; an inid with no entry makes the tap do nothing.
							Class<?> clazz = MyApp.proDetailMap.get(f.getInid());
							if (clazz != null) {
								Intent intent = new Intent(MyFavActivity.this,
										clazz);
								// Inids 129, 130, 159 and 131 send the item id as KEY_PRO_ID,
								// while 133 and 158 send it as KEY_CATE_ID; any other mapped inid
								// starts its activity with no extras.
								if (f.getInid() == 129 || f.getInid() == 130 || f.getInid() == 159) {
									intent.putExtra("KEY_PRO_ID",
											f.getId());
									intent.putExtra("KEY_NAV_TITLE",
											"详情");

								} else if (f.getInid() == 131) {
									intent.putExtra("KEY_PRO_ID",
											f.getId());
									intent.putExtra("KEY_NAV_TITLE",
											"详情");
								} else if (f.getInid() == 133) {
									intent.putExtra("KEY_CATE_ID",
											f.getId());
									intent.putExtra("KEY_NAV_TITLE",
											"详情");
								} else if (f.getInid() == 158) {
									intent.putExtra("KEY_CATE_ID",
											f.getId());
									intent.putExtra("KEY_NAV_TITLE",
											"详情");
								}
								MyFavActivity.this.startActivity(intent);
							}
						}
					}
				}
			}
		});

		allSelBtn = (TextView) findViewById(R.id.Btn_all_sel);
		allSelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips isAll, rewrites every loaded item's mark to match, then recolors the
				// delete button.
				isAll = !isAll;
				toggleSelAll();
				checkIfDelSelected();
			}
		});
		delBtn = (TextView) findViewById(R.id.Btn_del);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDelCollect();
			}
		});
	}

	/**
	 * Colors the delete button blue when at least one item is marked and gray otherwise, including
	 * when the list is empty; only the background changes, the click listener stays in place.
	 */
	private void checkIfDelSelected() {
		if (mData.size() > 0) {
			Boolean delSelected = false;
			for (FavProductBean f : mData) {
				if (f.isDel()) {
					delSelected = true;
					break;
				}
			}
			if (delSelected) {
				delBtn.setBackgroundResource(R.drawable.common_blue_round_btn_bg);
			} else {
				delBtn.setBackgroundResource(R.drawable.common_gray_round_btn_bg2);
			}
		} else {
			delBtn.setBackgroundResource(R.drawable.common_gray_round_btn_bg2);
		}
	}

	private boolean isAll;

	/**
	 * Applies isAll to the items loaded so far, so items appended later by load more arrive
	 * unmarked even while the label reads cancel-all.
	 */
	private void toggleSelAll() {
		allSelBtn.setText(isAll ? "取消全选" : "全选");
		for (FavProductBean f : mData) {
			f.setDel(isAll);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Fades the delete panel in or out over 300 ms; on hide, the panel becomes GONE only when the
	 * fade ends so it stays visible while fading.
	 */
	private void toggleBtnPanel() {
		if (isDel) {
			AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			containerDel.setVisibility(View.VISIBLE);
			anim.setDuration(300);
			containerDel.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					containerDel.setVisibility(View.GONE);
				}
			});
			containerDel.startAnimation(anim);
		}
	}

	private void initDatas() {
		firstLoad();
	}

	// 首次加载
	private void firstLoad() {
		// State 0 is set before the request so doRes replaces rather than appends.
		state = 0;
		xListView.firstRefresh();
		pgnum = 0;
		loadCollect(pgnum);
	}

	private void loadCollect(int pgnum) {
		// Dividers are hidden for the request and set back to 2 by doRes only when the list has
		// items, so an empty list shows none.
		xListView.setDividerHeight(0);
		RequestParams params = new RequestParams();
		// The parameter pgnum shadows the field, so the field is left untouched here and only
		// doRes advances it.
		params.put("pgnm", String.valueOf(pgnum));
		params.put("uid", MyApp.uid);
		AsyncHttpClient http = new AsyncHttpClient();
		http.get("http://api.shop.example/api/collect_list", params,
				new DefaultAsyncCallback(this) {

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						doRes(s);
					}

					@Override
					public void onFail(int code, String s) {
						super.onFail(code, s);
						// A failed request still calls onComplete with the current state so the
						// refresh or load-more indicator stops.
						MyFavActivity.this.onComplete(xListView, state);
					}

					@Override
					public void sendStartMessage() {
						super.sendStartMessage();
						if(state == 0){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
						}
					}
				});

	}

	/**
	 * On code 200, data.items is a JSON array string decoded by Gson into FavProductBean, and the
	 * top-level tnum is the total count, 0 when absent. For example, tnum 25 with 20 items held
	 * keeps load more enabled; with 25 held it is disabled.
	 */
	private void doRes(String s) {
		try {
			JSONObject response = new JSONObject(s);
			int code = response.getInt("code");
			int tnum = 0;
			if (response.has("tnum")) {
				tnum = response.getInt("tnum");
			}
			if (code == 200) {
				JSONObject json = new JSONObject(response.getString("data"));
				String items = json.getString("items");
				Type typeOfT = new TypeToken<List<FavProductBean>>() {
				}.getType();
				List<FavProductBean> pros = new Gson().fromJson(items, typeOfT);

				// Load more appends and advances pgnum by one; first load and refresh replace the
				// list.
				if (state != 2) {
					mData.clear();
				} else {
					pgnum += 1;
				}
				mData.addAll(pros);

				if (mData.size() > 0) {
					mAdapter.setEmpty(false);
					xListView.setDividerHeight(2);
				} else {
					mAdapter.setEmpty(true);
				}
				mAdapter.notifyDataSetChanged();
				if (tnum > mData.size()) {
					xListView.setPullLoadEnable(true);
				} else {
					xListView.setPullLoadEnable(false);
				}
			} else {
				// Error messages are shown only when a user id is set.
				if (MyApp.uid != null) {
					Toast.makeText(this, response.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			// malformed response is ignored
		} finally {
			// The finally block makes onComplete run after success, a non-200 code or a parse
			// failure alike.
			onComplete(xListView, state);
		}
	}

	// 删除
	private void delFavs(String ids) {
		// ids is a comma-joined list of collect ids built by the confirm dialog; type is always
		// sent as 1.
		mLoadingDlg.setMessage("删除中...");
		mLoadingDlg.show();
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("type", String.valueOf(1));
		params.put("itemIds", ids);
		new AsyncHttpClient().get("http://api.shop.example/api/collect_delBatch", params,
				new DefaultAsyncCallback(this, mLoadingDlg) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						try {
							JSONObject response = new JSONObject(s);
							if (response.getInt("code") == 200) {
								// Marked items are gathered first and removed afterwards, because
								// removing from mData inside its for-each loop would throw
								// ConcurrentModificationException.
								List<FavProductBean> dels = new ArrayList<FavProductBean>();
								for (FavProductBean p : mData) {
									if (p.isDel()) {
										dels.add(p);
									}
								}
								for (FavProductBean dp : dels) {
									mData.remove(dp);
								}
								mAdapter.notifyDataSetChanged();
								checkIfDelSelected();
							}
							// The server message is shown whether or not the code was 200.
							Toast.makeText(MyFavActivity.this,
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void submitDelCollect() {
		// The dialog and its listener are built once and reused; the listener reads mData when
		// clicked, so it sees the current marks.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this);
			confirmDialog.setTitle(R.string.tip);
			confirmDialog.setMsg("确定要删除吗？");
			confirmDialog.setBtns("确定", "取消");
			confirmDialog.setOnSubmitClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each marked id is added with a leading comma that is then stripped: marked
					// collect ids 7 and 9 give ",7,9" and then "7,9". A length of 1 or less means
					// nothing was marked.
					String ids = "";
					for (FavProductBean p : mData) {
						if (p.isDel()) {
							ids += "," + p.getCollectID();
						}
					}
					if(ids.length()>1){
						ids = ids.substring(1);
						delFavs(ids);
					}else{
						Toast.makeText(MyFavActivity.this, "请选择要删除的信息！", Toast.LENGTH_SHORT).show();
					}
					confirmDialog.dismiss();
				}
			});
		}
		confirmDialog.show();
	}

}
