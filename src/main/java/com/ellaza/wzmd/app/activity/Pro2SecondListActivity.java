/*
 * Shows a paged product list for the category id passed in the intent, with overlay panels for
 * picking a subcategory and a sort order. onCreate builds the views, adapters and panels in a
 * fixed order, then reads the category id. Loading goes through loadPro, whose response is handled
 * in doRes, which replaces or appends rows depending on state. Choosing a subcategory or sort,
 * pulling to refresh and resuming all restart from page 0 via firstLoad, while load-more asks for
 * the next page. The isShowCate and isShowSort flags track the two panels, and the buttons keep at
 * most one of them open.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.ListCateAdapter;
import com.ellaza.wzmd.app.adapter.Pro2SecondAdapter;
import com.ellaza.wzmd.app.adapter.SortAdapter;
import com.ellaza.wzmd.app.bean.ProductBean;
import com.ellaza.wzmd.app.bean.SubCateBean;
import com.ellaza.wzmd.app.constants.AppConfig;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ScreenUtil;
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

public class Pro2SecondListActivity extends BaseActivity {
	/**
	 * Static, and filled from resources in onCreate before initViews and loadCate read it as the
	 * label for the no-filter entry.
	 */
	private static String ALL_TXT;
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_CATE_INIT = "KEY_CATE_INIT";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	protected XListView xlistview;
	private TextView sortTxt, cateTxt;
	/**
	 * subcateId 0 means no subcategory filter, and sortType is the chosen row position in the sort
	 * panel, sent as-is to the server.
	 */
	protected int cateId, subcateId, sortType;
	// state: 0 首次加载, 1 下拉刷新, 2 加载更多
	private int pgnm, state;
	protected List<ProductBean> proData;
	protected BaseAdapter mAdapter;
	protected AsyncHttpClient mHttpClient;
	/**
	 * When true, the list reloads from page 0 on every onResume, not just once after creation.
	 */
	protected boolean refreshInResume = false;
	private List<SubCateBean> subcateData;
	private ListCateAdapter subcateAdapter;
	protected SortAdapter sortAdapter;
	private View containerSort, containerCate;
	protected String navTitle;
	private boolean isShowCate = false;
	private boolean isShowSort = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_list);
		navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		ALL_TXT = getResources().getString(R.string.all);
		// Must run before initDatas, which checks this flag to decide whether to load immediately.
		setRefreshInResume();
		initNav();
		initViews();
		// Needs xlistview and proData from initViews, and must run before initDatas, because
		// firstLoad notifies mAdapter.
		setProListView();
		initSubcateListView();
		initSortListView();
		initDatas();
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		containerCate = findViewById(R.id.contanierCate);
		// Both panels start hidden; tapping the container area around an open panel closes it.
		containerCate.setVisibility(View.GONE);
		containerCate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowCate) {
					isShowCate = false;
					toggleCate();
				}
			}
		});
		containerSort = findViewById(R.id.contanierSort);
		containerSort.setVisibility(View.GONE);
		containerSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowSort) {
					isShowSort = false;
					toggleSort();
				}
			}
		});

		sortTxt = (TextView) findViewById(R.id.TextView_sort);
		cateTxt = (TextView) findViewById(R.id.TextView_cate);
		cateTxt.setText(ALL_TXT);
		xlistview = (XListView) findViewById(R.id.xlistview);
		// Load-more stays off until doRes finds that totalNum exceeds the number of rows loaded.
		xlistview.setPullLoadEnable(false);
		proData = new ArrayList<ProductBean>();
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pgnm = 0;
				state = 1;
				loadPro(pgnm, sortType);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				// pgnm is not advanced here; doRes increments it only after a successful
				// load-more, so a failed request retries the same page. Example: pgnm 2 requests
				// page 3 and becomes 3 on success.
				loadPro(pgnm + 1, sortType);
			}
		});

		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int which, long id) {
				// The row id, not the raw position, is used as the index into proData, and rows
				// with a negative id are ignored.
				which = (int) id;
				if (which >= 0) {
					Pro2SecondListActivity.this.onItemClick(proData.get(which));
				}
			}
		});

		findViewById(R.id.Btn_cate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the sort panel is open, this button only closes it; otherwise it toggles
				// the category panel and, when opening, marks the current subcategory and
				// refetches the subcategory list.
				if (isShowSort) {
					isShowSort = false;
					toggleSort();
				} else {
					isShowCate = !isShowCate;
					if (isShowCate) {
						subcateAdapter.setCateId(subcateId);
						loadCate();
					}
					toggleCate();
				}
			}
		});
		findViewById(R.id.Btn_sort).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the category button: an open category panel is only closed, otherwise
				// the sort panel toggles with the current sort highlighted.
				if (isShowCate) {
					isShowCate = false;
					toggleCate();
				} else {
					isShowSort = !isShowSort;
					if (isShowSort) {
						sortAdapter.setCurrentIndex(sortType);
					}
					toggleSort();
				}
			}
		});
	}

	/**
	 * Showing makes the panel visible before a 300 ms fade-in; hiding sets GONE only when the
	 * fade-out ends, so the fade stays visible.
	 */
	private void toggleCate() {
		if (isShowCate) {
			final AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			containerCate.setVisibility(View.VISIBLE);
			anim.setDuration(300);
			containerCate.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					containerCate.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			containerCate.startAnimation(anim);
		}
	}

	private void toggleSort() {
		if (isShowSort) {
			final AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			containerSort.setVisibility(View.VISIBLE);
			anim.setDuration(300);
			containerSort.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					containerSort.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			containerSort.startAnimation(anim);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		mHttpClient = new AsyncHttpClient();
		// With refreshInResume true, loading is left to onResume, which follows onCreate, so the
		// list isn't fetched twice.
		if (!refreshInResume) {
			firstLoad();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshInResume) {
			firstLoad();
		}
	}

	/**
	 * Resets to page 0 with state 0 and empties the adapter before the request, so old rows don't
	 * remain during the load.
	 */
	private void firstLoad() {
		pgnm = 0;
		state = 0;
		proData.clear();
		mAdapter.notifyDataSetChanged();
		xlistview.firstRefresh();
		loadPro(pgnm, sortType);
	}

	/**
	 * 根据排序条件加载数据项
	 */
	protected void loadPro(int page, int ordType) {
		RequestParams params = new RequestParams();
		params.put("typeId", String.valueOf(cateId));
		params.put("pageIndex", String.valueOf(page));
		// The all entry has id 0, so picking it leaves categoryId out of the request.
		if (subcateId > 0) {
			params.put("categoryId", String.valueOf(subcateId));
		}
		params.put("sortType", String.valueOf(ordType));
		mHttpClient.get("http://api.shop-demo.example/api/product_helpList", params,
				new DefaultAsyncCallback(this) {
					@Override
					public void onSuccess(String content) {
						doRes(content);
					}

					@Override
					public void sendStartMessage() {
						super.sendStartMessage();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(int failCode, String failMsg) {
						// On failure, rows and pgnm stay unchanged; only onComplete is called with
						// the current state.
						onComplete(xlistview, state);
					}
				});
	}

	private void initSortListView() {
		ListView sortListView = (ListView) findViewById(R.id.ListView_sort);
		int w = ScreenUtil.getScreenWidth(this) / 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sortListView.setLayoutParams(lp);
		initSortAdapter();
		sortListView.setAdapter(sortAdapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a sort updates the label, stores the position as sortType, closes the
				// panel and reloads from page 0.
				sortAdapter.setCurrentIndex(position);
				setSort(position);
				sortType = position;
				isShowSort = false;
				toggleSort();
				firstLoad();
			}
		});
	}

	/**
	 * 设置当前子类别
	 */
	private void setCate(String title) {
		cateTxt.setText(title);
	}

	/**
	 * 设置当前排序条件
	 */
	private void setSort(int position) {
		sortTxt.setText(sortAdapter.getItem(position).toString());
	}

	/**
	 * 加载子类别
	 */
	private void loadCate() {
		RequestParams params = new RequestParams();
		// Asks for the subcategories of the intent's category id.
		params.put("type", String.valueOf(2));
		params.put("categoryId", String.valueOf(cateId));
		mHttpClient.get("http://api.shop-demo.example/api/baseData_listCategory", params,
				new DefaultAsyncCallback(this) {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject res = new JSONObject(content);
							if (res.getInt("code") == 200) {
								res = new JSONObject(res.getString("data"));
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<SubCateBean>>() {
								}.getType();
								List<SubCateBean> temp = new Gson().fromJson(
										items, typeOfT);
								// On every successful load the list is rebuilt with a synthetic
								// entry (id 0, the all label) first, so position 0 always means no
								// filter. A JSON error or non-200 code leaves the previous list in
								// place.
								subcateData.clear();
								SubCateBean c = new SubCateBean();
								c.setTi(ALL_TXT);
								c.setId(0);
								subcateData.add(c);
								subcateData.addAll(temp);
								subcateAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
						}
					}
				});
	}

	/**
	 * 处理返回的数据，执行UI操作
	 */
	protected void doRes(String content) {
		try {
			JSONObject res = new JSONObject(content);
			if (res.getInt("code") == 200) {
				// The data field holds nested JSON as a string, so it is parsed a second time.
				res = new JSONObject(res.getString("data"));
				int tnum = res.getInt("totalNum");
				if (res.has("items")) {
					String items = res.getString("items");
					Type typeOfT = new TypeToken<List<ProductBean>>() {
					}.getType();
					List<ProductBean> pros = new Gson().fromJson(items, typeOfT);
					// States 0 and 1 replace the rows; state 2 appends them and advances pgnm. A
					// load-more reply without items still advances the page.
					if (state != 2) {
						proData.clear();
					} else {
						pgnm++;
					}
					proData.addAll(pros);
				} else {
					if (state != 2) {
						proData.clear();
					} else {
						pgnm++;
					}
				}
				mAdapter.notifyDataSetChanged();
				// 判断数据项总数和当前数量来决定是否开启上拉刷新
				if (tnum > proData.size()) {
					xlistview.setPullLoadEnable(true);
				} else {
					xlistview.setPullLoadEnable(false);
				}
			} else {
				Toast.makeText(this, res.getString("msg"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
		} finally {
			// Runs on every path, including JSON errors and non-200 replies, so the list never
			// stays in a loading state.
			onComplete(xlistview, state);
		}
	}

	private void initSubcateListView() {
		ListView subcateListView = (ListView) findViewById(R.id.ListView_cate);
		int w = ScreenUtil.getScreenWidth(this) / 2;
		// Half the screen width and 60% of its height; on a 1080x1920 screen that gives 540x1152.
		int h = (int) (ScreenUtil.getScreenHeight(this) * 0.6);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		subcateListView.setLayoutParams(lp);

		subcateData = new ArrayList<SubCateBean>();
		subcateAdapter = new ListCateAdapter(this, subcateData);
		subcateListView.setAdapter(subcateAdapter);
		subcateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SubCateBean cate = subcateData.get(position);
				if (cate != null) {
					subcateId = cate.getId();
					// Position 0 is the synthetic all entry, so the title goes back to the one
					// from the intent; any other entry puts its own name in the title.
					if (position == 0) {
						setNavTitle(navTitle);
						setCate(cate.getTi());
					} else {
						setNavTitle(cate.getTi());
						setCate(cate.getTi());
					}
				}
				// The panel was open when the item was tapped, so flipping the flag closes it.
				isShowCate = !isShowCate;
				toggleCate();
				firstLoad();
			}
		});
	}

	/**
	 * 获取当前数据加载状态
	 */
	public int getListState() {
		return state;
	}

	protected void initNav() {
		initNav(navTitle, R.drawable.edit_icon, 0);
	}

	/**
	 * 设置数据Adapter
	 */
	protected void setProListView() {
		mAdapter = new Pro2SecondAdapter(this, proData);
		xlistview.setAdapter(mAdapter);
	}

	/**
	 * 设置排序Adapter
	 */
	protected void initSortAdapter() {
		sortAdapter = new SortAdapter(this, AppConfig.SecondSORTS);
	}

	/**
	 * 点击ListView的Item后处理事件
	 */
	protected void onItemClick(ProductBean pro) {
		Intent intent = AppIntent.getPro2SecondDetailActivity(this);
		// The detail screen receives the product id and a fixed title.
		intent.putExtra("KEY_NAV_TITLE", "详情");
		intent.putExtra("KEY_PRO_ID", pro.getID());
		startActivity(intent);
	}

	@Override
	protected void rightNavBtnBack(int which) {
		// Without a logged-in uid the right nav button opens login; otherwise it opens the edit
		// screen for the current category.
		if (which == 0) {
			if(MyApp.uid == null){
				//跳转到登录
				Intent intent = AppIntent.getUserLoginActivity(this);
				startActivity(intent);
			}else{
				Intent intent = AppIntent.getEditSecondActivity(this);
				intent.putExtra("KEY_NAV_TITLE", "发布");
				intent.putExtra("KEY_ID", cateId);
				startActivity(intent);
			}
		}
	}

	/**
	 * 是否在Resume后自动刷新数据
	 */
	protected void setRefreshInResume() {
		// A protected hook; this class always enables reloading on resume.
		refreshInResume = true;
	}
}
