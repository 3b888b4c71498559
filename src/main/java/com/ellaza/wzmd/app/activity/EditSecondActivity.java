/*
 * Lets a user create a second-hand product listing or, when the action extra is 1, edit one. The
 * form has text fields, a category picked on another screen, and a grid of uploaded photos that
 * grows sideways. Photos come from the album or the camera; each is decoded into a bitmap and
 * uploaded at once, and the server path it returns is kept in mImgData, after which the grid is
 * resized. On publish, the fields are checked in a fixed order and then posted together with the
 * comma-joined photo paths. In edit mode the form is first filled from the listing's detail on the
 * server.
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
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.bean.ProductDetailBean;
import com.ellaza.wzmd.app.dialog.AlertDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ImageUtil;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSecondActivity extends BaseActivity {
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	public static final String KEY_SUBCATE_ID = "KEY_SUBCATE_ID";
	public static final String KEY_SUBCATE_NAME = "KEY_SUBCATE_NAME";
	public static final String KEY_ACTION = "KEY_ACTION";
	public static final String KEY_ID = "KEY_ID";

	private LoadingDialog mDialog; // 加载中

	private GridView gridView;
	/**
	 * Server paths of the uploaded photos in display order. The adapter reads this same list, so
	 * every change must be followed by notifyDataSetChanged, and pubInfo joins it into imgUrl.
	 */
	private List<String> mImgData;
	private EditSecondImgsAdapter mAdapter;

	private EditText titleEt, priceEt, contactorEt, phoneEt, addressEt, conEt;
	private TextView cateTxt;
	/**
	 * Sent as pid when loading in edit mode, and on publish only when it is positive.
	 */
	private int cateId;
	/**
	 * Set by the category picker or by the loaded detail; publishing is refused while it is below
	 * 1.
	 */
	private int subcateId;
	private int id;
	/**
	 * 1 means edit an existing listing; any other value, including the default 0, means a new one.
	 */
	private int action;
	private AlertDialog mAlertDialog;

	public static final int REQ_CAMERA = 0x01;
	public static final int REQ_ALBUM = 0x02;
	private Bitmap cameraBitmap;
	/**
	 * File the camera writes to. It is saved in onSaveInstanceState and restored in onCreate, so
	 * the camera result can still be read if the activity is recreated while the camera app is
	 * open.
	 */
	private Uri mUri;

	private ProductDetailBean proDetailData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getParcelable("mUri");
		}
		setContentView(R.layout.activity_edit_second);
		String navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		action = getIntent().getIntExtra(KEY_ACTION, 0);
		initNav(navTitle, 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		mDialog = new LoadingDialog(this);
		gridView = (GridView) findViewById(R.id.gridview);
		// Each cell is a quarter of the screen width minus getPixel(10). With a 1080-pixel screen
		// and 30 for that offset, this gives 270 - 30 = 240. The camera button and the grid width
		// use the same value.
		gridView.setColumnWidth((ScreenUtil.getScreenWidth(this) / 4) - ScreenUtil.getPixel(this, 10));
		mImgData = new ArrayList<String>();
		mAdapter = new EditSecondImgsAdapter(this, mImgData);
		mAdapter.setOnDelImgClickListener(new EditSecondImgsAdapter.OnDelImgClickListener() {
			@Override
			public void del(int index) {
				// Removes the entry at the clicked position and shrinks the grid to the new count.
				String path = mImgData.get(index);
				File file = new File(path);
				file.delete();
				mImgData.remove(index);
				changeImgsContainers();
			}
		});
		gridView.setAdapter(mAdapter);

		titleEt = (EditText) findViewById(R.id.EditText_title);
		priceEt = (EditText) findViewById(R.id.EditText_price);
		contactorEt = (EditText) findViewById(R.id.EditText_contactor);
		phoneEt = (EditText) findViewById(R.id.EditText_phone);
		addressEt = (EditText) findViewById(R.id.EditText_Address);
		conEt = (EditText) findViewById(R.id.EditText_con);
		cateTxt = (TextView) findViewById(R.id.TextView_cate);

		findViewById(R.id.Btn_pub).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = titleEt.getText().toString();
				String price = priceEt.getText().toString();
				String contactor = contactorEt.getText().toString();
				String phone = phoneEt.getText().toString();
				String cont = conEt.getText().toString();
				String address = addressEt.getText().toString();

				// Checks run in this order and only the first missing item is reported, through
				// the shared alert dialog; a missing photo is reported with a toast instead.
				if (title.length() == 0) {
					mAlertDialog.setMsg("请输入标题！");
					mAlertDialog.show();
				} else if (price.length() == 0) {
					mAlertDialog.setMsg("请输入价格！");
					mAlertDialog.show();
				} else if (address.length() == 0) {
					mAlertDialog.setMsg("请输入所在地！");
					mAlertDialog.show();
				} else if (subcateId < 1) {
					mAlertDialog.setMsg("请选择分类！");
					mAlertDialog.show();
				} else if (contactor.length() == 0) {
					mAlertDialog.setMsg("请填写联系人！");
					mAlertDialog.show();
				} else if (phone.length() == 0) {
					mAlertDialog.setMsg("请填写联系电话！");
					mAlertDialog.show();
				} else if (cont.length() == 0) {
					mAlertDialog.setMsg("请填写商品信息！");
					mAlertDialog.show();
				} else if (mImgData.size() <= 0) {
					Toast.makeText(EditSecondActivity.this, "请添加照片！", Toast.LENGTH_SHORT).show();
				} else {
					pubInfo(title, contactor, phone, address, price, cont);
				}
			};
		});

		findViewById(R.id.Btn_row_cate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reuses this activity's own intent, so its extras go along to the category
				// screen, with KEY_CATE_ID overwritten by id. Request code 0 is matched in
				// onActivityResult.
				Intent intent = getIntent();
				intent.setClass(EditSecondActivity.this, Pro2SecondCateActivity.class);
				intent.putExtra(KEY_CATE_ID, id);
				startActivityForResult(intent, 0);
			};
		});
		final ImageView cameraBtn = (ImageView) findViewById(R.id.Btn_camera);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLoadImgActions();
			}
		});
		int wh = (ScreenUtil.getScreenWidth(this) / 4) - ScreenUtil.getPixel(this, 10);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cameraBtn.getLayoutParams();
		lp.width = wh;
		lp.height = wh;
		cameraBtn.setLayoutParams(lp);

		// The publish checks show their messages in this dialog, which has a single confirm button
		// that only closes it.
		mAlertDialog = new AlertDialog(this);
		mAlertDialog.setBtns(R.string.submit2);
		mAlertDialog.setOnSubmitClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

	}

	private void initDatas() {
		// id comes from KEY_ID and is later sent as typeId. cateId keeps its current value, 0 at
		// first, when the extra is absent.
		id = getIntent().getIntExtra(KEY_ID, 0);
		cateId = getIntent().getIntExtra(KEY_CATE_ID, cateId);
		if (action == 1) {
			loadInfo(cateId);
		} else {
			// A new listing starts with the phone field filled from the value stored under UN.
			String phone = SharedPreferencesUtil.read(this, "UN");
			phoneEt.setText(phone);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the category picker, which returns the subcategory name and id; the id
		// keeps its previous value if the result lacks it.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String subcateName = data.getStringExtra(KEY_SUBCATE_NAME);
			cateTxt.setText(subcateName);
			subcateId = data.getIntExtra(KEY_SUBCATE_ID, subcateId);
		} else if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			ContentResolver cr = this.getContentResolver();
			try {
				// Decodes in two passes: the first reads only the image size, and the second
				// decodes with a sample size that shrinks the picture toward 800 by 600.
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				InputStream in = cr.openInputStream(mUri);
				BitmapFactory.decodeStream(in, null, op);
				in.close();
				// For example, a 3264 by 2448 photo gives ceil(4.08) = 5 for both ratios, so
				// inSampleSize is 5. A 1000 by 500 photo gives 2 and 1, and because both ratios
				// must exceed 1, it is decoded unscaled.
				int wRatio = (int) Math.ceil(op.outWidth / (float) 800);
				int hRatio = (int) Math.ceil(op.outHeight / (float) 600);
				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false;
				in = cr.openInputStream(mUri);
				Bitmap pic = BitmapFactory.decodeStream(in, null, op);
				in.close();
				// Only a decoded bitmap is uploaded; IO and memory errors are logged and add
				// nothing to the grid.
				if (pic != null) {
					InputStream is = ImageUtil.bitmapToInputStream(pic);
					uploadImg(is);
					pic.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		} else if (requestCode == REQ_ALBUM && resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData();
			try {
				InputStream in = resolver.openInputStream(originalUri);
				// Album pictures are decoded at full size, without the sampling used for camera
				// shots.
				Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
				in.close();
				if (bmp != null) {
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

	private void changeImgsContainers() {
		// The column count equals the image count and the width is that count times the cell size,
		// so the images stay in one row; 3 images at 240 pixels give a 720-pixel grid.
		gridView.setNumColumns(mImgData.size());
		mAdapter.notifyDataSetChanged();
		int wh = (ScreenUtil.getScreenWidth(this) / 4) - ScreenUtil.getPixel(this, 10);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		lp.width = mImgData.size() * wh;
		gridView.setLayoutParams(lp);
	}

	/**
	 * Fetches the listing given by the argument, which initDatas passes as cateId. On code 200 it
	 * fills every field from data.obj, including the subcategory, so that publishing passes its
	 * category check.
	 */
	private void loadInfo(int id) {
		mDialog.setMessage("加载中...");
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("pid", String.valueOf(id));
		AsyncHttpClientUtil.getInstance(this).get("http://api.shop-portal.example/api/product_helpView", params,
				new DefaultAsyncCallback(this, mDialog) {
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t);
							if (json.getInt("code") == 200) {
								// The data field holds a JSON string that contains obj, so it is
								// parsed twice before Gson maps obj onto the bean.
								String data = new JSONObject(json.getString("data")).getString("obj");
								proDetailData = new Gson().fromJson(data, ProductDetailBean.class);

								titleEt.setText(proDetailData.getTi());
								priceEt.setText(proDetailData.getCost());
								contactorEt.setText(proDetailData.getContact());
								phoneEt.setText(proDetailData.getTele());
								addressEt.setText(proDetailData.getAddress());
								conEt.setText(proDetailData.getCon());
								cateTxt.setText(proDetailData.getCategoryTitle());
								subcateId = proDetailData.getCategoryId();

								List<ImgBean> ibean = proDetailData.getItems();
								if (ibean.size() > 0) {
									for (ImgBean ibe : ibean) {
										mImgData.add(ibe.getImg());
									}
								}
								mAdapter.notifyDataSetChanged();
								// Repeats the sizing done in changeImgsContainers for the loaded
								// images.
								int wh = (ScreenUtil.getScreenWidth(EditSecondActivity.this) / 4)
										- ScreenUtil.getPixel(EditSecondActivity.this, 10);
								ViewGroup.LayoutParams params = gridView.getLayoutParams();
								params.width = mImgData.size() * wh;
								gridView.setLayoutParams(params);
								gridView.setNumColumns(mImgData.size());
							} else {
								Toast.makeText(EditSecondActivity.this, json.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * Posts all fields in one request. typeId is the KEY_ID extra, and pid is added only when
	 * cateId is positive.
	 */
	private void pubInfo(String title, String contactor, String phone, String address, String price, String cont) {
		mDialog.setMessage("发布中...");
		mDialog.show();

		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("typeId", String.valueOf(id));
		params.put("categoryId", String.valueOf(subcateId));
		params.put("title", title);
		params.put("name", contactor);
		params.put("telePhone", phone);
		params.put("address", address);
		params.put("cost", price);
		params.put("content", cont);
		String paths = "";
		// Puts a comma before every path and then drops the first character, so [a, b] becomes
		// ",a,b" and then "a,b".
		for (String path : mImgData) {
			paths += "," + path;
		}

		if (paths.length() > 1) {
			paths = paths.substring(1);
		}
		params.put("imgUrl", paths);

		if (cateId > 0) {
			params.put("pid", String.valueOf(cateId));
		}
		AsyncHttpClientUtil.getInstance(this).post("http://api.shop-portal.example/api/product_helpRelease", params,
				new DefaultAsyncCallback(this, mDialog) {
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t);
							// The activity closes only on code 200, but the server message is
							// shown either way.
							if (json.getInt("code") == 200) {
								finish();
							}
							Toast.makeText(EditSecondActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * Sends the image as a multipart file named after the current time in milliseconds. On code
	 * 200 the returned path is appended and the grid grows by one cell.
	 */
	private void uploadImg(InputStream is) {
		mDialog.setMessage("上传中...");
		mDialog.show();

		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("file", is, System.currentTimeMillis() + ".jpg");

		AsyncHttpClientUtil.getInstance(this).post("http://api.shop-portal.example//upData?action=upfile", params,
				new DefaultAsyncCallback(this, mDialog) {
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t);
							if (json.getInt("code") == 200) {
								mImgData.add(json.getString("path"));
								changeImgsContainers();
							} else {
								Toast.makeText(EditSecondActivity.this, json.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	private void selectLoadImgActions() {
		new android.app.AlertDialog.Builder(this).setTitle("选择方式")
				.setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the album entry; any other index opens the camera.
						if (which == 0) {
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
		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(i, REQ_CAMERA);
	}

	private void loadRealImgFromCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture target is created only once and then reused, so each new photo overwrites
		// the same cameraImg.jpg.
		File file = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "com/ellaza/wzmd/img/cache");
		if (mUri == null) {
			mUri = Uri.fromFile(new File(file, "cameraImg.jpg"));
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		startActivityForResult(cameraIntent, REQ_CAMERA);
	}
}
