/*
 * Collects a star score and a written review for one ordered product and sends them to the
 * product_appraise endpoint. onCreate reads the product id, order id, title and image path from
 * the launching intent and builds the image options. initViews then sizes the product image, shows
 * the title and picture, and wires the submit button, which checks the input before calling
 * addComment. On a 200 code, addComment returns the launching intent with ORDER_STATE set to 5 as
 * RESULT_OK, which MyOrderDetailActivity reads in onActivityResult.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.ellaza.wzmd.app.widget.TouchGradeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  提交评论页面
 * 
 */
public class MyOrderCommentActivity extends BaseActivity {
	
	/**
	 * Intent extra keys that the caller fills in; MyOrderDetailActivity sets all four when it
	 * starts this screen.
	 */
	public final static String KEY_PRO_TI = "KEY_PRO_TI";
	public final static String KEY_PRO_ID =  "KEY_PRO_ID";
	public final static String KEY_ORDER_ID =  "KEY_ORDER_ID";
	public final static String KEY_PRO_PATH =  "KEY_PRO_PATH";
	
	private DisplayImageOptions options;
	
	private LoadingDialog mLoadingDlg;
	/**
	 * Both ids default to 0 when the extra is absent, and that 0 is still sent to the server.
	 */
	private int proId, ordId;
	private String proTi;
	private String imgPath;
	private String proCon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_product);
		
		proId = getIntent().getIntExtra(KEY_PRO_ID, 0);
		ordId = getIntent().getIntExtra(KEY_ORDER_ID, 0);
		proTi = getIntent().getStringExtra(KEY_PRO_TI);
		imgPath = getIntent().getStringExtra(KEY_PRO_PATH);
		
		// The loading icon stands in for empty, in-progress and failed image loads; bitmaps are
		// cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4) and
		// faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_loading)
				.showImageOnLoading(R.drawable.icon_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.icon_loading)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true,false, false)).build();
		
		initNav("我要评价", 0, 0);
		initViews();
	}
	
	private void initViews() {
		mLoadingDlg = new LoadingDialog(MyOrderCommentActivity.this);
		mLoadingDlg.setMessage("评论中...");
		
		ImageView img = (ImageView) findViewById(R.id.comment_product_img);
		// Integer division by 5 happens before the multiply by 2, so the result truncates early;
		// for example a 1080 px screen where getPixel returns 90 gives (990/5)*2 = 396 wide and
		// 396*4/5 = 316 high.
		int w = (ScreenUtil.getScreenWidth(this) - ScreenUtil.getPixel(this, (10*3))) / 5 * 2;
		int h= w*4/5;
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(w,h);
		img.setLayoutParams(lp);
		TextView titleTxt = (TextView) findViewById(R.id.comment_product_ti);
		final EditText conEt = (EditText) findViewById(R.id.comment_product_txt);
		final TouchGradeView touchGradeView = (TouchGradeView) this.findViewById(R.id.comment_item_score);
		
		findViewById(R.id.Btn_comment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no UID is stored, the click passes both checks but then does nothing, with no
				// message and no request.
				String uid = SharedPreferencesUtil.read(MyOrderCommentActivity.this, "UID") ;
				String con = conEt.getText().toString();
				float star = touchGradeView.getScore();
				
				// Checks run in order, score first and then text; the text is trimmed, so
				// whitespace-only input counts as empty.
				if(star<=0){
					Toast.makeText(MyOrderCommentActivity.this, "抱歉，请给出评价分数！", Toast.LENGTH_SHORT).show();
				}else if(con.trim().length()==0){
					Toast.makeText(MyOrderCommentActivity.this, "抱歉，请填写宝贵意见！", Toast.LENGTH_SHORT).show();
				}else if(uid != null){
					// The same dialog is handed to the callback in addComment.
					mLoadingDlg.show();
					addComment(uid, proId, star, con);
				}
			}
		});
		
		titleTxt.setText(proTi);
		ImageLoader.getInstance().displayImage(imgPath, img, options);
		
	}

	/**
	 * The proId parameter shadows the field, while ordId is read from the field; the score is sent
	 * as its float text, so 4 becomes "4.0".
	 */
	private void addComment(String uid, int proId, float score, String con) {
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(proId));  
		params.put("uid",uid);  
		params.put("oid", String.valueOf(ordId));  
		params.put("appraiseScore", String.valueOf(score));  
		params.put("appraiseContent", con);  
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.shop.example/api/product_appraise", params, new DefaultAsyncCallback(MyOrderCommentActivity.this, mLoadingDlg) {
			@Override
			public void onSuccess(String t) {

				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					int code = json.getInt("code");
					
					// The server's msg is shown whatever the code is, so on a non-200 reply the
					// user sees it and the screen stays open.
					Toast.makeText(MyOrderCommentActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					if (code == 200) {
						
						// The launching intent is reused as the result, so the caller gets its own
						// extras back plus ORDER_STATE.
						Intent intent = MyOrderCommentActivity.this.getIntent();
						// 5: 已评论
						intent.putExtra(MyOrderDetailActivity.ORDER_STATE, 5);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks code or msg, is only logged and the
					// screen stays open.
					e.printStackTrace();
				}
			}
		});
	
	}
	
	
}
