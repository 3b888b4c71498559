/*
 * Lets the user write or edit a post with a category, contact text, detail text and a row of
 * images, then sends it to the backend. The intent supplies the title, a category id, an action
 * flag and a post id. Action 1 loads an existing post into the form. Images picked from the album
 * or taken with the camera are decoded, uploaded one at a time, and the returned server path is
 * added to mImgData, which the grid adapter displays. Publishing joins those paths with commas and
 * sends them with subcateId; on code 200 the activity returns RESULT_OK with IS_REFRESH set.
 */
package com.ellaza.wzmd.app.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.EditSecondImgsAdapter;
import com.ellaza.wzmd.app.bean.HotDetailBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.dialog.AlertDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ImageUtil;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditHotActivity extends BaseActivity {
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_PUB_ID = "KEY_PUB_ID";
	public static final String KEY_ACTION = "KEY_ACTION";
	/**
	 * Request codes for the camera and album results; the category picker uses 0, so these must
	 * stay different from 0 and from each other.
	 */
	public static final int REQ_CAMERA = 1;
	public static final int REQ_ALBUM = 2;
	public static final String KEY_SUBCATE_ID = "KEY_SUBCATE_ID";
	public static final String KEY_ID = "KEY_ID";
	public static final String KEY_SUBCATE_NAME = "KEY_SUBCATE_NAME";
	private GridView gridView;
	private EditSecondImgsAdapter mAdapter;
	/**
	 * Server paths of the uploaded images, shared with mAdapter. The list order is both the
	 * display order and the order sent in imgUrl.
	 */
	private List<String> mImgData;
	/**
	 * subcateId is the value that publishing checks and sends; cateId is only passed on to the
	 * category picker.
	 */
	private int cateId, subcateId;
	private AlertDialog mAlertDialog;
	private TextView cateTxt, contactTxt;
	private EditText conTxt;
	private LoadingDialog mDialog;
	/**
	 * The file the camera writes its photo into. It is saved in onSaveInstanceState and restored
	 * in onCreate, so the camera result can still be read if the activity was recreated while the
	 * camera was open.
	 */
	private Uri mUri;
	private String navTitle;
	/**
	 * When pid is above 0 it is added to the publish request; action decides whether the post is
	 * loaded for editing.
	 */
	private int action, pid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			mUri = savedInstanceState.getParcelable("mUri");
		}
		setContentView(R.layout.activity_hot_publish);
		navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		action = getIntent().getIntExtra(KEY_ACTION, 0);
		pid = getIntent().getIntExtra(KEY_PUB_ID, 0);
		initNav();
		initViews();
		initDatas();
	}
	
	private void initNav() {
		findViewById(R.id.Nav_Btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.Nav_title)).setText(navTitle);
	}
	
	private void initViews() {
		mDialog = new LoadingDialog(this);
		gridView = (GridView) findViewById(R.id.gridview);
		// Column width is a quarter of the screen width minus a margin. For example, a 1080 px
		// screen with a 30 px margin gives 270 - 30 = 240 px.
		gridView.setColumnWidth(ScreenUtil.getScreenWidth(this) / 4 - ScreenUtil.getPixel(this, 10));
		mImgData = new ArrayList<String>();
		mAdapter = new EditSecondImgsAdapter(this, mImgData);
		mAdapter.setOnDelImgClickListener(new EditSecondImgsAdapter.OnDelImgClickListener() {
			public void del(int index) {
				// Takes the entry at index out of the list and rebuilds the grid so its width
				// matches the shorter list.
				String path = mImgData.get(index);
				File file = new File(path);
				file.delete();
				mImgData.remove(index);
				changeImgsContainers();
			}
		});
		gridView.setAdapter(mAdapter);
		cateTxt = (TextView) findViewById(R.id.hot_cate);
		contactTxt = (TextView) findViewById(R.id.hot_contactor);
		conTxt = (EditText) findViewById(R.id.hot_comment_con);
		findViewById(R.id.Btn_hot_cate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditHotActivity.this, Pro2HotCateActivity.class);
				intent.putExtra(KEY_ID, cateId);
				// Request code 0 is the one onActivityResult treats as the category choice.
				startActivityForResult(intent, 0);
			}
		});
		findViewById(R.id.hot_pub).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String detailStr = conTxt.getText().toString();
				String contactStr = contactTxt.getText().toString();
				// subcateId starts at 0, so publishing stays blocked until a category is picked or
				// loaded from the existing post. The contact text is never checked and may be
				// empty.
				if(subcateId < 1) {
					mAlertDialog.setMsg("请选择分类！");
					mAlertDialog.show();
					return;
				}
				if(detailStr.length() == 0) {
					mAlertDialog.setMsg("请输入详细介绍！");
					mAlertDialog.show();
					return;
				}
				publishDetail(detailStr, contactStr);
			}
		});
		// The dialog is created after the publish listener that uses it, but initViews finishes
		// before any click can arrive.
		mAlertDialog = new AlertDialog(this);
		mAlertDialog.setBtns(R.string.submit2);
		mAlertDialog.setOnSubmitClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		ImageView cameraBtn = (ImageView) findViewById(R.id.Btn_camera);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectLoadImgActions();
			}
		});
		// Makes the camera button square and the same size as one grid column, so it lines up with
		// the images.
		int wh = ScreenUtil.getScreenWidth(EditHotActivity.this) / 4 - ScreenUtil.getPixel(this, 10);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cameraBtn.getLayoutParams();
		lp.width = wh;
		lp.height = wh;
		cameraBtn.setLayoutParams(lp);
	}
	
	private void initDatas() {
		// Only action 1 loads an existing post; any other value starts with an empty form.
		if(action == 1) { //编辑 				
			loadInfo(pid);
		}
	}
	private void loadInfo(int id) {
		String address = "http://api.backend-host.example/api/product_voiceView";
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(id));
		new AsyncHttpClient().get(address, params, new DefaultAsyncCallback(this) {
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject response = new JSONObject(t);
					if(response.getInt("code") == 200) {
						// data is JSON text and is parsed again; its obj field is mapped by Gson
						// into HotDetailBean.
						JSONObject res = new JSONObject(response.getString("data"));
						String items = res.getString("obj");
						Gson gson = new Gson();
						HotDetailBean hBean = gson.fromJson(items, HotDetailBean.class);
						cateTxt.setText(hBean.getCategoryTitle());
						conTxt.setText(hBean.getContent());
						contactTxt.setText(hBean.getContact());
						// Keeping the loaded category id lets an edited post be republished
						// without choosing the category again.
						subcateId = hBean.getCategoryId();
						List<ImgBean> ibean = hBean.getItems();
						if(ibean.size() > 0) {
							for(ImgBean ibe : ibean) {
								mImgData.add(ibe.getImg());
							}
						}
						mAdapter.notifyDataSetChanged();
						// One column per image, and grid width is the image count times the column
						// width, so the images form a single row. For example, 3 images at 240 px
						// give 720 px.
						int wh = ScreenUtil.getScreenWidth(EditHotActivity.this) / 4 - ScreenUtil.getPixel(EditHotActivity.this, 10);
						ViewGroup.LayoutParams params = gridView.getLayoutParams();
						params.width = mImgData.size() * wh;
						gridView.setLayoutParams(params);
						gridView.setNumColumns(mImgData.size());
					} else {
						Toast.makeText(EditHotActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
		});
	}
	
	private void publishDetail(String detail, String contact) {
		String address = "http://api.backend-host.example/api/product_voiceRelease";
		mDialog.setMessage("发布中...");
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("content", detail);
		params.put("contactMeans", contact);
		params.put("categoryId", String.valueOf(subcateId));
		// Each path gets a leading comma, then the first character is removed. For example, a and
		// b give ",a,b", which becomes "a,b". With no images the string stays empty.
		String paths = "";
		for(String path : mImgData) {
			paths += "," + path;
		}
		if(paths.length() > 1) {
			paths = paths.substring(1);
		}
		params.put("imgUrl", paths);
		// A new post leaves pid out; only a positive pid from the intent is sent.
		if(pid > 0) {//编辑
			params.put("pid", String.valueOf(pid));
		}
		AsyncHttpClientUtil.getInstance(this).post(address, params, new DefaultAsyncCallback(this, mDialog) {
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					if(json.getInt("code") == 200) {
						// Returns the starting intent with IS_REFRESH set and closes. The server's
						// msg toast is shown whether or not the code was 200.
						Intent intent = getIntent();
						intent.putExtra("IS_REFRESH", true);
						setResult(RESULT_OK, intent);
						finish();
					}
					Toast.makeText(EditHotActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void selectLoadImgActions() {
		new android.app.AlertDialog.Builder(this).setTitle("选择方式")
			.setItems(new String[]{"相册","拍照"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 opens the album and item 1 the camera, matching the order of the
					// array.
					if(which == 0) {
						loadImgFromAlbum();
					} else {
						loadRealImgFromCamera();
					}
				}
			}).show();
	}
	private void loadImgFromAlbum() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		startActivityForResult(openAlbumIntent, REQ_ALBUM);
	}	
	private void loadImgFromCamera() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(i, REQ_CAMERA);
	}
	/**
	 * The camera saves its full-size photo to cameraImg.jpg in the app's cache directory. mUri is
	 * created only once, so every shot overwrites that same file.
	 */
	private void loadRealImgFromCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//指定文件存储路径
		File file = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "com/ellaza/wzmd/img/cache");
		if(mUri == null)
			mUri = Uri.fromFile(new File(file, "cameraImg.jpg"));
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mUri);
		startActivityForResult(cameraIntent, REQ_CAMERA);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked name is shown and the id is replaced. If the id extra is missing, the
		// previous subcateId is kept.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			String subcateName = data.getStringExtra(KEY_SUBCATE_NAME);
			cateTxt.setText(subcateName);
			subcateId = data.getIntExtra(KEY_SUBCATE_ID, subcateId);
		} else if(requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			ContentResolver cr = this.getContentResolver();
			try {
				BitmapFactory.Options op = new BitmapFactory.Options();
				// The first pass reads only the image dimensions into op and allocates no pixels.
				op.inJustDecodeBounds = true;
				InputStream in = cr.openInputStream(mUri);
				BitmapFactory.decodeStream(in, null, op);
				in.close();
				// Scales against an 800x600 bound, and downsamples only when both sides exceed it,
				// using the larger ratio. For example, 3264x2448 gives ceil(4.08)=5 for both, so
				// inSampleSize is 5. A 1000x500 photo has hRatio 1 and is decoded at full size.
				int wRatio = (int)Math.ceil(op.outWidth/800.0);
				int hRatio = (int)Math.ceil(op.outHeight/600.0);				
				if(wRatio > 1 && hRatio > 1) {
					if(wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false;
				in = cr.openInputStream(mUri);
				Bitmap pic = BitmapFactory.decodeStream(in, null, op);
				in.close();
				if(pic != null) {
					// The bitmap is turned into a stream for the upload and then recycled, so
					// uploadImg must not need the bitmap afterwards.
					InputStream is = ImageUtil.bitmapToInputStream(pic);
					uploadImg(is);
					pic.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else if(requestCode == REQ_ALBUM && resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData();
			try {
				InputStream in = resolver.openInputStream(originalUri);
				Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
				in.close();
				if(bmp != null) {
					InputStream is = ImageUtil.bitmapToInputStream(bmp);
					uploadImg(is);
					bmp.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mUri", mUri);
	}
	private void uploadImg(InputStream is) {
		mDialog.setMessage("上传中...");
		mDialog.show();
		String address = "http://api.backend-host.example//upData?action=upfile";
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		// The uploaded file is named after the current time in milliseconds.
		params.put("file", is, System.currentTimeMillis()+".jpg");
		AsyncHttpClientUtil.getInstance(this).post(address, params, new DefaultAsyncCallback(this, mDialog) {
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					if(json.getInt("code") == 200) {
						// Each successful upload appends exactly one server path and resizes the
						// grid to fit it.
						mImgData.add(json.getString("path"));
						changeImgsContainers();
					} else {
						Toast.makeText(EditHotActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Sets one column per image and makes the grid width the count times the column width; with no
	 * images the width becomes 0.
	 */
	private void changeImgsContainers() {
		gridView.setNumColumns(mImgData.size());
		mAdapter.notifyDataSetChanged();
		int wh = ScreenUtil.getScreenWidth(EditHotActivity.this) / 4 - ScreenUtil.getPixel(this, 10);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		lp.width = mImgData.size() * wh;
		gridView.setLayoutParams(lp);
	}
}
