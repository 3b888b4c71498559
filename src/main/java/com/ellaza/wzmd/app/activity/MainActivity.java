/*
 * Shows one of four bottom-tab fragments at a time and keeps the selected tab button in step with
 * the fragment on screen. Each tab's fragment is built by reflection from
 * AppConfig.MAIN_TAB_FRAGMENTS the first time it is chosen, then cached and swapped by hiding the
 * old one and adding or showing the new one. mContent and mPrevious survive recreation through the
 * saved-state bundle. The launch intent can pick a starting tab, forward to a detail screen chosen
 * by type, or start a version check. When the server reports a different version, the user is
 * offered a download that runs on a worker thread, checks the package signer, then opens the
 * system installer.
 */
package com.ellaza.wzmd.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.constants.AppConfig;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.DateTimeUtil;
import com.ellaza.wzmd.app.util.DownLoadManager;
import com.ellaza.wzmd.app.view.HomeFragment;
import com.ellaza.wzmd.app.view.UserFragment;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity {

	private Fragment mContent;
	/**
	 * Cache indexed by tab position; an entry stays null until that tab is first shown, and is
	 * reused afterwards.
	 */
	private Fragment[] mFragments = new Fragment[4];

	// btns...
	private View[] btns;
	/**
	 * preBtnIndex is the highlighted button and mPrevious is the fragment shown; every successful
	 * switch sets both to the same index.
	 */
	private int preBtnIndex = 0;
	private int mPrevious = 0;
	
	public static final String KEY_NEED_UPDATE = "KEY_NEED_UPDATE";
	public static final String KEY_TOGGLE_TO = "KEY_TOGGLE_TO";

	// go detail...
	public static final String KEY_ACTION = "KEY_ACTION";
	public static final int ACTION_DETAIL = 1;
	public static final String KEY_TYPE = "KEY_TYPE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		btns = new View[4];
		initViews();

		// On recreation the restored fragment goes back into its cache slot, so the next switch
		// hides that instance instead of building a second one.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
			btns[preBtnIndex].setSelected(false);
			preBtnIndex = mPrevious = savedInstanceState.getInt("mPrevious");
			btns[preBtnIndex].setSelected(true);
			mFragments[mPrevious] = mContent;
		}

		// With no saved state, tab 0 starts as the home fragment.
		if (mContent == null) {
			mContent = mFragments[0] = new HomeFragment();
		}

		// replace installs the first fragment; after that, switchContent only hides, adds or
		// shows.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.contanierMain, mContent).commit();

		initDatas();

		// Any value other than 0 must be a valid button index (0 to 3). The default of 0 skips
		// this block because tab 0 is already showing.
		int keyTo = getIntent().getIntExtra(KEY_TOGGLE_TO, 0);
		if (keyTo != 0) {
			btns[preBtnIndex].setSelected(false);
			btns[keyTo].setSelected(true);
			try {
				if (mFragments[keyTo] == null) {
					mFragments[keyTo] = (Fragment) AppConfig.MAIN_TAB_FRAGMENTS[keyTo]
							.newInstance();
				}

				switchContent(mFragments[mPrevious], mFragments[keyTo]);
				mPrevious = keyTo;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			preBtnIndex = keyTo;
		}

		// deal intent...
		int action = getIntent().getIntExtra(KEY_ACTION, 0);
		// The same intent is sent on with its class changed, so all its extras carry over, and
		// KEY_PRO_ID is copied into KEY_CATE_ID. A type with no entry in proDetailMap is ignored.
		if (action != 0) {
			Intent intent = getIntent();
			int type = intent.getIntExtra(KEY_TYPE, 0);
			Class<?> clazz = MyApp.proDetailMap.get(type);
			if (clazz != null) {
				intent.setClass(this, clazz);
				intent.putExtra("KEY_CATE_ID", intent.getIntExtra("KEY_PRO_ID", 0));
				intent.putExtra("KEY_NAV_TITLE", getResources()
						.getString(R.string.title_shop_detail));
				startActivity(intent);
			}
		}

	}

	private void initViews() {
		btns[0] = findViewById(R.id.Btn_tab_question);
		btns[1] = findViewById(R.id.Btn_tab_message);
		btns[2] = findViewById(R.id.Btn_tab_found);
		btns[3] = findViewById(R.id.Btn_tab_user);

		// At this point preBtnIndex is still 0, because restoring from saved state happens after
		// initViews.
		btns[preBtnIndex].setSelected(true);
		for (int i = 0; i < btns.length; i++) {
			final int index = i;
			btns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab that is already selected does nothing.
					if (index != preBtnIndex) {
						btns[preBtnIndex].setSelected(false);
						btns[index].setSelected(true);
						try {
							if (mFragments[index] == null) {
								mFragments[index] = (Fragment) AppConfig.MAIN_TAB_FRAGMENTS[index]
										.newInstance();
							}
							switchContent(mFragments[mPrevious],
									mFragments[index]);
							mPrevious = index;
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}

						preBtnIndex = index;
					}
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		outState.putInt("mPrevious", mPrevious);
	}

	/**
	 * Does nothing when the target is already current. A fragment is added the first time it is
	 * shown and only shown later, and hidden fragments stay alive, so each tab keeps its state.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.contanierMain, to).commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}

	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Two back presses within 2000 ms exit. For example, a press at 0 ms shows the toast,
			// a press at 1500 ms exits, but a second press at 2500 ms only shows the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	// 停止刷新XListView
	public void onComplete(XListView listview, int code) {
		if (code == 1) {// 下拉刷新后
			listview.stopRefresh();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else if (code == 0) {// 缓存数据加载到列表中
			listview.updateBack();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else {
			listview.stopLoadMore();
		}
	}

	// datas...
	private void initDatas() {
		// The check runs only when the launcher passes KEY_NEED_UPDATE as true. If reading the
		// version code throws, the check is sent with version 0.
		boolean isUpdate = getIntent().getBooleanExtra(KEY_NEED_UPDATE, false);
		if (isUpdate) {
			float version = 0;
			try {
				version = MyApp.instance.getVersionCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			checkVersion(version);
		}
	}

	// update...
	private void checkVersion(final float version) {
		// Sends type 2 and the current version as strings.
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(2));
		params.put("version", String.valueOf(version));

		AsyncHttpClient http = new AsyncHttpClient();
		http.get("http://api.app-server.example/api/baseData_update", params,
				new DefaultAsyncCallback(MainActivity.this) {

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						doRes(s, version);
					}
				});
	}

	/**
	 * Needs code 200 and a data.obj object. A missing "version" keeps newVer equal to the current
	 * one, so no prompt appears. Any difference, higher or lower, opens the dialog; the value is
	 * cast to float to match how version was sent.
	 */
	private void doRes(String s, final float version) {
		try {
			JSONObject json = new JSONObject(s);
			if (json.getInt("code") == 200) {

				double newVer = version;
				JSONObject res = json.getJSONObject("data").getJSONObject(
						"obj");
				if (res.has("version")) {
					newVer = res.getDouble("version");
				}

				// link stays null when the response has no "lnk" field.
				String link = null;
				if (res.has("lnk")) {
					link = res.getString("lnk");
				}

				if ((float) newVer != version) {
					popUpdateAppWindow(link);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void popUpdateAppWindow(final String lnk) {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle("提醒")
				.setMessage("检查到新版本!")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								downloadApk(lnk);
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * The download blocks, so it runs on a new thread, and the progress dialog is handed to
	 * DownLoadManager. Installation goes ahead only when hasSameSigner accepts the file; otherwise
	 * the thrown exception goes to the failure path.
	 */
	private void downloadApk(final String lnk) {
		final ProgressDialog pd = new ProgressDialog(MainActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(
							lnk, pd);
					if (!UserFragment.hasSameSigner(MainActivity.this, file)) {
						throw new IllegalStateException("Package signature does not match installed app");
					}
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					// Failures are posted to the handler so that the toast is shown on the main
					// thread, where the handler was created along with the activity.
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Handles only what == -1, the download-failure notice; other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(MainActivity.this, "抱歉，下载新版本失败", Toast.LENGTH_SHORT)
						.show();
				break;

			}
		}
	};

	/**
	 * Opens the file URI with the package-archive MIME type so that the system package installer
	 * handles it.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
