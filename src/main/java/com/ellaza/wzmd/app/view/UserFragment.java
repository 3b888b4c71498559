/*
 * Drives the account tab: it shows the signed-in user's name, avatar and app version, and routes
 * each menu row to a screen or, for rows that need an account, to login when MyApp.uid is null.
 * onResume rebuilds the image options and then runs initNav, initViews and initDatas, so the
 * header reflects any preference changes made on other screens. Tapping the version row sends the
 * current version to the update endpoint. doRes then compares the reply and offers a download.
 * downloadApk fetches the package on a worker thread, checks its signers with hasSameSigner and
 * then opens the installer, reporting failures through handler.
 */
package com.ellaza.wzmd.app.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.circleimageview.CircleImageView;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.DownLoadManager;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.ellaza.wzmd.app.widget.KeyValueRow2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment implements OnClickListener {
	
	
	private KeyValueRow2 versionView, aboutView, feedbackView,  userView, storeView, orderView, rewardView, depositView, pubView;
	
	private CircleImageView circleImg;
	private TextView rightBtn;
	
	/**
	 * Built in onResume before initDatas runs, because the avatar load in initDatas passes it to
	 * ImageLoader.
	 */
	private DisplayImageOptions options;
	
	private TextView userTxt;
	
	/**
	 * Keeps 1.0f when getVersionCode throws; the same value is shown in the version row and sent
	 * by checkVersion.
	 */
	private float version = 1.0f;
	/**
	 * Selects the update dialog in doRes and whether the progress dialog in downloadApk can be
	 * cancelled.
	 */
	private Boolean isForce = false;
	private LoadingDialog mLoadingDlg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the root view's layout params are not resolved against the
		// container.
		return inflater.inflate(R.layout.fragment_user, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The options are rebuilt on every resume and, like the views, re-bound each time the tab
		// becomes visible.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_loading)
		.showImageOnLoading(R.drawable.icon_loading)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.showImageOnFail(R.drawable.icon_loading)
		.cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(300, true, false, false))
		.build();
		initNav();
		initViews();
		initDatas();
	}
	
	private void initNav() {
		TextView titleTxt = (TextView) getView().findViewById(R.id.Nav_title);
		titleTxt.setText(getResources().getString(R.string.user));
		rightBtn = (TextView) getView().findViewById(R.id.Nav_Btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
	}
	
	private void initViews() {
		mLoadingDlg = new LoadingDialog(getActivity());
		userView = (KeyValueRow2) getView().findViewById(R.id.View_user);
		userView.setKey(R.string.user_pri);
		userView.setImg(R.drawable.user_pri);
		userView.setOnClickListener(this);
		
		storeView = (KeyValueRow2) getView().findViewById(R.id.View_store);
		storeView.setKey(R.string.user_store);
		storeView.setImg(R.drawable.user_store);
		storeView.setOnClickListener(this);
		
		depositView = (KeyValueRow2) getView().findViewById(R.id.View_deposit);
		depositView.setKey(R.string.user_deposit);
		depositView.setImg(R.drawable.user_dep);
		depositView.setOnClickListener(this);
		
		orderView =  (KeyValueRow2) getView().findViewById(R.id.View_my_order);
		orderView.setKey(R.string.user_order);
		orderView.setImg(R.drawable.user_ord);
		orderView.setOnClickListener(this);
		
		rewardView = (KeyValueRow2) getView().findViewById(R.id.View_my_reward);
		rewardView.setKey(R.string.user_reward);
		rewardView.setImg(R.drawable.user_reward);
		rewardView.setOnClickListener(this);
		
		pubView = (KeyValueRow2) getView().findViewById(R.id.View_my_pub);
		pubView.setKey(R.string.user_pub);
		pubView.setImg(R.drawable.user_pub);
		pubView.setOnClickListener(this);
		
		aboutView = (KeyValueRow2) getView().findViewById(R.id.View_about);
		aboutView.setKey(R.string.user_about);
		aboutView.setImg(R.drawable.user_about);
		aboutView.setOnClickListener(this);
		
		feedbackView = (KeyValueRow2) getView().findViewById(R.id.View_feedback);
		feedbackView.setKey(R.string.user_feedback);
		feedbackView.setImg(R.drawable.user_feedback);
		feedbackView.setOnClickListener(this);
		
		versionView = (KeyValueRow2) getView().findViewById(R.id.View_version);
		versionView.setKey(R.string.user_version);
		versionView.setImg(R.drawable.user_ref);
		versionView.setArrow(false);
		versionView.setOnClickListener(this);
		
		
		
		//登录区
		userTxt = (TextView) getView().findViewById(R.id.TextView_username);
		circleImg = (CircleImageView) getView().findViewById(R.id.photo_user);
		// The header area follows the same rule as the user row: it opens login when no uid is
		// held, otherwise the account screen.
		getView().findViewById(R.id.View_user_container).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(MyApp.uid == null){
							Intent intent = AppIntent.getUserLoginActivity(getActivity());
							startActivity(intent);
						}else{
							Intent intent = AppIntent.getAccountActivity(getActivity());
							startActivity(intent);
						}
					}
		});
	}
	
	private void initDatas() {
		
		final String uid = MyApp.uid;
		if (uid == null) {
			userTxt.setText(R.string.user_no_login);
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			// The nickname under "UNM" wins when it is not blank; otherwise the account name under
			// "UN" is shown, which may itself be null.
			String unm = SharedPreferencesUtil.read(getActivity(), "UNM");
			String un = SharedPreferencesUtil.read(getActivity(), "UN");
			if (unm == null || unm.trim().length() == 0) {
				userTxt.setText(un);
			} else {
				userTxt.setText(unm);
			}
			String path = SharedPreferencesUtil.read(getActivity(), "IMG");
			ImageLoader.getInstance().displayImage(path, circleImg, options);
		}
		try {
			 // The int version code is widened to float, so code 3 is displayed as "v3.0" and
			 // later sent as "3.0".
			 version = MyApp.instance.getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		versionView.setValue("当前版本 v"+version);
	}
	
	private void getProfile(){
		// The uid is read from preferences under "UID", not from MyApp.uid as the rest of the
		// class does.
		String uid = SharedPreferencesUtil.read(getActivity(), "UID");
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		AsyncHttpClient ahc = new AsyncHttpClient();
		ahc.get(getActivity(),  "http://api.app.example/api/user_getData", params, 
				new DefaultAsyncCallback(getActivity(), mLoadingDlg){
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						try {
							JSONObject json = new JSONObject(s);
							int code = json.getInt("code");
							// Only a reply with code 200 that carries "unm" changes anything; the
							// nickname is stored before the label is refreshed, using the same
							// blank-name fallback as initDatas.
							if(code == 200){
								JSONObject data = json.getJSONObject("data");
								if(data.has("unm")){
									String unm = data.getString("unm");
									SharedPreferencesUtil.write(getActivity(), "UNM", unm);
									
									String un = SharedPreferencesUtil.read(getActivity(), "UN");
									if (unm == null || unm.trim().length() == 0) {
										userTxt.setText(un);
									} else {
										userTxt.setText(unm);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
			 }
		});
	}
		
	@Override
	public void onClick(View v) {
		// Every row except about and version checks MyApp.uid first and opens login instead of the
		// target screen when no user is signed in.
		switch (v.getId()) {
		case R.id.View_user:
			if(MyApp.uid == null){
				Intent intent = AppIntent.getUserLoginActivity(getActivity());
				startActivity(intent);
			}else{
				Intent intent = AppIntent.getAccountActivity(getActivity());
				startActivity(intent);
			}
			break;
		case R.id.View_store:
			if(MyApp.uid == null){
				Intent intent = AppIntent.getUserLoginActivity(getActivity());
				startActivity(intent);
			}else{
				Intent intent = AppIntent.getMyFavActivity(getActivity());
				startActivity(intent);
			}
			break;
		case R.id.View_deposit:
			if(MyApp.uid == null){
				Intent intent = AppIntent.getUserLoginActivity(getActivity());
				startActivity(intent);
			}else{
				Intent intent = AppIntent.getMyChargeActivity(getActivity());
				startActivity(intent);
			}
			break;
		case R.id.View_my_order:
			if(MyApp.uid == null){
				Intent intent = AppIntent.getUserLoginActivity(getActivity());
				startActivity(intent);
			}else{
				Intent intent = AppIntent.getMyOrderActivity(getActivity());
				startActivity(intent);
			}
			break;
		case R.id.View_my_reward:
			if(MyApp.uid == null){
				Intent intent = AppIntent.getUserLoginActivity(getActivity());
				startActivity(intent);
			}else{
				Intent intent = AppIntent.getMyRewardActivity(getActivity());
				startActivity(intent);
			}
			break;
		case R.id.View_my_pub:
			if(MyApp.uid == null){
				Intent intent = AppIntent.getUserLoginActivity(getActivity());
				startActivity(intent);
			}else{
				Intent intent = AppIntent.getMyPubActivity(getActivity());
				startActivity(intent);
			}
			break;
		case R.id.View_about:
			// Switch cases share one block scope, so the intent declared here is the one assigned
			// again in the feedback case below.
			Intent intent = AppIntent.getContactActivity(getActivity());
			startActivity(intent);
			break;
		case R.id.View_feedback:
			if(MyApp.uid == null){
				intent = AppIntent.getUserLoginActivity(getActivity());
				startActivity(intent);
			}else{
				intent = AppIntent.getFeedBackActivity(getActivity());
				startActivity(intent);
			}
			break;
		case R.id.View_version:
			// The loading dialog is shown here, and checkVersion hands the same instance to its
			// callback.
			mLoadingDlg.setMessage("检查更新...");
			mLoadingDlg.show();
			checkVersion(version);
			break;
		default:
			break;
		}
	}
	
	private void logout() {
		
	}
	
	private void checkVersion(final float version){
		RequestParams params = new RequestParams();
		// The request sends type "2" and the version as text, so 1.0f becomes "1.0".
		params.put("type", String.valueOf(2));
		params.put("version", String.valueOf(version));
		AsyncHttpClient ahc = new AsyncHttpClient();
		ahc.get(getActivity(), "http://api.app.example/api/baseData_update", params, new DefaultAsyncCallback(getActivity(), mLoadingDlg){
			
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				doRes(s, version);
			}
		});
	}
	
	/**
	 * A non-200 reply shows the server's "msg" as a toast, and malformed JSON is only logged.
	 */
	private void doRes(String s, float version){
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			if(code == 200){
				// Defaulting to the local version means a reply without "version" never triggers a
				// prompt.
				double newVer = version;
				JSONObject data = json.getJSONObject("data");
				JSONObject res = data.getJSONObject("obj");
				if(res.has("version")){
					newVer = res.getDouble("version");
				}
				String link = null;
				if(res.has("lnk")){
					link = res.getString("lnk");
				}
				// The server value is narrowed to float before comparing, so 1.1 from the server
				// matches a local 1.1f. Any difference prompts, whether the server number is
				// higher or lower.
				if((float) newVer != version){
					if(isForce){
						popUpdateAppWindow2(link);
					}else{
						popUpdateAppWindow(link);
					}
				}
			}else{
				Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The cancel button has no listener and only closes the dialog.
	 */
	private void popUpdateAppWindow(final String lnk) {
		new AlertDialog.Builder(getActivity()).setTitle("提醒")
				.setMessage("检查到新版本!")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						downloadApk(lnk);
					}
				}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * With no negative button and cancelable set to false, the only way out of this dialog is the
	 * update button.
	 */
	private void popUpdateAppWindow2(final String lnk) {
		new AlertDialog.Builder(getActivity()).setTitle("提醒")
				.setMessage("检查到新版本!")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						downloadApk(lnk);
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * The dialog is shown on the calling thread, and the download, check and install run on a new
	 * thread.
	 */
	private void downloadApk(final String lnk){
		final ProgressDialog pd;        //进度条对话框
		pd = new ProgressDialog(getActivity());
		if (isForce) {
			pd.setCancelable(false);
		}
	    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    pd.setMessage("正在下载更新");
	    pd.show();
	    // The application context is captured so the failure toast does not depend on the activity
	    // still being attached when the thread finishes.
	    final Context appContext = getActivity().getApplicationContext();
	    new Thread(){
	        @Override
	        public void run() {
	            try {
	                // The progress dialog is passed to the download helper along with the link.
	                File file = DownLoadManager.getFileFromServer(lnk, pd);
	                // A mismatch is thrown so it takes the same path as a failed download: a
	                // failure toast and a dismissed dialog.
	                if (!hasSameSigner(appContext, file)) {
	                	throw new IllegalStateException("Package signature does not match installed app");
	                }
	                // The installer opens three seconds after the file passes the signer check.
	                sleep(3000);
	                installApk(file);
	                pd.dismiss(); //结束掉进度条对话框
	            } 
	            catch (Exception e) {
	            	// The worker thread cannot show a toast itself, so a message with what -1 and
	            	// the context is posted to handler.
	            	Message msg = new Message();
	            	msg.what = -1;
	            	msg.obj = appContext;
					handler.sendMessage(msg);
					pd.dismiss();
	            	e.printStackTrace();
	            }
	        }}.start();    
	}
	
	/**
	 * Returns false for a null file, an unreadable archive, an archive without signatures, a
	 * different package name, or an installed package that cannot be found. The result is true
	 * only when the archive's signer set equals the installed app's.
	 */
	public static boolean hasSameSigner(Context context, File apk) {
		if (apk == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Comparing HashSets ignores order and duplicates, so signers [A, B] and [B, A] match,
			// while [A] and [A, B] do not.
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * The installer is opened through a file Uri with the APK MIME type; in this class it is
	 * called from the download thread.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        startActivity(intent);
	}
	
	 /**
	  * A Handler built with no arguments runs handleMessage on the looper of the thread that
	  * creates the fragment. It turns what -1 into the download-failure toast and ignores every
	  * other code.
	  */
	 Handler handler = new Handler(){
	    public void handleMessage(android.os.Message msg) {
	    	super.handleMessage(msg);
	    	switch (msg.what) {
	    	case -1:
	    		Toast.makeText((Context) msg.obj, "抱歉，下载新版本失败", Toast.LENGTH_SHORT).show();
	    		break;
	    	default:
				break;
			}
	    }
	 };
	
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
