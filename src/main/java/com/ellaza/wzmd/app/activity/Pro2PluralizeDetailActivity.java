/*
 * Shows the details of one product, chosen by the "KEY_PRO_ID" extra, with a contact bar, a
 * favourite button and sharing to Weibo or QQ zone. onCreate sets up the nav buttons, the list and
 * dialogs, then initDatas starts loadProDetail. doRes parses the reply into proDetailData, which
 * the share, call and favourite handlers read; before it arrives they show a toast or do nothing.
 * Favouriting needs a stored UID: without one, login is launched with FAV_ACTION and
 * onActivityResult retries. setRefreshInResume, initAdapter and loadProCallback are protected
 * hooks a subclass can override.
 */
package com.ellaza.wzmd.app.activity;

import android.app.Activity;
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
import com.ellaza.wzmd.app.adapter.Pro2PluralizeDetailAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Pro2PluralizeDetailActivity extends BaseActivity {
	public static final String KEY_PRO_ID = "KEY_PRO_ID";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	protected XListView xListView;
	protected List<CommentBean> commentData;
	protected ProDetailBaseAdapter mAdapter;
	
	protected int state;//列表刷新--1：下拉刷新
	protected int pgnum;//列表页码
	protected boolean refreshInResume = false;
	protected int proId;
	protected String uid;
	
	protected ProductDetailBean proDetailData;
	protected LoadingDialog loadingDlg;
	protected ImageView favBtn;
	
	protected ShareDialog shareDialog;
	protected ShareContentDialog shareContentDialog;
	protected Tencent mTencent;
	
	private AlertDialog mAlertDialog;
	private TextView contactTxt,phoneTxt;
	private ConfirmDialog mConfirmDialog;
	
	
	private View containerCall,containerEdit;

	protected Context mContext;
	/**
	 * Request code for the login screen started from the favourite button; onActivityResult
	 * matches on it to retry the favourite.
	 */
	private int FAV_ACTION = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_pluralize_detail);
		setRefreshInResume();
		mContext = this;
		// Kept for startTencentLogin, which shares to QQ zone through this instance.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		initNavView();
		initViews();
		initDatas();
	}
	
	/**
	 * With false, initDatas resets pgnum to 0 after the first load; an override returning another
	 * value skips that reset.
	 */
	protected void setRefreshInResume(){
		refreshInResume = false;
	}
	
	protected void initNavView(){
		String navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		initNav(navTitle, R.drawable.fav_icon, R.drawable.share_icon);
		favBtn = (ImageView) findViewById(R.id.Nav_Btn_right_1);
		favBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read on every click so that a login made after the screen opened is honoured;
				// null means not logged in.
				String uid = SharedPreferencesUtil.read(Pro2PluralizeDetailActivity.this, "UID");
				if(uid == null){
					Intent intent = AppIntent.getUserLoginActivity(Pro2PluralizeDetailActivity.this);
					intent.putExtra(UserLoginActivity.KEY_ACTION, 3);
					startActivityForResult(intent, FAV_ACTION);
				}else{
					loadingDlg.setMessage(R.string.faving);
					loadingDlg.show();
					addCollect(proId);
				}
				
			}
		});
		findViewById(R.id.Nav_Btn_right_2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.show();
			}
		});
		
	}
	
	/**
	 * Must assign mAdapter before initViews attaches it to the list; commentData is already
	 * created when this runs.
	 */
	protected void initAdapter(){
		mAdapter = new Pro2PluralizeDetailAdapter(this,commentData);
	}
	
	protected void initViews(){
		loadingDlg = new LoadingDialog(this);
		xListView = (XListView) findViewById(R.id.xlistview);
		commentData = new ArrayList<CommentBean>();
		initAdapter();
		xListView.setAdapter(mAdapter);
		// Only pull-to-refresh is used, which is why onLoadMore is empty.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// state 1 marks a pull refresh, passed to onComplete when loadProDetail's request
				// ends.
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
				// Each share option needs proDetailData from doRes; until it loads, the Weibo
				// options show an error toast and the QQ zone option does nothing.
				if(proDetailData != null){
					shareContentDialog.setInfo(0, proDetailData.getLnk(), proDetailData.getTi(), proDetailData.getCon());
					shareContentDialog.setImg(proDetailData.getImg());
					shareContentDialog.show();
				}else{
					Toast.makeText(Pro2PluralizeDetailActivity.this, R.string.error_pro_not_load, Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onTencentWeiboAuthor() {
				if(proDetailData != null){
					shareContentDialog.setInfo(1, proDetailData.getLnk(), proDetailData.getTi(), proDetailData.getCon());
					shareContentDialog.setImg(proDetailData.getImg());
					shareContentDialog.show();
				}else{
					Toast.makeText(Pro2PluralizeDetailActivity.this, R.string.error_pro_not_load, Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onTencentZoneAuthor() {
				if(proDetailData != null){
					// The link is appended to the summary text so it appears in the QQ zone post.
					String con = proDetailData.getCon() + " 链接：" + proDetailData.getLnk();
					startTencentLogin(proDetailData.getTi(), con, proDetailData.getImg(),proDetailData.getItems());
				}
			}
		});
		
		contactTxt = (TextView) findViewById(R.id.TextView_title);
		phoneTxt = (TextView) findViewById(R.id.TextView_phone);
		
		findViewById(R.id.Btn_call).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(proDetailData != null){
					showIsCallDlg(proDetailData.getTele());
				}
				
			}
		});
		mConfirmDialog = new ConfirmDialog(this);
		mConfirmDialog.setBtns("确定", "取消");
		
		containerCall = findViewById(R.id.contanier_call);
		containerCall.setVisibility(View.GONE);
		
		mAlertDialog = new AlertDialog(this);
		mAlertDialog.setBtns("确定");
		mAlertDialog.setOnSubmitClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Builds the image list from the item images, falling back to the single cover image when
	 * there are none: items null gives [imgPath], two items give their two image URLs.
	 */
	private void startTencentLogin(String title,String content,String imgPath,List<ImgBean> imgs){
		if(imgs == null){
			imgs = new ArrayList<ImgBean>();
		}
		ArrayList<String> imgArr = new ArrayList<String>();
		if(imgs.size() == 0){
			imgArr.add(imgPath);
		}
		for(ImgBean i: imgs){
			String path = i.getImg();
			imgArr.add(path);
		}
		//把所有得到的图片地址转换成ArrayList类型放到请求参数中
		
		final Bundle bundle = new Bundle();
		// The bundle keys are the ones read by Tencent.shareToQzone.
		bundle.putInt("req_type", 1);
		//分享的标题
		bundle.putString("title", title);
		//分享的消息摘要
		bundle.putString("summary", content);
		//图片列表
		bundle.putStringArrayList("imageUrl", imgArr);
		bundle.putString("targetUrl", "http://www.jobs.example/");
		mTencent.shareToQzone(this, bundle, new IUiListener(){

			@Override
			public void onComplete(Object obj) {
				try {
					// The reply is parsed as JSON; ret 0 shows the success toast, any other value
					// the failure toast.
					JSONObject json = new JSONObject(String.valueOf(obj));
					int ret = json.getInt("ret");
					if(ret == 0){
						Toast.makeText(Pro2PluralizeDetailActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();;
					}else{
						Toast.makeText(Pro2PluralizeDetailActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {
				Toast.makeText(Pro2PluralizeDetailActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(Pro2PluralizeDetailActivity.this, "取消分享！", Toast.LENGTH_SHORT).show();;
			}
			
		});
	}
	
	private void initDatas(){
		uid = SharedPreferencesUtil.read(this, "UID");
		// Defaults to 0 when the extra is missing, and then nothing is requested.
		proId = getIntent().getIntExtra(KEY_PRO_ID, 0);
		if(proId > 0){
			loadProDetail(proId);
			if(!refreshInResume){
				pgnum = 0;
			}
		}
	}
	
	protected void loadProDetail(int id){
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(id));
		params.put("uid", MyApp.uid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.jobs.example/api/product_partWorkView", params, new DefaultAsyncCallback(this){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// onComplete runs on both success and failure, so the list's refresh state is
				// ended either way.
				Pro2PluralizeDetailActivity.this.onComplete(xListView, state);
				doRes(s);
			}

			@Override
			public void onFail(int code, String s) {
				super.onFail(code, s);
				Pro2PluralizeDetailActivity.this.onComplete(xListView, state);
			}
		});
	}
	
	private void doRes(String s){
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			if(code == 200){
				// The "data" field is itself JSON text, parsed a second time to take "obj".
				String data = new JSONObject(json.getString("data")).getString("obj");
				proDetailData = new Gson().fromJson(data, ProductDetailBean.class);
				
				if(proDetailData != null){
					shareDialog.setContent(proDetailData.getTi());
					shareDialog.setWebUrl(proDetailData.getLnk());
					shareDialog.setTitle(proDetailData.getTi());
					shareDialog.setImg(proDetailData.getImg());
					List<ImgBean> items;
					items = proDetailData.getItems();
					// When items exist, the first item's image replaces the cover image, so the
					// share dialog and the QQ zone fallback both use it.
					if(items == null){
						items = new ArrayList<ImgBean>();
					}else{
						if(items.size() > 0){
							proDetailData.setImg(items.get(0).getImg());
							shareDialog.setImg(proDetailData.getImg());
						}
					}
					mAdapter.setProDetailData(proDetailData);
					// A collect value of 1 shows the filled icon; any other value shows the empty
					// one.
					favBtn.setImageResource(1 == proDetailData.getCollect()?R.drawable.collect:R.drawable.uncollect);
					// Lets the contact bar, hidden in initViews, be filled and shown once details
					// arrive.
					loadProCallback(proDetailData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The submit listener is set again on each call so it always dials the number passed most
	 * recently.
	 */
	protected void showIsCallDlg(final String tel){
		mConfirmDialog.setMsg("呼叫  "+tel+"？");
		mConfirmDialog.show();
		mConfirmDialog.setOnSubmitClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				startActivity(AppIntent.toTel(tel));
			}
		});
	}
	
	protected void loadProCallback(ProductDetailBean p){
		contactTxt.setText(p.getContact());
		phoneTxt.setText(p.getTele());
		if(p != null){
			contactTxt.setText(p.getContact());
			phoneTxt.setText(p.getTele());
			containerCall.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Passes loadingDlg, shown by the caller, to the callback along with the activity.
	 */
	private void addCollect(int id){
		
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("pid",String.valueOf(id));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.jobs.example/api/collect_coll", params, new DefaultAsyncCallback(this,this.loadingDlg){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				doCollectRes(s);
			}

			@Override
			public void onFail(int code, String s) {
				super.onFail(code, s);
			}
		});
	}
	
	private void doCollectRes(String s){
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			
			if(code == 200){
				favBtn.setImageResource(R.drawable.collect);
	        	Toast toast=Toast.makeText(mContext, "恭喜您，收藏成功！",Toast.LENGTH_LONG);
	        	toast.setGravity(Gravity.CENTER, 0, 0);
	        	toast.show();
			}else{
				// Code 201 also switches the icon to collected; every non-200 code shows the
				// server's "msg" text.
				if(code == 201)favBtn.setImageResource(R.drawable.collect);
				Toast.makeText(this, json.getString("msg"),Toast.LENGTH_SHORT).show();
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login retries the favourite; cancelling leaves the item uncollected.
		if(requestCode == FAV_ACTION){
	    	if(resultCode == Activity.RESULT_OK){
	    		loadingDlg.setMessage(R.string.faving);
				loadingDlg.show();
				addCollect(proId);
	    	}
	    }
	}
}
