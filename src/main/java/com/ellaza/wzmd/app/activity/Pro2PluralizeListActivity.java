/*
 * Shows a paged, pull-to-refresh list of products for one category, loaded from a remote list
 * service, with two drop-down panels: one filters by subcategory and one picks a sort order.
 * onCreate wires the views and adapters, then the first load runs either at once in initDatas or
 * in onResume, depending on refreshInResume. Every product request goes through loadPro, and its
 * reply is parsed by doRes. The shared field state (0 first load, 1 pull refresh, 2 load more)
 * tells doRes whether to replace the rows or append them and advance pgnm. Choosing a subcategory
 * or a sort item changes subcateId or sortType and restarts from page 0 through firstLoad.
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
import com.ellaza.wzmd.app.adapter.PluralizeSortAdapter;
import com.ellaza.wzmd.app.adapter.Pro2PluralizeAdapter;
import com.ellaza.wzmd.app.bean.PlurSortBean;
import com.ellaza.wzmd.app.bean.ProductBean;
import com.ellaza.wzmd.app.bean.SubCateBean;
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

public class Pro2PluralizeListActivity extends BaseActivity {

	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";

	/**
	 * Intent extra read into subcateId; when it is above 0, the category label shows navTitle and
	 * Btn_Choice is hidden.
	 */
	public static final String KEY_CATE_INIT = "KEY_CATE_INIT";// 初始化的时候指定分类

	public static final String KEY_CATE_ID = "KEY_CATE_ID";// 分类ID

	/**
	 * Top-level type id from KEY_CATE_ID; it is sent as typeId with every product request, as
	 * categoryId when loading subcategories, and as KEY_ID to the edit screen.
	 */
	protected int cateId;

	/**
	 * Selected subcategory; 0 means all, and loadPro then sends no categoryId.
	 */
	protected int subcateId;

	/**
	 * Selected sort type; 0 is the default entry, and loadPro then sends no sortType.
	 */
	protected int sortType;

	protected XListView xlistview;

	protected BaseAdapter mAdapter;

	protected List<ProductBean> proData;

	protected AsyncHttpClient mHttpClient;

	protected String navTitle;

	/**
	 * Zero-based index of the last page merged into proData; only doRes advances it, after a
	 * load-more reply, so a failed load-more asks for the same page again.
	 */
	private int pgnm;

	protected boolean refreshInResume = false;

	private TextView sortTxt, cateTxt;

	private View containerCate, containerSort;

	/**
	 * 0 = first load, 1 = pull refresh, 2 = load more; set before each request and read by doRes
	 * and onComplete.
	 */
	private int state;

	// 二级分类
	private List<SubCateBean> subcateData;

	private ListCateAdapter subcateAdapter;

	/**
	 * The click handlers close an open panel before toggling the other, so at most one of the two
	 * panels is shown.
	 */
	private boolean isShowCate = false;

	private boolean isShowSort = false;

	/**
	 * Label for the synthetic "all" subcategory; it is filled from resources in onCreate before
	 * initViews reads it.
	 */
	private static String ALL_TXT;

	private List<PlurSortBean> psData;

	protected PluralizeSortAdapter sortAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: ALL_TXT and subcateId must be set before initViews uses them for
		// cateTxt. setRefreshInResume must run before initDatas checks the flag. initViews creates
		// proData before setProListView hands it to the adapter, and both panel adapters exist
		// before a button can be tapped.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_list);
		navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		ALL_TXT =getResources().getString(R.string.all);
		subcateId=getIntent().getIntExtra(KEY_CATE_INIT, 0);
		setRefreshInResume();
		initNav();
		initViews();
		setProListView();
		initSubcateListView();// 类别筛选
		initSortListView();// 工资筛选
		initDatas();
	}



	protected void initNav() {
		// Right nav button index 0 gets the edit icon, and its taps arrive in rightNavBtnBack with
		// which == 0.
		initNav(navTitle, R.drawable.edit_icon, 0);
	}

	protected void setProListView() {
		mAdapter = new Pro2PluralizeAdapter(this, proData);
		xlistview.setAdapter(mAdapter);
	}

	@Override
	protected void rightNavBtnBack(int which) {
		// Without a logged-in uid, the user is sent to login; otherwise the edit screen opens with
		// cateId as KEY_ID.
		if (which == 0) {
			if (MyApp.uid == null) {
				// 未登录先跳转登录
				Intent intent = AppIntent.getUserLoginActivity(this);
				startActivity(intent);
			} else {
				Intent intent = AppIntent.getEditPluralizeActivity(this);
				intent.putExtra(KEY_NAV_TITLE, "发布");
				intent.putExtra("KEY_ID", cateId);
				startActivity(intent);
			}
		}
	}

	@SuppressWarnings("deprecation")
	protected void initViews() {
		containerCate =  findViewById(R.id.contanierCate);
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
		containerSort =  findViewById(R.id.contanierSort);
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
		if(subcateId>0){
			cateTxt.setText(navTitle);
		}else{
			cateTxt.setText(ALL_TXT);
		}
		xlistview = (XListView) findViewById(R.id.xlistview);
		// Load more stays off until doRes sees totalNum exceed the number of loaded rows.
		xlistview.setPullLoadEnable(false);
		proData = new ArrayList<ProductBean>();
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Old rows stay on screen until the reply arrives, because doRes clears proData
				// only when state is not 2.
				pgnm = 0;
				state = 1;
				loadPro(pgnm, sortType);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				// Requests the next page without changing pgnm; doRes increments pgnm on a
				// successful reply.
				loadPro(pgnm + 1, sortType);
			}
		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
				// The adapter row id, not the position, indexes proData, and negative ids are
				// ignored.
				int which = (int) id;
				if (which >= 0) {
					Pro2PluralizeListActivity.this.onItemClick(proData.get(which));
				}
			}
		});

		findViewById(R.id.Btn_cate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If the sort panel is open, this tap only closes it. Otherwise the
						// category panel is toggled, and each time it opens the current subcateId
						// is marked and the subcategory list is fetched again.
						if(isShowSort){
							isShowSort=false;
							toggleSort();
							
						}else{
							isShowCate=!isShowCate;
							if(isShowCate){
								subcateAdapter.setCateId(subcateId);
								loadCate();
							}
							toggleCate();
						}
					}
				});
		findViewById(R.id.Btn_sort).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isShowCate){
							isShowCate=false;
							toggleCate();
						}else{
						isShowSort = !isShowSort;
						if (isShowSort) {
							// 加载类别
							for (int i = 0; i < psData.size(); i++) {
								if (psData.get(i).getType() == sortType) {
									sortAdapter.setCurrentIndex(i);
								}
							}
							loadsortCate();
						}
						toggleSort();
						}
					}
				});
		if(subcateId>0){
			findViewById(R.id.Btn_Choice).setVisibility(View.GONE);
		}
	}

	protected void onItemClick(ProductBean p) {
		Intent intent=AppIntent.getPro2PluralizeDetailActivity(this);
		intent.putExtra(KEY_NAV_TITLE, "详情");
		intent.putExtra("KEY_PRO_ID", p.getID());
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void toggleCate() {

		if (isShowCate) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			containerCate.setVisibility(View.VISIBLE);
			anim.setDuration(300);
			containerCate.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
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
					containerCate.setVisibility(View.GONE);
				}
			});
			containerCate.startAnimation(anim);
		}
	}

	@SuppressWarnings("deprecation")
	private void toggleSort() {
		if (isShowSort) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			containerSort.setVisibility(View.VISIBLE);
			anim.setDuration(300);
			containerSort.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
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
					containerSort.setVisibility(View.GONE);
				}
			});
			containerSort.startAnimation(anim);
		}
	}

	/**
	 * Creates psData and sortAdapter together; initSortListView calls this before attaching the
	 * adapter.
	 */
	protected void initSortAdapter() {
		psData = new ArrayList<PlurSortBean>();
		sortAdapter= new PluralizeSortAdapter(this, psData);
	}

	private void initDatas() {
		// cateId is read here, after initViews, so the view setup does not depend on it.
		cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		mHttpClient = new AsyncHttpClient();
		// The HTTP client is created before firstLoad, which needs it for its request.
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

	protected void setRefreshInResume() {
		refreshInResume = true;
	}

	private void firstLoad() {
		// Clears the rows and notifies the adapter before starting the refresh indicator; state 0
		// makes doRes replace rows rather than append.
		pgnm = 0;
		state = 0;
		proData.clear();
		mAdapter.notifyDataSetChanged();
		xlistview.firstRefresh();
		loadPro(pgnm, sortType);
	}

	protected void loadPro(int page, int sort) {
		// The page index is zero-based. categoryId and sortType are added only when above 0.
		// Success goes to doRes; failure only ends the refresh or load indicator, using the
		// current state.
		RequestParams params = new RequestParams();
		params.put("typeId", String.valueOf(cateId));
		params.put("pageIndex", String.valueOf(page));
		if (subcateId > 0)
			params.put("categoryId", String.valueOf(subcateId));// 二级分类
		if (sort > 0)
			params.put("sortType", String.valueOf(sort));// 排序方式
		mHttpClient.get("http://api.sample-shop.example/api/product_partWorkList", params,
				new DefaultAsyncCallback(this) {

					@Override
					public void onSuccess(String t) {
						doRes(t);
					}

					@Override
					public void sendStartMessage() {
						super.sendStartMessage();
						// 请求开始前延迟一秒
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(int code, String s) {
						onComplete(xlistview, getListState());
					}

				});
	}

	private void setCate(String title) {
		cateTxt.setText(title);

	}

	private void setSort(int i) {
		sortTxt.setText(((PlurSortBean) sortAdapter.getItem(i))
				.getTi());
	}

	/**
	 * Requests subcategories (type 2) of cateId. On code 200 the list is rebuilt with a synthetic
	 * "all" item with id 0 first, so position 0 always means no filter. Any other code or a parse
	 * error leaves the list unchanged.
	 */
	private void loadCate() {
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(2));
		params.put("categoryId", String.valueOf(cateId));
		mHttpClient.get("http://api.sample-shop.example/api/baseData_listCategory", params, new DefaultAsyncCallback(this) {

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject response = new JSONObject(t);
					int code = response.getInt("code");
					if (code == 200) {
						JSONObject res = new JSONObject(response.getString("data"));
						String items = res.getString("items");
						Type typeOfT = new TypeToken<List<SubCateBean>>() {
						}.getType();
						List<SubCateBean> temp = new Gson().fromJson(items, typeOfT);
						subcateData.clear();
						// 添加全部选择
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
	 * Example: totalNum 25 with 10 rows loaded enables load more, and once 25 rows are loaded it
	 * is disabled. A reply without items counts as an empty page, yet still advances pgnm during
	 * load more. A non-200 code shows the server msg. The finally block ends the indicator even on
	 * a JSON error.
	 */
	protected void doRes(String t) {
		try {
			JSONObject response = new JSONObject(t);
			int code = response.getInt("code");
			if (code == 200) {
				JSONObject res = new JSONObject(response.getString("data"));
				int tnum = res.getInt("totalNum");
				if (res.has("items")) {
					String items = res.getString("items");
					Type typeOfT = new TypeToken<List<ProductBean>>() {
					}.getType();
					List<ProductBean> pros = new Gson().fromJson(items, typeOfT);
					if (state != 2) {
						proData.clear();
					} else {
						pgnm++;
					}
					proData.addAll(pros);
					// 根据最新的数据源刷新一下Adapter数据
				} else {
					if (state != 2) {
						proData.clear();
					} else {
						pgnm++;
					}
				}
				mAdapter.notifyDataSetChanged();
				if (tnum > proData.size()) {
					xlistview.setPullLoadEnable(true);
				} else {
					xlistview.setPullLoadEnable(false);// 不能加载了显示已经加载到底部
				}
			} else {
				Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
		} finally {
			onComplete(xlistview, state);
		}
	}

	private void loadsortCate() {
		// Sends no parameters. A default item of type 0 is put first, matching the initial
		// sortType of 0.
		RequestParams params = new RequestParams();
		mHttpClient.get(
				"http://api.sample-shop.example/api/product_partMoneySort", params,
				new DefaultAsyncCallback(this) {

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject response = new JSONObject(t);
							int code = response.getInt("code");
							if (code == 200) {
								JSONObject res = new JSONObject(
										response.getString("data"));
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<PlurSortBean>>() {
								}.getType();
								List<PlurSortBean> temp = new Gson()
										.fromJson(items, typeOfT);
								psData.clear();
								// 添加默认排序项
								PlurSortBean ps = new PlurSortBean();
								ps.setTi("排序");
								ps.setType(0);
								psData.add(ps);
								psData.addAll(temp);
								sortAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
						}
					}
				});

	}

	private void initSubcateListView() {
		ListView subcateListView = (ListView) findViewById(R.id.ListView_cate);
		// The panel is half the screen wide and 60% of its height; for example, on 1080x1920 it is
		// 540x1152.
		int w = ScreenUtil.getScreenWidth(this) / 2;
		int h = (int) (ScreenUtil.getScreenHeight(this) * 0.6);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		subcateListView.setLayoutParams(lp);
		subcateData = new ArrayList<SubCateBean>();
		subcateAdapter = new ListCateAdapter(this, subcateData);
		subcateListView.setAdapter(subcateAdapter);
		subcateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				SubCateBean c = subcateData.get(position);
				if (c != null) {
					subcateId = c.getId();
					// Position 0 is the synthetic "all" item with id 0, so the filter is dropped
					// and the title goes back to navTitle.
					if (position == 0) {
						// 全部
						setNavTitle(navTitle);
						setCate(c.getTi());

					} else {
						setNavTitle(c.getTi());
						setCate(c.getTi());

					}

				}
				// The panel was open when the item was tapped, so flipping the flag closes it
				// before reloading from page 0.
				isShowCate = !isShowCate;
				toggleCate();
				firstLoad();
			}
		});
	}

	protected void initSortListView() {
		ListView sortListView = (ListView) findViewById(R.id.ListView_sort);
		// Half the screen wide, with a height that wraps the sort entries.
		int w = ScreenUtil.getScreenWidth(this) / 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sortListView.setLayoutParams(lp);
		initSortAdapter();
		sortListView.setAdapter(sortAdapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				sortAdapter.setCurrentIndex(position);
				setSort(position);
				// Picking the first entry sets sortType to 0, so loadPro sends no sortType
				// parameter.
				sortType =  psData.get(position).getType();
				isShowSort = false;
				toggleSort();
				firstLoad();
			}
		});
	}

	/**
	 * Read by the failure callback in loadPro so onComplete gets the current load mode.
	 */
	public int getListState() {
		return state;
	}

}
