/*
 * Lets the user write a comment and post it for the id passed in by the caller. The nav title and
 * id come from the intent extras keyed by the two constants. An empty comment opens an alert;
 * otherwise a loading dialog shows and the text is sent with the uid. On code 200 the screen
 * returns RESULT_OK with KEY_SCCESS_COMMENT set to 1; on any other code the server's msg is shown
 * as a toast.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.dialog.AlertDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 *
 */
public class HotCommentActivity extends BaseActivity {
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	private TextView titleComment;
	private EditText commentTxt;
	private TextView publishBtn;
	private AlertDialog mAlertDialog;
	private LoadingDialog mDialog;
	
	private String navTitle;
	private int cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_comment);
		navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		// A caller that omits KEY_CATE_ID gets id 0, which is still sent as pid.
		cid = getIntent().getIntExtra(KEY_CATE_ID, 0);
		// The extras are read before initNav because initNav sets the title from navTitle.
		initNav();
		initViews();
	}
	
	private void initNav() {
		findViewById(R.id.Nav_Btn_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		titleComment = (TextView) findViewById(R.id.Nav_title);
		titleComment.setText(navTitle);
	}

	private void initViews() {
		mDialog = new LoadingDialog(this);
		commentTxt = (EditText) findViewById(R.id.Hot_comment);
		publishBtn = (TextView) findViewById(R.id.Hot_pub);
		publishBtn.setOnClickListener(new View.OnClickListener() {	//发布评论
			@Override
			public void onClick(View v) {
				String comm = commentTxt.getText().toString();
				// Only a zero-length text is rejected; whitespace alone is posted.
				if(comm.length() == 0){
					mAlertDialog.setMsg("请输入评论内容！");
					mAlertDialog.show();
				}else{
					//发布
					publishComment(comm);
				}
			}
		});
		// Created after the click listener is set, which works because clicks arrive only once
		// onCreate has finished.
		mAlertDialog = new AlertDialog(this);
		mAlertDialog.setBtns(R.string.submit2);
		mAlertDialog.setOnSubmitClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}
	
	private void publishComment(String comment){
		mDialog.setMessage("发布中...");
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("appraiseContent", comment);
		params.put("pid", String.valueOf(cid));
		AsyncHttpClientUtil.getInstance(this).get("http://api.shop.example/api/product_voiceAppraise", params, new DefaultAsyncCallback(this, mDialog){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					if(json.getInt("code") == 200){
						// Reuses the launching intent as the result, so the caller gets its own
						// extras back plus the success flag.
						Intent intent = getIntent();
						intent.putExtra("KEY_SCCESS_COMMENT", 1);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						Toast.makeText(HotCommentActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the screen stays open with the text kept.
					e.printStackTrace();
				}
			}
		});
	}
}
