/*
 * Shows a paged list of hot items fetched from a JSON API, with a category panel and a sort panel
 * that filter and reorder it. onActivityCreated wires the nav bar, views and adapters, then
 * triggers the first load. A category or sort change goes through firstLoad and a pull-to-refresh
 * through onRefresh; both request page 0, while load-more requests pgnm + 1. The shared state
 * field tells the response handler whether to replace the list (0 or 1) or to append and advance
 * pgnm (2). A successful return from the publish screen carrying IS_REFRESH defers a full reload
 * to onResume.
 */
package com.ellaza.wzmd.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.activity.EditHotActivity;
import com.ellaza.wzmd.app.activity.HotDetailActivity;
import com.ellaza.wzmd.app.adapter.HotAdapter;
import com.ellaza.wzmd.app.adapter.ListCateAdapter;
import com.ellaza.wzmd.app.adapter.SortAdapter;
import com.ellaza.wzmd.app.bean.HotBean;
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

public class HotFragment extends BaseFragment {
	
	/**
	 * Set to 132 in initDatas and sent only with the subcategory request in loadCate, not with
	 * item loading.
	 */
	protected int cateId;//全局Id
	protected int subcateId;//使用选择子目录时使用  对应的子ID
	/**
	 * Row index in the sort adapter; sent as the sortType parameter and used to re-highlight that
	 * row when the panel opens.
	 */
	protected int sortType;
	/**
	 * pgnm is the last page merged into hotData; state is 0 for a first load, 1 for
	 * pull-to-refresh and 2 for load-more, and the response callback reads it.
	 */
	private int pgnm,state;
	/**
	 * Static but filled from resources in onActivityCreated; used for the category label and for
	 * the synthetic first row of the subcategory list.
	 */
	private static String ALL_TXT;
	public static final String IS_REFRESH="IS_REFRESH";
	
    ImageView backBtn,publishBtn;
    TextView titleHot;
	protected String navTitle;
	protected List<HotBean> hotData;
	protected BaseAdapter mAdapter;
	protected XListView xlistview;
	private TextView sortTxt;
	private TextView cateTxt;
	private List<SubCateBean> subcateData;
	protected SortAdapter sortAdapter;
	private View containerCate;
	private View containerSort;
	/**
	 * toggleCate and toggleSort read these flags, so callers must set the flag before toggling.
	 */
	private boolean isShowCate=false;
	private boolean isShowSort=false;
	/**
	 * Set by onActivityResult and consumed once in onResume.
	 */
	private Boolean refreshInResume = false;
	private ListCateAdapter subcateAdapter;
	/**
	 * Created in initDatas and used only by loadCate.
	 */
	protected AsyncHttpClient mHttpClient;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hot, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: initViews creates hotData and xlistview before setProListView builds the
		// adapter on them, and initDatas runs last because firstLoad needs both.
		super.onActivityCreated(savedInstanceState);
		ALL_TXT = getResources().getString(R.string.all);
		navTitle = getResources().getString(R.string.bottom_hot);
		initNav();
		initViews();
		setProListView();
		initSubcateListView();
		initSortListView();
		initDatas();		
	}
	
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading so one result triggers only one reload.
		if (refreshInResume) {
			refreshInResume = false;
			firstLoad();
		}
	};



    
	private void initSortListView() {
		ListView sortListView=(ListView)getView().findViewById(R.id.ListView_sort);
		// Half the screen width, e.g. 1080 px gives a 540 px wide list.
		int w = ScreenUtil.getScreenWidth(getView().getContext())/2;
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
		sortListView.setLayoutParams(lp);
		initSortAdapter();
		sortListView.setAdapter(sortAdapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int i, long l) {
				// Highlights the row, copies its text to the sort label, stores the new order,
				// hides the panel and reloads from page 0.
				sortAdapter.setCurrentIndex(i);
				setSort(i);
				sortType = i;
				isShowSort=false;
				toggleSort();
				firstLoad();
			}
		});
	}
	
	private void setSort(int i) {
		sortTxt.setText(sortAdapter.getItem(i).toString());
	}

	protected void initSortAdapter() {
		sortAdapter=new SortAdapter(getView().getContext(), AppConfig.HOTSORTS);
	}

	private void initSubcateListView() {
		ListView subcateListView=(ListView)getView().findViewById(R.id.ListView_cate);
		int w = ScreenUtil.getScreenWidth(getView().getContext())/2;
		// 60% of screen height, e.g. 1920 px gives 1152.
		int h = (int) (ScreenUtil.getScreenHeight(getView().getContext())*0.6);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w,h);
		subcateListView.setLayoutParams(lp);
		
		subcateData=new ArrayList<SubCateBean>();
		subcateAdapter=new ListCateAdapter(getView().getContext(), subcateData);
		subcateListView.setAdapter(subcateAdapter);
		subcateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Row 0 is the synthetic "all" entry with id 0 added in loadCate, so choosing it
				// makes loadPro omit categoryId and restores the default nav title.
				SubCateBean c=subcateData.get(i);
				if (c!=null) {
					subcateId=c.getId();
					if (i==0) {
						setNavTitle(navTitle);
						setCate(c.getTi());
					}else{
						setNavTitle(c.getTi());
						setCate(c.getTi());
					}
				}
				
				// Rows are only clickable while the panel is shown, so flipping the flag here
				// closes it.
				isShowCate=!isShowCate;
				toggleCate();
				firstLoad();
			}
		});
	}
	private void setCate(String title) {
		cateTxt.setText(title);
	}

	private void initNav() {
		backBtn = (ImageView) getView().findViewById(R.id.Nav_Btn_left);
		backBtn.setVisibility(View.INVISIBLE);
		titleHot = (TextView) getView().findViewById(R.id.Nav_title);
		titleHot.setText(R.string.bottom_hot);
		publishBtn = (ImageView) getView().findViewById(R.id.Nav_Btn_right);
		publishBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.edit_icon));
		
		publishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in user the edit button opens the login screen instead of the
				// editor.
				if (MyApp.uid == null) {
					Intent intent = AppIntent.getUserLoginActivity(getActivity());
					startActivity(intent); //去登陆
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(), EditHotActivity.class);
					intent.putExtra("KEY_CATE_ID", 132);
					intent.putExtra("KEY_NAV_TITLE", "发布");
					// Request code 0 is the one onActivityResult checks.
					startActivityForResult(intent, 0);  									
				}
			}
		});
	}

	protected void setProListView() {
		mAdapter = new HotAdapter(getView().getContext(), hotData);
		xlistview.setAdapter(mAdapter);
	}

	private void initDatas() {
		cateId = 132;
		mHttpClient=new AsyncHttpClient();
		if (!refreshInResume) {
			firstLoad();//进来首次起动先加载
		}
	}
	private void firstLoad() {
		// Resets paging and mode, and empties the list with an adapter refresh so old rows
		// disappear before the new response arrives.
		pgnm = 0;
		state=0;
		hotData.clear();
		mAdapter.notifyDataSetChanged();
		xlistview.firstRefresh();
		loadPro(pgnm);
	}
	
	private void loadPro(final int page) {
		RequestParams params = new RequestParams();
		// A subcateId of 0 (the "all" row or none chosen yet) sends no category filter.
		if (subcateId>0) {
			params.put("categoryId", String.valueOf(subcateId));
		}
		params.put("pageIndex", String.valueOf(page));// 0 page[从0开始]
		params.put("sortType", String.valueOf((sortType)));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.hotlist.example/api/product_voiceList", params,
				new DefaultAsyncCallback(getActivity()) {
					public void onSuccess(String s) {
						super.onSuccess(s);
						try {
							JSONObject response = new JSONObject(s);
							int code = response.getInt("code");
							if (code == 200) {//成功200后开始解析
								JSONObject res = new JSONObject(
										response.getString("data"));
								int tnum = res.getInt("totalNum");
								if (res.has("items")) {
									String items = res.getString("items");
									Type typeOfT = new TypeToken<List<HotBean>>() {
									}.getType();
									List<HotBean> temp = new Gson().fromJson(
											items, typeOfT);
									// For states 0 and 1 the page replaces the list; for state 2
									// it is appended and pgnm advances, so pgnm moves only when a
									// load-more gets code 200.
									if (state != 2) {
										hotData.clear();
									}else {
										pgnm++;
									}
									hotData.addAll(temp);
								}else {// 返回数据中没有items时
									if (state != 2) {// 2 表示加载更多
										hotData.clear();
									}else {
										pgnm++;
									}
								}
								mAdapter.notifyDataSetChanged();
								// Load-more stays enabled while the server reports more items than
								// are loaded, e.g. totalNum 45 with 20 loaded leaves 25 and
								// enables it, while 45 loaded gives 0 and disables it.
								int more = tnum - hotData.size();								
								if(more>0){
									xlistview.setPullLoadEnable(true);
								}else{
									xlistview.setPullLoadEnable(false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on a non-200 code and on a parse error as well, so the list
							// view leaves its refreshing or loading state.
							onComplete(xlistview, state); //xlistview 停止刷新
						}
					}

					@Override
					public void onFail(int errno, String error) {
						super.onFail(errno, error);
						// Failures also end the list's refresh or load indicator, leaving hotData
						// and pgnm unchanged.
						onComplete(xlistview, state);
					}
				});
	}
	private void initViews() {
		containerCate=getView().findViewById(R.id.contanierCate);
		containerCate.setVisibility(View.GONE);
		// Tapping the panel container closes the category panel if it is open.
		containerCate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (isShowCate) {
					isShowCate=false;
					toggleCate();
				}
			}
		});
		containerSort=getView().findViewById(R.id.contanierSort);
		containerSort.setVisibility(View.GONE);
		containerSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (isShowSort) {
					isShowSort=false;
					toggleSort();
				}
			}
		});
		sortTxt=(TextView)getView().findViewById(R.id.TextView_sort);
		cateTxt=(TextView)getView().findViewById(R.id.TextView_cate);
		cateTxt.setText(ALL_TXT);
		xlistview=(XListView)getView().findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		// Created here so it exists before setProListView hands it to the adapter.
		hotData = new ArrayList<HotBean>();
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pgnm = 0;
				// Pull-to-refresh keeps the current rows until the response replaces them, unlike
				// firstLoad.
				state=1; //加载状态为正在刷新
				loadPro(pgnm);
			}
			@Override
			public void onLoadMore() {
				state=2;
				loadPro(pgnm + 1); //前往第pgnm+1页的数据
			}
		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// Uses the row id l, not the position i, as the index into hotData; negative ids
				// are ignored.
				int which = (int) l;
				if (which >= 0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), HotDetailActivity.class);
					intent.putExtra("KEY_CATE_ID", hotData
							.get(which).getId());
					intent.putExtra("KEY_NAV_TITLE", navTitle);
					startActivity(intent);
				}
			}

		});
		getView().findViewById(R.id.Btn_cate).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// While the sort panel is open this button only closes it; the category
						// panel opens on a later press.
						if (isShowSort) {
							isShowSort=false;
							toggleSort();
						}else{
							isShowCate=!isShowCate;
							if (isShowCate) {
								// On each opening the current subcategory is marked and the
								// category list is fetched again.
								subcateAdapter.setCateId(subcateId);
								loadCate();
							}
							toggleCate();
						}
					}
				});
		getView().findViewById(R.id.Btn_sort).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Same exclusivity as the category button: an open category panel is
						// closed first.
						if (isShowCate) {
							isShowCate=false;
							toggleCate();
						}else{
							isShowSort=!isShowSort;
							if (isShowSort) {
								sortAdapter.setCurrentIndex(sortType);
							}
							toggleSort();
						}
					}
				});
	
	}
	
	private void loadCate() {
		RequestParams params = new RequestParams();
		// Requests the children of cateId with type 2.
		params.put("type", String.valueOf(2));
		params.put("categoryId",String.valueOf(cateId));
		mHttpClient.get("http://api.hotlist.example/api/baseData_listCategory", params,
				new DefaultAsyncCallback(getView().getContext()) {
					@Override
					public void onSuccess(String t) {
						try {
							JSONObject response = new JSONObject(t);
							int code = response.getInt("code");
							if (code == 200) {
								JSONObject res = new JSONObject(response.getString("data"));
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<SubCateBean>>() {}.getType();
								List<SubCateBean> temp= new Gson().fromJson(items, typeOfT);
								// The list is rebuilt with an "all" entry of id 0 at index 0,
								// which the subcategory click handler relies on. On a
								// JSONException the list keeps its previous contents.
								subcateData.clear();
								SubCateBean c=new SubCateBean();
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
	 * Fades over 300 ms; when showing, the view becomes visible before fading in, and when hiding
	 * it becomes GONE only once the fade-out ends so the fade is seen.
	 */
	private void toggleCate(){
		Animation anim;
		if (isShowCate) {
			anim=new AlphaAnimation(0f, 1f);
			containerCate.setVisibility(View.VISIBLE);
			anim.setDuration(300);
			containerCate.startAnimation(anim);
		}else {
			anim=new AlphaAnimation(1, 0);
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
	/**
	 * Same fade logic as toggleCate, applied to the sort panel.
	 */
	private void toggleSort(){
		Animation anim;
		if (isShowSort) {
			anim=new AlphaAnimation(0f, 1f);
			containerSort.setVisibility(View.VISIBLE);
			anim.setDuration(300);
			containerSort.startAnimation(anim);
		}else{
			anim=new AlphaAnimation(1, 0);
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
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the publish screen sets the flag; a missing extra reads as
		// false.
		if (requestCode==0&&resultCode==Activity.RESULT_OK) {
			refreshInResume=data.getBooleanExtra(IS_REFRESH, false);
		}
		
	};
}
