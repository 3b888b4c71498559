/*
 * Shows one hot item's detail and its paged comment list in a single XListView, and lets the user
 * like it, comment on it, delete a comment and share it. The detail request and the first comment
 * page run in parallel, and each callback bumps the shared counter `count`; only the second
 * arrival pushes `hdBean` and `cData` into the adapter and ends the pull-to-refresh. Load-more
 * fetches only the next comment page and starts `count` at 1, so its single reply completes the
 * cycle. A successful post in the comment screen sets `refreshInResume`, so the next `onResume`
 * reloads everything.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.HotCommentAdapter;
import com.ellaza.wzmd.app.adapter.HotDetailAdapter;
import com.ellaza.wzmd.app.adapter.HotDetailImageAdapter;
import com.ellaza.wzmd.app.bean.HotCommentBean;
import com.ellaza.wzmd.app.bean.HotDetailBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.circleimageview.CircleImageView;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.dialog.ShareContentDialog;
import com.ellaza.wzmd.app.dialog.ShareDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotDetailActivity extends BaseActivity {

	protected Tencent mTencent;
	private DisplayImageOptions options;
	/**
	 * `count` gates list updates: it is set to 0 before a full refresh and to 1 before load-more,
	 * so either way the update fires once it reaches 2.
	 */
	private int cateId, count;
	private HotDetailBean hdBean;
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	public static final String KEY_SCCESS_COMMENT = "KEY_SCCESS_COMMENT";
	/**
	 * Set by `onActivityResult`; once true it stays true until a later result clears it, so every
	 * resume after that reloads detail and comments.
	 */
	private Boolean refreshInResume = false;
	protected ShareDialog shareDialog;
	protected ShareContentDialog shareContentDialog;
	private ConfirmDialog confirmDialog;
	protected LoadingDialog loadingDlg;

	private ImageView backBtn, shareBtn;
	private TextView titleHot;
	private String navTitle;

	protected AsyncHttpClient mHttpClient;

	private XListView xlistview;
	private HotDetailAdapter hdAdapter;
	private HotCommentAdapter hAdapter;
	private HotDetailImageAdapter mAdapter;

	private List<HotCommentBean> cData;
	private List<ImgBean> mData;
	/**
	 * `pgnm` is the last comment page successfully loaded; `state` is 0 for the first load, 1 for
	 * a refresh and 2 for load-more; `beDelComment` holds the comment id awaiting delete
	 * confirmation.
	 */
	private int pgnm, state, beDelComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_detail);
		// Images fade in over 300 ms, decode as RGB_565 to halve memory per pixel, and are cached
		// in memory and on disk; the loading drawable also stands in for empty or failed URIs.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_loading)
				.showImageOnLoading(R.drawable.icon_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.showImageOnFail(R.drawable.icon_loading).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
		navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
		// initNav must come before any tap on the share button, whose handler reads `shareDialog`,
		// and initViews must run before initDatas, which uses `cData`, `hdAdapter` and
		// `xlistview`.
		initNav();
		initViews();
		initDatas();
	}

	private LinearLayout llayout;
	private TextView contentTxt, praiseTxt, commentTxt, dateTxt, nickyTxt,
			contactTxt;
	private GridView gridview;
	private CircleImageView photoImg;

	private void initNav() {
		backBtn = (ImageView) findViewById(R.id.Nav_Btn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleHot = (TextView) findViewById(R.id.Nav_title);
		titleHot.setText(R.string.bottom_hot);

		shareBtn = (ImageView) findViewById(R.id.Nav_Btn_right);
		shareBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.share_icon));
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.show();
			}
		});
	}

	private void initViews() {
		loadingDlg = new LoadingDialog(this);
		shareContentDialog = new ShareContentDialog(this);
		shareDialog = new ShareDialog(this);
		shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
			@Override
			public void onSinaWeiboAuthor() {
				// The two Weibo handlers differ only in the first argument to `setInfo`; both use
				// the first attached image, or an empty string when there is none, and refuse with
				// a toast until the detail has loaded.
				if (hdBean != null) {
					shareContentDialog.setInfo(0,
							hdBean.getLink(), "", hdBean.getContent());
					List<ImgBean> ablist = hdBean.getItems();
					if (ablist != null && ablist.size() > 0) {
						shareContentDialog.setImg(ablist.get(0).getImg());
					} else {
						shareContentDialog.setImg("");
					}
					shareContentDialog.show();
				} else {
					Toast.makeText(HotDetailActivity.this,
							R.string.error_pro_not_load, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onTencentWeiboAuthor() {
				if (hdBean != null) {
					shareContentDialog.setInfo(
							1, hdBean.getLink(),
							"", hdBean.getContent());
					List<ImgBean> ablist = hdBean.getItems();
					if (ablist != null && ablist.size() > 0) {
						shareContentDialog.setImg(ablist.get(0).getImg());
					} else {
						shareContentDialog.setImg("");
					}
					shareContentDialog.show();
				} else {
					Toast.makeText(HotDetailActivity.this,
							R.string.error_pro_not_load, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onTencentZoneAuthor() {
				if (hdBean != null) {
					String con = hdBean.getContent() + " 链接："
							+ hdBean.getLink();
					// Passes an empty fallback image path, which startTencentLogin uses only when
					// the item has no images.
					startTencentLogin("儿白", con, "", hdBean.getItems());
				}
			}
		});

		cData = new ArrayList<HotCommentBean>();
		// `hdBean` is still null here; the adapter gets the real bean later through `updateData`.
		hdAdapter = new HotDetailAdapter(this, hdBean);
		hdAdapter.setOnHotDetailListener(new HotDetailAdapter.OnHotDetailListener() {
			@Override
			public void onPraise() {
				// A null `MyApp.uid` means nobody is logged in, so the login screen opens instead
				// of sending the like.
				if (MyApp.uid == null) {
					Intent intent = AppIntent
							.getUserLoginActivity(HotDetailActivity.this);
					startActivity(intent);
				} else {
					clickForPraise();
				}
			}

			@Override
			public void onImageClick(int which) {
				if (hdBean != null) {
					Intent intent = AppIntent
							.getScrollImgActivity(HotDetailActivity.this);
					intent.putExtra("KEY_IMG_POS", which);
					intent.putExtra("KEY_IMG_ITEMS",
							(Serializable) hdBean.getItems());
					intent.putExtra("KEY_IMG_TITLE", "");
					startActivity(intent);
				}
			}

			@Override
			public void onHotComment() {
				if (MyApp.uid == null) {
					Intent intent = AppIntent
							.getUserLoginActivity(HotDetailActivity.this);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(HotDetailActivity.this,
							HotCommentActivity.class);
					intent.putExtra(KEY_CATE_ID, cateId);
					intent.putExtra(KEY_NAV_TITLE, "评论");
					// Request code 0 is the one `onActivityResult` checks to decide whether to
					// reload on resume.
					startActivityForResult(intent, 0);
				}
			}

			@Override
			public void onDelComment(int comment) {
				// Stored in a field because the confirm dialog and its listener are built only
				// once; the listener reads the field, so it always deletes the comment chosen most
				// recently.
				beDelComment = comment;
				if (confirmDialog == null) {
					confirmDialog = new ConfirmDialog(HotDetailActivity.this);
					confirmDialog.setMsg("确定删除此评论？");
					confirmDialog.setBtns(R.string.submit, R.string.cancel);
					confirmDialog
							.setOnSubmitClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									delComment(beDelComment);
									confirmDialog.dismiss();
								}
							});
				}
				confirmDialog.show();
			}
		});

		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Full refresh: two requests will each increment `count` from 0, and page
				// numbering restarts at 0.
				count = 0;
				pgnm = 0;
				state = 1;
				loadDetail();
				loadComment(pgnm);
			}

			@Override
			public void onLoadMore() {
				// Only one request runs here, so starting at 1 lets its single callback reach 2.
				// With `pgnm` at 0 this asks for page 1.
				count = 1;
				state = 2;
				loadComment(pgnm + 1);
			}

		});
		xlistview.setAdapter(hdAdapter);
	}

	private void initDatas() {
		cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		mHttpClient = new AsyncHttpClient();
		pgnm = 0;
		state = 0;
		cData.clear();
		hdAdapter.notifyDataSetChanged();
		// Shows the refresh header before the first requests go out; `count` and `state` are still
		// at their default 0 here.
		xlistview.firstRefresh();

		if (!refreshInResume) {
			loadDetail();
			loadComment(pgnm);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshInResume) {
			count = 0;
			pgnm = 0;
			state = 1;
			loadDetail();
			loadComment(0);
		}
	}

	/**
	 * Every reply ends by incrementing `count` and, at 2 or more, hands `hdBean` and `cData` to
	 * the adapter and stops the list animation. The `finally` block makes this happen even when
	 * the JSON fails to parse.
	 */
	private void loadComment(int page) {
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(cateId));
		params.put("pageIndex", String.valueOf(page));
		mHttpClient.get("http://api.app.example/api/product_voiceCommentList", params,
				new DefaultAsyncCallback(HotDetailActivity.this) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject response = new JSONObject(t);
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(response
										.getString("data"));
								int tnum = res.getInt("totalNum");
								if (res.has("items")) {
									String items = res.getString("items");
									Type typeOfT = new TypeToken<List<HotCommentBean>>() {
									}.getType();
									List<HotCommentBean> pros = new Gson()
											.fromJson(items, typeOfT);
									// A refresh replaces the list; load-more appends and advances
									// `pgnm` only after the page has arrived, so a failed
									// load-more retries the same page.
									if (state != 2) {// 刷新
										cData.clear();
									} else {
										pgnm += 1;
									}
									cData.addAll(pros);
								} else {
									if (state != 2) {// 刷新
										cData.clear();
									} else {
										pgnm += 1;
									}
								}
								// Load-more stays enabled while the server total exceeds the rows
								// held, e.g. a total of 25 with 20 rows keeps it on, while 20 of
								// 20 turns it off.
								if (tnum > cData.size()) {
									xlistview.setPullLoadEnable(true);
								} else {
									xlistview.setPullLoadEnable(false);
								}
							} else {
								Toast.makeText(HotDetailActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						} finally {
							// the list is refreshed once both detail and comments have arrived
							count++;
							if (count >= 2) {
								hdAdapter.updateData(hdBean, cData);
								HotDetailActivity.this.onComplete(xlistview, state);
							}
						}
					}

					@Override
					public void onFail(int errno, String error) {
						super.onFail(errno, error);
						count++;
						if (count >= 2) {
							hdAdapter.updateData(hdBean, cData);
							HotDetailActivity.this.onComplete(xlistview, state);
						}
					}
				});
	}

	/**
	 * Besides loading the bean, this fills the share dialog with the content, link and first
	 * image, so sharing reflects the most recently loaded detail.
	 */
	private void loadDetail() {
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(cateId));
		mHttpClient.get("http://api.app.example/api/product_voiceView", params,
				new DefaultAsyncCallback(HotDetailActivity.this) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject response = new JSONObject(t);
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(response
										.getString("data"));
								String items = res.getString("obj");
								hdBean = new Gson().fromJson(items,
										HotDetailBean.class);
								if (hdBean != null) {
									List<ImgBean> ablist = hdBean.getItems();
									if (ablist != null && ablist.size() > 0) {
										shareDialog.setImg(ablist.get(0)
												.getImg());
									} else {
										shareDialog.setImg("");
									}
									shareDialog.setContent(hdBean.getContent());
									shareDialog.setWebUrl(hdBean.getLink());
									shareDialog.setTitle("儿白");
								}
							} else {
								Toast.makeText(HotDetailActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						} finally {
							count++;
							if (count >= 2) {
								hdAdapter.updateData(hdBean, cData);
								HotDetailActivity.this.onComplete(xlistview, state);
							}
						}
					}

					@Override
					public void onFail(int errno, String error) {
						super.onFail(errno, error);
						count++;
						if (count >= 2) {
							hdAdapter.updateData(hdBean, cData);
							HotDetailActivity.this.onComplete(xlistview, state);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// Only an extra of exactly 1 turns reload-on-resume on; any other value, or a missing
			// extra, turns it off.
			refreshInResume = data.getIntExtra(KEY_SCCESS_COMMENT, 0) == 1;
		}
	}

	/**
	 * The server's message is shown whatever the code; the displayed like count changes only on
	 * code 200 when the response has an `obj` entry.
	 */
	private void clickForPraise() {
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(cateId));
		params.put("uid", MyApp.uid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.app.example/api/product_voicePointPraise", params,
				new DefaultAsyncCallback(HotDetailActivity.this) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject response = new JSONObject(t);
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(response
										.getString("data"));
								if (res.has("obj")) {
									JSONObject ob = res.getJSONObject("obj");
									hdAdapter.updatePraiseNum(ob
											.getString("praiseNum"));
								}
							}
							Toast.makeText(HotDetailActivity.this,
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
						}
					}
				});
	}

	/**
	 * Builds the image list for the Qzone share: every attached image URL, or just `imgPath` when
	 * the list is null or empty. For two images the list holds those two URLs and `imgPath` is
	 * ignored.
	 */
	private void startTencentLogin(String title, String content,
			String imgPath, List<ImgBean> imgs) {
		ArrayList<String> imgArr = new ArrayList<String>();
		if (imgs == null || imgs.size() == 0) {
			imgArr.add(imgPath);
		}
		if (imgs != null) {
			for (ImgBean i : imgs) {
				String path = i.getImg();
				imgArr.add(path);
			}
		}

		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", content);
		bundle.putStringArrayList("imageUrl", imgArr);
		bundle.putString("targetUrl", "http://share.app.example/");
		mTencent.shareToQzone(this, bundle, new IUiListener() {
			@Override
			public void onComplete(Object obj) {
				try {
					// The callback object is read as JSON, and only a `ret` of 0 counts as a
					// successful share.
					int ret = new JSONObject(String.valueOf(obj)).getInt("ret");
					if (ret == 0) {
						Toast.makeText(HotDetailActivity.this, "分享成功！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(HotDetailActivity.this, "授权失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {
				Toast.makeText(HotDetailActivity.this, "授权失败！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(HotDetailActivity.this, "取消分享！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The loading dialog is passed to the callback along with the activity; on code 200 the
	 * adapter drops the comment matching `beDelComment`, which equals `commentId` here because the
	 * confirm button passes that field in.
	 */
	private void delComment(int commentId) {
		loadingDlg.setMessage("正在提交删除...");
		loadingDlg.show();

		RequestParams params = new RequestParams();
		params.put("userAppraiseId", String.valueOf(commentId));
		params.put("reviewerId", MyApp.uid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.app.example/api/product_delAppraise", params,
				new DefaultAsyncCallback(HotDetailActivity.this, loadingDlg) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject response = new JSONObject(t);
							if (response.getInt("code") == 200) {
								hdAdapter.updateCommentList(beDelComment);
							}
							Toast.makeText(HotDetailActivity.this,
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {

						}
					}
				});
	}

}
