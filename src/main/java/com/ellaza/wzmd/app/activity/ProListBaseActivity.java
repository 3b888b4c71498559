/*
 * Shows a product list screen that loads pages of products from a remote listing service into a
 * pull-to-refresh list and lets the user narrow it by sub-category and change its sort order. The
 * two filter panels open over the list. Any choice made in them resets paging and reloads from
 * page zero through firstLoad. The state field records whether a request is the first load, a
 * refresh or a load-more, and doRes uses it to replace or append results. Subclasses can change
 * when the first load happens, the list adapter, the sort options and the item click handling.
 */
package com.ellaza.wzmd.app.activity;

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
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.ListCateAdapter;
import com.ellaza.wzmd.app.adapter.ProAdapter;
import com.ellaza.wzmd.app.adapter.SortAdapter;
import com.ellaza.wzmd.app.bean.ProductBean;
import com.ellaza.wzmd.app.bean.SubCateBean;
import com.ellaza.wzmd.app.constants.AppConfig;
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

public class ProListBaseActivity extends BaseActivity {
    /**
     * Static and filled in onCreate from the "all" string resource, so it is set before initViews
     * and loadCate read it.
     */
    private static String ALL_TXT;
    public static final String KEY_CATE_ID = "KEY_CATE_ID";
    public static final String KEY_CATE_INIT = "KEY_CATE_INIT";
    public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
    protected int cateId;
    private TextView cateTxt;
    private View containerCate;
    private View containerSort;
    protected BaseAdapter mAdapter;
    protected AsyncHttpClient mHttpClient;
    protected String navTitle;
    /**
     * Index of the last page merged into proData. A load-more asks for pgnm + 1, and doRes only
     * increments it after that page succeeds.
     */
    private int pgnm;
    protected List<ProductBean> proData;
    protected boolean refreshInResume = false;
    protected SortAdapter sortAdapter;
    private TextView sortTxt;
    protected int sortType;
    /**
     * 0 means first load, 1 means pull-to-refresh and 2 means load-more. doRes and onComplete read
     * it to decide whether to replace or append and which indicator to stop.
     */
    private int state;
    private ListCateAdapter subcateAdapter;
    private List<SubCateBean> subcateData;
    /**
     * Sub-category sent as categoryId. When it is 0, the parameter is left out of the product
     * request.
     */
    protected int subcateId;
    protected XListView xlistview;

    private boolean isShowCate = false;
    private boolean isShowSort = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// initViews has to run before setProListView because it creates xlistview and proData.
	// initDatas runs last because it creates mHttpClient, which firstLoad needs.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_pro_list);
	navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
	ALL_TXT = getResources().getString(R.string.all);
	subcateId = getIntent().getIntExtra(KEY_CATE_INIT, 0);
	setRefreshInResume();
	initNav();
	initViews();
	setProListView();
	initSubcateListView();
	initSortListView();
	initDatas();
    }

    /**
     * Hook for subclasses. Returning with true makes onResume reload the list every time the
     * screen comes back, instead of loading once in onCreate.
     */
    protected void setRefreshInResume() {
	refreshInResume = false;
    }

    protected void initNav() {
	initNav(navTitle, 0, 0);
    }

    protected void setProListView() {
	mAdapter = new ProAdapter(this, proData);
	xlistview.setAdapter(mAdapter);
    }

    protected void initViews() {
	containerCate = findViewById(R.id.contanierCate);
	containerCate.setVisibility(View.GONE);
	containerCate.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// Tapping the dimmed area outside an open panel closes that panel.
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
	    public void onClick(View view) {
		if (isShowSort) {
		    isShowSort = false;
		    toggleSort();
		}

	    }
	});

	sortTxt = (TextView) findViewById(R.id.TextView_sort);
	cateTxt = (TextView) findViewById(R.id.TextView_cate);
	// A sub-category passed in the intent starts the screen already filtered. The label then shows
	// the nav title instead of "all", and the choice button is hidden further down.
	if (subcateId > 0)
	    cateTxt.setText(navTitle);
	else
	    cateTxt.setText(ALL_TXT);

	xlistview = (XListView) findViewById(R.id.xlistview);
	xlistview.setPullLoadEnable(false);
	proData = new ArrayList<ProductBean>();
	xlistview.setXListViewListener(new XListView.IXListViewListener() {

	    @Override
	    public void onRefresh() {
		// A refresh starts again at page 0. doRes then replaces proData instead of appending to
		// it.
		pgnm = 0;
		state = 1;
		loadPro(pgnm, sortType);
	    }

	    @Override
	    public void onLoadMore() {
		state = 2;
		loadPro(pgnm + 1, sortType);
	    }
	});

	xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The row id is used instead of the position i, and rows with a negative id are ignored,
		// so rows outside the adapter's data never index proData.
		int which = (int) l;
		if (which >= 0)
		    ProListBaseActivity.this.onItemClick(proData.get(which));
	    }

	});

	findViewById(R.id.Btn_cate).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// The category and sort panels are never open together. Pressing one button while the
		// other panel is open only closes the other panel.
		if (isShowSort) {
		    isShowSort = false;
		    toggleSort();
		} else {
		    isShowCate = !isShowCate;
		    if (isShowCate) {
			// Marks the current sub-category in the panel. The category list is fetched again each
			// time the panel opens.
			subcateAdapter.setCateId(subcateId);
			loadCate();
		    }
		    toggleCate();
		}

	    }
	});

	findViewById(R.id.Btn_sort).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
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

	if (subcateId > 0)
	    findViewById(R.id.Btn_Choice).setVisibility(View.GONE);
    }

    private void toggleCate() {
	if (isShowCate) {
	    // Fade-in. The view is made visible before the animation starts, otherwise nothing would
	    // show.
	    AlphaAnimation anim = new AlphaAnimation(0, 1);
	    containerCate.setVisibility(View.VISIBLE);
	    anim.setDuration(300);
	    containerCate.startAnimation(anim);
	} else {
	    // Fade-out. GONE is set only when the animation ends, so the panel stays visible while it
	    // fades.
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
	    AlphaAnimation anim = new AlphaAnimation(0, 1);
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

    private void initDatas() {
	cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
	mHttpClient = new AsyncHttpClient();
	// When refreshInResume is true, the first load is left to onResume so it does not run twice.
	if (!refreshInResume)
	    firstLoad();
    }

    @Override
    protected void onResume() {
	super.onResume();
	if (refreshInResume)
	    firstLoad();
    }

    /**
     * Resets paging and clears the list on screen before the request returns. state 0 makes doRes
     * replace the data.
     */
    private void firstLoad() {
	pgnm = 0;
	state = 0;
	proData.clear();
	mAdapter.notifyDataSetChanged();
	xlistview.firstRefresh();
	loadPro(pgnm, sortType);
    }

    protected void loadPro(int page, int ordType) {
	RequestParams params = new RequestParams();
	params.put("typeId", String.valueOf(cateId));
	params.put("pageIndex", String.valueOf(page));
	// Example: with cateId 3, page 2 and subcateId 0, only typeId, pageIndex and sortType are
	// sent.
	if (subcateId > 0)
	    params.put("categoryId", String.valueOf(subcateId));
	params.put("sortType", String.valueOf(ordType));
	mHttpClient.get("http://api.mall-sample.example/api/product_list", params,
		new DefaultAsyncCallback(this) {

		    @Override
		    public void onSuccess(String result) {
			doRes(result);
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
		    public void onFail(int code, String result) {
			// On failure pgnm is unchanged, so the next load-more asks for the same page again.
			ProListBaseActivity.this.onComplete(xlistview, state);
		    }
		});
    }

    /**
     * Empty by default. Subclasses override it to react to a product tap.
     */
    protected void onItemClick(ProductBean p) {

    }

    protected void initSortListView() {
	ListView sortListView = (ListView) findViewById(R.id.ListView_sort);
	// The sort panel takes half the screen width and is as tall as its items.
	int w = ScreenUtil.getScreenWidth(this) / 2;
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	sortListView.setLayoutParams(lp);
	initSortAdapter();
	sortListView.setAdapter(sortAdapter);
	sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		sortAdapter.setCurrentIndex(i);
		setSort(i);
		// The sort index is used directly as the sortType request value, so the order of
		// AppConfig.SORTS sets what each row sends.
		sortType = i;
		isShowSort = false;
		toggleSort();
		firstLoad();
	    }

	});

    }

    protected void initSortAdapter() {
	// Subclasses can override this to supply different sort options. It must assign sortAdapter
	// before initSortListView uses it.
	sortAdapter = new SortAdapter(this, AppConfig.SORTS);
    }

    private void setCate(String title) {
	cateTxt.setText(title);
    }

    private void setSort(int i) {
	sortTxt.setText(sortAdapter.getItem(i).toString());
    }

    private void loadCate() {
	RequestParams params = new RequestParams();
	params.put("type", String.valueOf(2));
	params.put("categoryId", String.valueOf(cateId));
	mHttpClient.get("http://api.mall-sample.example/api/baseData_listCategory", params,
	        new DefaultAsyncCallback(this) {
		    @Override
		    public void onSuccess(String result) {
			try {
			    JSONObject response = new JSONObject(result);
			    // Only a code of 200 replaces the panel data. Any other code leaves the previously
			    // loaded categories in place.
			    if (response.getInt("code") == 200) {
				String items = new JSONObject(response.getString("data"))
				        .getString("items");
				final Type typeOfT = new TypeToken<List<SubCateBean>>() {
				}.getType();
				List<SubCateBean> temp = new Gson().fromJson(items, typeOfT);
				subcateData.clear();
				// Adds a synthetic "all" row with id 0 at index 0. Selecting it clears the
				// sub-category filter.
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

    protected void doRes(String result) {
	try {
	    JSONObject response = new JSONObject(result);
	    if (response.getInt("code") == 200) {
		JSONObject res = new JSONObject(response.getString("data"));
		int tnum = res.getInt("totalNum");
		if (res.has("items")) {
		    String items = res.getString("items");
		    List<ProductBean> pros = new Gson().fromJson(items,
			    new TypeToken<List<ProductBean>>() {
			    }.getType());
		    // Refreshes and first loads replace the list, and load-more appends to it. pgnm
		    // advances only on a successful load-more.
		    if (state != 2)
			proData.clear();
		    else
			pgnm++;
		    proData.addAll(pros);
		} else {
		    // A response with no items still counts as a finished page, so a load-more advances
		    // pgnm and a refresh clears the list.
		    if (state != 2)
			proData.clear();
		    else
			pgnm++;
		}

		mAdapter.notifyDataSetChanged();
		// Load-more stays enabled while the server reports more products than are held. For
		// example, totalNum 45 with 20 loaded enables it, and 45 of 45 disables it.
		if (tnum > proData.size()) {
		    xlistview.setPullLoadEnable(true);
		} else {
		    xlistview.setPullLoadEnable(false);
		}

	    } else
		Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();

	} catch (JSONException e) {
	} finally {
	    // Runs on success, on a non-200 code and on a parse error, so the refresh or load-more
	    // indicator always stops.
	    onComplete(xlistview, state);
	}
    }

    private void initSubcateListView() {
	ListView subcateListView = (ListView) findViewById(R.id.ListView_cate);
	int w = ScreenUtil.getScreenWidth(this) / 2;
	// The category panel is half the screen wide and 60% of its height. For example, 1080×1920
	// gives 540×1152.
	int h = (int) (ScreenUtil.getScreenHeight(this) * 0.6);
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
	subcateListView.setLayoutParams(lp);
	subcateData = new ArrayList<SubCateBean>();
	subcateAdapter = new ListCateAdapter(this, subcateData);
	subcateListView.setAdapter(subcateAdapter);
	subcateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		SubCateBean c = subcateData.get(i);
		if (c != null) {
		    subcateId = c.getId();
		    // Row 0 is the "all" row, so the title goes back to the original nav title. Any other
		    // row uses the sub-category's own title.
		    if (i == 0) {
			setNavTitle(navTitle);
			setCate(c.getTi());
		    } else {
			setNavTitle(c.getTi());
			setCate(c.getTi());
		    }

		}
		// After a row tap the panel is open, so this toggle closes it before the list reloads with
		// the new filter.
		isShowCate = !isShowCate;
		toggleCate();
		firstLoad();
	    }

	});
    }

    /**
     * Lets subclasses and adapters see whether the current request is a first load, a refresh or a
     * load-more.
     */
    public int getListState() {
	return state;
    }
}
