/*
 * Loads and shows the detail of one item whose int id comes from the launching intent, and lets
 * the user favorite it, share it, phone its contact and open its images. onCreate runs a fixed
 * order: layout, the Tencent instance, the nav bar, then the list and dialogs, and only then the
 * data load, because the load's callbacks use views and dialogs that those steps create. A
 * successful load stores the parsed bean in proDetailData, which the share, call and image
 * handlers read, each doing nothing or showing a toast while it is still null. Favoriting needs a
 * stored UID; without one the login screen opens and the favorite request is retried in
 * onActivityResult. Subclasses change the page through initContentView, initAdapter,
 * setRefreshInResume and loadProCallback.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.Pro2SecondDetailAdapter;
import com.ellaza.wzmd.app.adapter.ProDetailBaseAdapter;
import com.ellaza.wzmd.app.bean.CommentBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.bean.ProductDetailBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.AlertDialog;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.dialog.ShareContentDialog;
import com.ellaza.wzmd.app.dialog.ShareDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Pro2SecondDetailActivity extends BaseActivity {
	
	public static final String KEY_NAV_TITLE="KEY_NAV_TITLE";
	/**
	 * Page counter: set to 1 by pull-to-refresh, and to 0 after the first load unless
	 * refreshInResume is true.
	 */
	protected int pgnum;
	protected List<CommentBean> commentData;
	protected ProDetailBaseAdapter mAdapter; 
	protected ImageView favBtn;
	protected int proId;
	public static final String KEY_PRO_ID="KEY_PRO_ID";
	protected String uid;
	protected LoadingDialog loadingDlg;
	protected Context mContext;
	protected ShareDialog shareDialog;
	/**
	 * Request code for the login screen; onActivityResult matches it to resume the favorite.
	 */
	private final int FAV_ACTION = 3;
	/**
	 * Stays 0 (the int default) for the first load and becomes 1 once the user pulls to refresh;
	 * the detail request's callbacks pass it to onComplete.
	 */
	protected int state;
	protected XListView xListView;
	private AlertDialog mAlertDialog;
	private ConfirmDialog mConfirmDialog;
	protected ShareContentDialog shareContentDialog;
	protected ProductDetailBean proDetailData;
	protected Tencent mTencent;
	private TextView titleTxt,phoneTxt;
	private View containerCall, containerEdit;
	protected boolean refreshInResume=false;
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so that an override can set the flag before initDatas reads it.
		setRefreshInResume();
		mContext = this;
		
		// Has to come before initNavView and initViews, which look up views in this layout.
		initContentView();// 内容布局 需要重写
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		initNavView();//初始化标题栏
		initViews();// 初始化view 主要是初始化list

		// Runs last because the request's callbacks touch xListView, shareDialog, mAdapter and
		// favBtn, which all exist by this point.
		initDatas();
	}
	
	//是否在resume中刷新界面
	protected void setRefreshInResume() {
		// The default keeps pgnum handling in initDatas; a subclass that sets this to true leaves
		// pgnum alone there.
		refreshInResume=false;
	}

	protected void initNavView() {
		String navTitle=getIntent().getStringExtra(KEY_NAV_TITLE);
		initNav(navTitle, R.drawable.fav_icon, R.drawable.share_icon);

		favBtn = (ImageView) findViewById(R.id.Nav_Btn_right_1);
		favBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the stored UID at click time, shadowing the uid field, so a login
				// completed after onCreate is seen.
				String uid = SharedPreferencesUtil.read(Pro2SecondDetailActivity.this, "UID");
				if (uid == null) {
					Intent intent = AppIntent
							.getUserLoginActivity(Pro2SecondDetailActivity.this);
					// Started for a result under FAV_ACTION so that a successful login leads
					// straight into addCollect.
					intent.putExtra(UserLoginActivity.KEY_ACTION, 3);
					startActivityForResult(intent, FAV_ACTION);
				} else {

					// The same dialog is handed to the callback in addCollect.
					loadingDlg.setMessage(R.string.faving);
					loadingDlg.show();
					addCollect(proId);
				}
			}
		});
		findViewById(R.id.Nav_Btn_right_2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareDialog.show();
					}
				});
	}

	protected void initViews() {
		loadingDlg = new LoadingDialog(this);
		
		xListView = (XListView) findViewById(R.id.xlistview);
		commentData = new ArrayList<CommentBean>();
		
		initAdapter();
		xListView.setAdapter(mAdapter);
		// Load-more is off, so the list reloads only through pull-to-refresh.
		xListView.setPullLoadEnable(false); 
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// state is set before the request goes out, so its callback passes 1 to
				// onComplete; the request is asynchronous, so resetting pgnum after sending it
				// still happens before the response.
				state = 1;
				loadProDetail(proId);
				pgnum = 1;
			}

			@Override
			public void onLoadMore() {
			}
		});
		
		shareContentDialog = new ShareContentDialog(this);
		shareDialog = new ShareDialog(this);
		shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {

			@Override
			public void onSinaWeiboAuthor() {
				if (proDetailData != null) {
					// The leading 0 here, versus 1 in the next handler, is the only difference
					// between the two weibo paths.
					shareContentDialog.setInfo(0, proDetailData.getLnk(),
							proDetailData.getTi(), proDetailData.getCon());
					shareContentDialog.setImg(proDetailData.getImg());
					shareContentDialog.show();
				} else {
					Toast.makeText(Pro2SecondDetailActivity.this, R.string.error_pro_not_load, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onTencentWeiboAuthor() {
				if (proDetailData != null) {
					shareContentDialog.setInfo(1, proDetailData.getLnk(),
							proDetailData.getTi(), proDetailData.getCon());
					shareContentDialog.setImg(proDetailData.getImg());
					shareContentDialog.show();
				} else {
					Toast.makeText(Pro2SecondDetailActivity.this, R.string.error_pro_not_load, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onTencentZoneAuthor() {
				if (proDetailData != null) {
					// The link is appended to the summary because startTencentLogin always sends
					// one fixed targetUrl; unlike the weibo paths, nothing is shown if the detail
					// is not loaded yet.
					String con = proDetailData.getCon() + " 链接："+proDetailData.getLnk();
					startTencentLogin(proDetailData.getTi(), con, proDetailData.getImg(), proDetailData.getItems());
				} 
			}

		});
		
		titleTxt = (TextView) findViewById(R.id.TextView_title);
		phoneTxt = (TextView) findViewById(R.id.TextView_phone);
		findViewById(R.id.Btn_call).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (proDetailData != null) {
					// Reads the phone number from the loaded detail; the call container stays
					// hidden until loadProCallback shows it.
					showIsCallDlg(proDetailData.getTele());
				}
			}
		});
		mConfirmDialog = new ConfirmDialog(this);
		mConfirmDialog.setBtns("确定", "取消");
		
		containerCall = findViewById(R.id.contanier_call);
		// Hidden until a detail load succeeds.
		containerCall.setVisibility(View.GONE);
		
		mAlertDialog = new AlertDialog(this);
		mAlertDialog.setBtns( "确定");
		mAlertDialog.setOnSubmitClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 分享到QQ空间
	 */
	private void startTencentLogin(String title, String content, String imgPath, List<ImgBean> imgs) {
	    // Image list rule: a null or empty items list falls back to the single imgPath; otherwise
	    // every item image is used and imgPath is ignored. With null items the list is [imgPath];
	    // with three items it holds their three images.
	    final Bundle bundle = new Bundle();
	    ArrayList<String> imgArr = new ArrayList<String>();
	    if (imgs == null) {
	    	imgs = new ArrayList<ImgBean>();
	    }
	    if (imgs.size() == 0) {
	    	imgArr.add(imgPath);
	    }
	    for (ImgBean i : imgs) {
	    	String path = i.getImg();
	    	
	    	imgArr.add(path);
	    }
	    
	    bundle.putInt("req_type", 1);
	    bundle.putString("title", title);
	    bundle.putString("summary", content);
	    bundle.putStringArrayList("imageUrl", imgArr);
	    bundle.putString("targetUrl", "http://share.appsite.example/");
	    
	    mTencent.shareToQzone(this, bundle, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				JSONObject obj;
				try {
					// The response is turned into a string and parsed; ret 0 means the share
					// worked and any other value shows the failure toast. A parse error is only
					// logged, with no toast.
					obj = new JSONObject(String.valueOf(response));
					int ret = obj.getInt("ret");
					if (ret == 0) {
						Toast.makeText(Pro2SecondDetailActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Pro2SecondDetailActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {
				Toast.makeText(Pro2SecondDetailActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(Pro2SecondDetailActivity.this, "取消分享！", Toast.LENGTH_SHORT).show();
			}
	    });

	}
	
	private void initDatas() {
		uid = SharedPreferencesUtil.read(this,"UID");
		// A missing extra gives 0, and then nothing loads, so the list stays empty and the call
		// bar stays hidden.
		proId = getIntent().getIntExtra(KEY_PRO_ID, 0);
		if (proId > 0) {
			loadProDetail(proId);
			
			if(!refreshInResume){
				pgnum = 0;
			}
		}
	}


	/**
	 * 加载帮帮详情
	 * @param pid
	 */
	protected void loadProDetail(int pid) {
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(pid));
		// Sends the app-wide MyApp.uid, not this activity's uid field.
		params.put("uid", MyApp.uid);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.appserver.example/api/product_helpView", params, new DefaultAsyncCallback(this){
			
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// onComplete runs on both success and failure, so the list's refresh state ends
				// whatever the outcome; on success it runs before parsing.
				Pro2SecondDetailActivity.this.onComplete(xListView, state);
				doRes(s);
			}
	
			@Override
			public void onFail(int code, String s) {
				super.onFail(code, s);
				Pro2SecondDetailActivity.this.onComplete(xListView, state);
			}
		});
	}


	/**
	 * Accepts only code 200, where data's "obj" field holds JSON text that Gson maps to the bean;
	 * any other code is ignored without a message, and malformed JSON is only logged.
	 */
	private void doRes(String s) {
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			if (code == 200) {
				JSONObject data = new JSONObject(json.getString("data"));
				String obj = data.getString("obj");
				
				proDetailData = new Gson().fromJson(obj,ProductDetailBean.class);
				if (proDetailData != null) {
					shareDialog.setContent(proDetailData.getTi());
					shareDialog.setWebUrl(proDetailData.getLnk());
					shareDialog.setTitle(proDetailData.getTi());
					shareDialog.setImg(proDetailData.getImg());
					
					// A null items list becomes an empty one so the QZone share and the image
					// viewer always get a list; a non-empty list makes the first item's image the
					// cover, so items [a, b] set img to a and the share image again.
					List<ImgBean> items = proDetailData.getItems();
					if (items == null) {
						items = new ArrayList<ImgBean>();
						proDetailData.setItems(items);
					} else if (items.size() > 0){
						proDetailData.setImg(items.get(0).getImg());
						shareDialog.setImg(proDetailData.getImg());
					}
					
					mAdapter.setProDetailData(proDetailData);
					// A collect value of 1 means favorited; any other value shows the
					// not-favorited icon.
					favBtn.setImageResource(1 == proDetailData.getCollect() ? R.drawable.collect : R.drawable.uncollect);
					loadProCallback(proDetailData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * 收藏
	 * @param pid
	 */
	private void addCollect(int pid) {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("pid", String.valueOf(pid));
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The loading dialog is passed to the callback together with the activity.
		client.get("http://api.appserver.example/api/collect_coll", params, new DefaultAsyncCallback(this, loadingDlg){

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				
				try {
					JSONObject json = new JSONObject(s);
					int code = json.getInt("code");
					if (code == 200) {
						favBtn.setImageResource(R.drawable.collect);
						Toast toast = Toast.makeText(Pro2SecondDetailActivity.this.mContext, "恭喜您，收藏成功！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// 201 also switches to the favorited icon but shows the server's msg
						// instead of the success toast.
						if (code == 201) {
							favBtn.setImageResource(R.drawable.collect);
						}
						Toast.makeText(Pro2SecondDetailActivity.this.mContext, json.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			public void onFail(int code, String s) {
				super.onFail(code, s);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a login that returned RESULT_OK retries the favorite; a cancelled login leaves the
		// page as it was.
		if (requestCode == FAV_ACTION && resultCode == RESULT_OK) {
			loadingDlg.setMessage(R.string.faving);
			loadingDlg.show();

			addCollect(proId);
		}
	}

	protected void initContentView()
	{
		setContentView(R.layout.activity_pro_second_detail);
	}
	
	protected void initAdapter()
	{
		// The cast below holds because the adapter is created right here; a subclass that
		// overrides this method supplies its own adapter.
		mAdapter = new Pro2SecondDetailAdapter(this, commentData);
		((Pro2SecondDetailAdapter)mAdapter).setOnDetailListener(new Pro2SecondDetailAdapter.OnDetailListener() {
			
			@Override
			public void onShow(int pos) {
				if (proDetailData != null) {
					Intent intent = AppIntent.getScrollImgActivity(Pro2SecondDetailActivity.this);
					intent.putExtra("KEY_IMG_POS", pos);
					// doRes turns null items into an empty list, so the viewer gets a list
					// whenever the detail is loaded.
					intent.putExtra("KEY_IMG_ITEMS", (Serializable)proDetailData.getItems());
					intent.putExtra("KEY_IMG_TITLE", proDetailData.getTi());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 显示是否拨打电话
	 * @param tel
	 */
	protected void showIsCallDlg(final String tel) {
		// The submit listener is replaced on each call, so it always dials the number passed in
		// most recently.
		mConfirmDialog.setMsg("呼叫  " + tel+"？");
		mConfirmDialog.show();
		
		mConfirmDialog.setOnSubmitClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				startActivity(AppIntent.toTel(tel));
			}
		});
	}

	/**
	 * 加载产档成功
	 * @param p
	 */
	protected void loadProCallback(ProductDetailBean p) {
		// Called from doRes once a bean has been parsed; it fills in the contact name and phone,
		// then shows the call container.
		titleTxt.setText(p.getContact());
		phoneTxt.setText(p.getTele());
		
		if (p != null) {
			titleTxt.setText(p.getContact());
			phoneTxt.setText(p.getTele());
			
			containerCall.setVisibility(View.VISIBLE);
		}
	}
}
