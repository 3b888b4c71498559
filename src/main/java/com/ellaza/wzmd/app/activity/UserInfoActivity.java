/*
 * Shows and edits the signed-in user's nickname and avatar. On start it fetches the profile,
 * copies the nickname and avatar path into SharedPreferences, then fills the views from those
 * preferences. A new avatar comes from the camera (written to a file Uri kept in mUri) or from the
 * gallery, is decoded, then uploaded; the returned path goes into imageUrl and is displayed.
 * Submitting sends the nickname together with the current imageUrl, so a new picture is only
 * included if its upload finished before submit.
 */
package com.ellaza.wzmd.app.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.circleimageview.CircleImageView;
import com.ellaza.wzmd.app.dialog.AlertDialog;
import com.ellaza.wzmd.app.dialog.ImageSelectedDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ImageUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	/**
	 * The two request codes tell the camera and gallery results apart in onActivityResult.
	 */
	public static final int REQ_CAMERA = 1;
	public static final int REQ_ALBUM = 2;

	private EditText nickyTxt;
	private ImageView editBtn;
	private TextView alterBtn;

	private AsyncHttpClient mHttpClient;
	private LoadingDialog mLoadingDlg;
	private AlertDialog mAlertDialog;

	private CircleImageView imgView;
	/**
	 * Holds the latest avatar URL, set by loadUserInfo or by a successful upload; it stays null if
	 * neither has set it.
	 */
	private String imageUrl;
	private Context mContext;

	private String nicky;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		mContext = this;
		// mUri is restored because the activity may be recreated while the camera app is open.
		// Without it, the camera result would arrive with no file to read.
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getParcelable("mUri");
		}
		// These options are shared by every avatar display. icon_loading stands in while loading,
		// for an empty Uri and on failure. RGB_565 uses two bytes per pixel instead of four. The
		// 300 ms fade runs only for images loaded from the network, not from disk or memory.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_loading).showImageOnLoading(R.drawable.icon_loading)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).showImageOnFail(R.drawable.icon_loading).cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(300, true, false, false)).build();
		// options must already exist here, because initDatas leads to loadLocalData, which
		// displays the avatar with them.
		initNav(getResources().getString(R.string.user_pri), 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		mHttpClient = new AsyncHttpClient();

		mAlertDialog = new AlertDialog(this);
		mAlertDialog.setBtns("确定");
		mAlertDialog.setOnSubmitClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

		nickyTxt = (EditText) findViewById(R.id.user_nicky);
		// The nickname stays read-only until the edit icon enables it.
		nickyTxt.setEnabled(false);
		editBtn = (ImageView) findViewById(R.id.Btn_input_nicky);
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nickyTxt.setEnabled(true);
			}
		});
		alterBtn = (TextView) findViewById(R.id.alter_submit);
		alterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The only check is that the nickname is not empty, so a nickname of spaces is
				// still submitted.
				nicky = nickyTxt.getText().toString();
				if (nicky.length() == 0) {
					mAlertDialog.setMsg("请输入昵称！");
					mAlertDialog.show();
				} else {
					alterUserInfo();
				}

			}
		});

		imgView = (CircleImageView) findViewById(R.id.photo_user);
		findViewById(R.id.Btn_check_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog's index 0 opens the camera with a file output; any other
						// index opens the gallery.
						ImageSelectedDialog dialog = new ImageSelectedDialog(
								mContext,
								new ImageSelectedDialog.OnCustomDialogListener() {
									@Override
									public void back(int which) {
										if(which==0){
											loadRealImgFromCamera();
										}else{
											loadImgFromAlbum();
										}
									}
								});
						dialog.show();
					}
				});
	}

	/**
	 * 从图库选中图片
	 */
	private void loadImgFromAlbum() {

		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		startActivityForResult(openAlbumIntent, REQ_ALBUM);

	}

	/**
	 * 不获取真实图片,只显示缩略图
	 */
	private void loadImgFromCamera() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(i, REQ_CAMERA);
	}

	/**
	 * 相机获取图片,未返回缩略图
	 */
	private Uri mUri;

	/**
	 * EXTRA_OUTPUT asks the camera to write the full-size photo to a file in the app's cache
	 * directory. mUri is created once and then reused, so each new photo replaces cameraImg.jpg.
	 */
	private void loadRealImgFromCamera() {
		Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"com/ellaza/wzmd/img/cache");
		if (mUri == null) {
			mUri = Uri.fromFile(new File(file, "cameraImg.jpg"));
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		startActivityForResult(cameraIntent, REQ_CAMERA);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This pairs with the restore in onCreate.
		outState.putParcelable("mUri", mUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera photos are decoded in two passes. The first pass, with inJustDecodeBounds, only
		// fills outWidth and outHeight. Each side is divided by 800 and 600 and rounded up. For
		// 3264x2448, both ratios come out as 5 and the larger is used; for 1000x500 they are 2 and
		// 1, so 2 is used. When neither ratio is above 1, inSampleSize stays at its default and
		// the full size is decoded.
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			ContentResolver cr = getContentResolver();
			try {
				// 只实现图片大小的控制
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				InputStream in = cr.openInputStream(mUri);
				// With inJustDecodeBounds set, no pixels are allocated and the returned bitmap is
				// null.
				Bitmap pic = BitmapFactory.decodeStream(in, null, op);
				in.close();
				int wRatio = (int) Math.ceil(op.outWidth / 800f);
				int hRatio = (int) Math.ceil(op.outHeight / 600f);

				if (wRatio > 1 || hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false;
				in = cr.openInputStream(mUri);
				pic = BitmapFactory.decodeStream(in, null, op);
				in.close();
				InputStream bitmapToInputStream = ImageUtil
						.bitmapToInputStream(pic);// 将bitmap对象转换为二进制流
				uploadImg(bitmapToInputStream);
				pic.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQ_ALBUM && resultCode == RESULT_OK) {
			// Gallery pictures are decoded at full size with no sampling, so a large picture
			// depends on the out-of-memory catch below.
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData();
			try {
				InputStream in = resolver.openInputStream(originalUri);
				Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
				in.close();
				InputStream bitmapToInputStream = ImageUtil
						.bitmapToInputStream(bmp);// 将bitmap对象转换为二进制流
				uploadImg(bitmapToInputStream);
				bmp.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a multipart form with the user id and a file part named after the current time in
	 * milliseconds plus ".jpg". It goes through AsyncHttpClientUtil rather than mHttpClient. The
	 * loading dialog is shown first and handed to the callback.
	 */
	private void uploadImg(InputStream is) {
		mLoadingDlg.setMessage("上传中...");
		mLoadingDlg.show();

		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("file", is, System.currentTimeMillis()
				+ ".jpg");
		AsyncHttpClientUtil.getInstance(mContext).post("http://api.app.example//upData?action=upfile",
				params, new DefaultAsyncCallback(mContext, mLoadingDlg) {

					/** code 200 path imgurl **/
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						JSONObject json;
						try {
							json = new JSONObject(t);
							int code = json.getInt("code");
							if(code==200){
								// imageUrl changes only in memory here. The "IMG" preference keeps
								// the old path until alterUserInfo succeeds.
								imageUrl = json.getString("path");
								ImageLoader.getInstance()
								.displayImage(imageUrl, imgView, options);
							}else{
								Toast.makeText(UserInfoActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(int code, String s) {
						super.onFail(code, s);
						System.out.println("code:"+code);
					}
				});
	}
	
	private void initDatas() {
		loadUserInfo();
	}

	private DisplayImageOptions options;

	/**
	 * 加载本地数据
	 */
	private void loadLocalData() {
		// "UN" is the login name written by the login screen. The avatar is only loaded when the
		// stored path is non-blank.
		TextView phoneTxt = (TextView) findViewById(R.id.user_phone);
		phoneTxt.setText(SharedPreferencesUtil.read(mContext, "UN"));
		nickyTxt.setText(SharedPreferencesUtil.read(mContext, "UNM"));
		String path = SharedPreferencesUtil.read(mContext, "IMG");
		if(path!=null && path.trim().length()!=0){
			ImageLoader.getInstance().displayImage(path, imgView,options);
		}
	}

	/**
	 * Fetches the profile with a GET request. On code 200, any "userName" or "img" present under
	 * data.obj is copied into the preferences, and then the views are filled. A missing key leaves
	 * the earlier stored value in place. Any other code shows "msg", and the views stay unfilled.
	 */
	private void loadUserInfo() {
		RequestParams params = new RequestParams();
		params.add("uid", MyApp.uid);
		mHttpClient.get("http://api.app.example/api/user_getData", params,
				new DefaultAsyncCallback(mContext) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						JSONObject json;
						try {
							json = new JSONObject(s);
							int code = json.getInt("code");
							if(code==200){
								JSONObject data = json.getJSONObject("data");
								if(data.has("obj")){
									JSONObject ob = data.getJSONObject("obj");
									if(ob.has("userName")){
										String unm = ob.getString("userName");
										SharedPreferencesUtil.write(mContext, "UNM", unm);
									}
									if(ob.has("img")){
										// Setting imageUrl here means a nickname-only submit
										// resends the current avatar.
										imageUrl = ob.getString("img");
										SharedPreferencesUtil.write(mContext, "IMG", imageUrl);
									}
								}
								loadLocalData();
								
							}else{
								Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_LONG).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}
	
	/**
	 * Sends the user id, nickname and imageUrl as GET parameters. On code 200 the same values are
	 * written to the preferences, so loadLocalData shows them the next time. "msg" is shown for
	 * any code.
	 */
	private void alterUserInfo(){
		RequestParams params = new RequestParams();
		
		params.add("uid", MyApp.uid);
		params.add("userName", nicky);
		params.add("img", imageUrl);
		
		mHttpClient.get("http://api.app.example/api/user_modifyData", params,
				new DefaultAsyncCallback(mContext) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						JSONObject json;
						try {
							json = new JSONObject(s);
							int code = json.getInt("code");
							if(code==200){
								SharedPreferencesUtil.write(mContext, "UNM", nicky);
								SharedPreferencesUtil.write(mContext, "IMG", imageUrl);
								
							}

							Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
}
