/*
 * Walks the user through a three-step password reset: request an SMS code for a mobile number,
 * enter the code, then submit a new password. The state field selects which input layout showView
 * displays and what onClick does with the next-step button. sendForCode creates the HTTP client
 * and moves to step two only when the server answers code 200. submitPwd reuses that client, since
 * step three is only reachable after that reply.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：
 * 	<br>* 第一步：输入手机号码；
 * 	<br>* 第二步：输入验证码；
 * 	<br>* 第三步：输入密码；
 *
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView progressImg;
	private EditText unEt;
	private EditText codeEt;
	private EditText pwdEt;
	private ImageView unDelBtn;
	private ImageView codeDelBtn;
	private ImageView pwdDelBtn;
	private TextView stepBtn;
	private LinearLayout unLayout;
	private LinearLayout codeLayout;
	private LinearLayout pwdLayout;
	
	private int state;	//0第一步，1第二步，2第三步
	private LoadingDialog mLoadingDlg;
	/**
	 * Created in sendForCode and reused by submitPwd; it stays null until a code has been
	 * requested.
	 */
	private AsyncHttpClient mHttpClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		initNav("找回密码", 0, 0);
		initViews();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		mLoadingDlg.setMessage("正在请求中");
		progressImg = (ImageView) findViewById(R.id.find_Image);
		progressImg.setBackgroundResource(R.drawable.findpwd1);
		unEt = (EditText) findViewById(R.id.find_un);
		codeEt = (EditText) findViewById(R.id.find_code);
		pwdEt = (EditText) findViewById(R.id.find_new_pwd);
		unDelBtn = (ImageView) findViewById(R.id.find_del_un);
		unDelBtn.setOnClickListener(this);
		codeDelBtn = (ImageView) findViewById(R.id.find_del_code);
		codeDelBtn.setOnClickListener(this);
		pwdDelBtn = (ImageView) findViewById(R.id.find_del_pwd);
		pwdDelBtn.setOnClickListener(this);
		unLayout = (LinearLayout) findViewById(R.id.container_step_first);
		codeLayout = (LinearLayout) findViewById(R.id.container_step_second);
		pwdLayout = (LinearLayout) findViewById(R.id.container_step_third);
		showView();
		stepBtn = (TextView) findViewById(R.id.step_next);
		stepBtn.setText("下一步");
		stepBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_del_un:
			unEt.setText(null);
			break;
		case R.id.find_del_code:
			codeEt.setText(null);
			break;
		case R.id.find_del_pwd:
			pwdEt.setText(null);
			break;
		case R.id.step_next:
			if(state == 0){
				String mobile = unEt.getText().toString();
				// Accepts exactly 11 digits starting with 1, e.g. "13800138000"; "1380013800" (10
				// digits) is rejected and the state stays 0.
				if(!mobile.matches("[1][0-9]{10}")){
					Toast.makeText(this, "抱歉，手机号格式不正确！", Toast.LENGTH_SHORT).show();
				}else{
					//请求验证码
					sendForCode();
				}
			}else if(state == 1){
				String icode = codeEt.getText().toString();
				// The code is only checked for six digits here and is not sent to the server; it
				// is verified when the password is submitted, so "123456" advances to step three
				// even if wrong.
				if(!icode.matches("[0-9]{6}")){
					Toast.makeText(this, "抱歉，验证码格式不正确！", Toast.LENGTH_SHORT).show();
				}else{
					state = 2;
					showView();
					stepBtn.setText("确认");
				}
			}else if(state == 2){
				String pwd = pwdEt.getText().toString();
				if(pwd.length() <= 0){
					Toast.makeText(this, "抱歉，密码不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					//提交密码
					submitPwd();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The step-one progress image is set in initViews, so state 0 only toggles the layouts here.
	 */
	private void showView() {
		unLayout.setVisibility((state == 0) ? View.VISIBLE : View.GONE);
		codeLayout.setVisibility((state == 1) ? View.VISIBLE : View.GONE);
		pwdLayout.setVisibility((state == 2) ? View.VISIBLE : View.GONE);
		if(state == 1)
			progressImg.setBackgroundResource(R.drawable.findpwd2);
		else if(state == 2)
			progressImg.setBackgroundResource(R.drawable.findpwd3);
	}
	
	private void sendForCode(){
		mLoadingDlg.show();
		// A new client is made on each code request, and the step only advances inside the success
		// callback, so a failed request leaves the user on step one.
		mHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mobile", unEt.getText().toString());
		// Type 2 tells the server the code is for a password reset.
		params.put("type", String.valueOf(2));	//2找回密码
		mHttpClient.get("http://api.shop.example/api/user_sendCode", params, new DefaultAsyncCallback(this, mLoadingDlg){
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json = new JSONObject(content);
						if(json.getInt("code") == 200){
							state = 1;
							showView();
						}else{
							Toast.makeText(FindPwdActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}
	private void submitPwd(){
		// The dialog message stays "提交中" for the rest of this activity once a password has been
		// submitted.
		mLoadingDlg.setMessage("提交中");
		mLoadingDlg.show();
		RequestParams params = new RequestParams();
		params.put("mobile", unEt.getText().toString());
		params.put("inpcode", codeEt.getText().toString());
		params.put("password", pwdEt.getText().toString());
		// mHttpClient is non-null here because state 2 is only reached after sendForCode set state
		// 1.
		mHttpClient.post("http://api.shop.example/api/user_reset", params, new DefaultAsyncCallback(this, mLoadingDlg){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					if(json.getInt("code") == 200){
						// The password is read again from the field when the reply arrives and is
						// stored under "PWD" for the login screen.
						String pwd = pwdEt.getText().toString();
						SharedPreferencesUtil.write(FindPwdActivity.this, "PWD", pwd);
						//重置成功，返回登录页
						Intent intent = AppIntent.getUserLoginActivity(FindPwdActivity.this);
						// CLEAR_TOP reuses an existing login activity in the back stack and
						// removes the activities above it, this reset screen included.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}else{
						//验证码不正确时回到第二步重新输入
						state = 1;
						showView();
						stepBtn.setText("下一步");
						Toast.makeText(FindPwdActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, so the screen stays on its current step.
					e.printStackTrace();
				}
			}
		});
	}
}
