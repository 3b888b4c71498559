/*
 * Signs the user in with a phone number and password. A valid login stores the user id, login
 * name, password, nickname and avatar in SharedPreferences, sets MyApp.uid, and closes the screen.
 * Other buttons clear either field or open registration and password recovery through AppIntent.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The action extra is read in doLoginRes and defaults to ACTION_ORDER when absent.
	 */
	public static final int ACTION_BACK = 1;
	public static final int ACTION_ORDER = 2;

	public static final String KEY_ACTION = "KEY_ACTION";


	private EditText unEt;
	private EditText pwdEt;
	private ImageView unDelBtn;
	private ImageView pwdDelBtn;
	private TextView loginBtn;
	private TextView regBtn;
	private TextView forgetPwdBtn;

	private LoadingDialog mLoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initNav(getResources().getString(R.string.user), 0, 0);
		initViews();
		initDatas();
	}

	private void initDatas() {
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		// This message is replaced by the login-time message before each request.
		mLoadingDlg.setMessage(R.string.loading);
		
		forgetPwdBtn = (TextView) findViewById(R.id.Btn_forget);
		forgetPwdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwdBtn.setOnClickListener(this);
		
		unEt = (EditText) findViewById(R.id.EditText_un);
		pwdEt = (EditText) findViewById(R.id.EditText_pwd);
		unDelBtn = (ImageView) findViewById(R.id.Btn_del_un);
		unDelBtn.setOnClickListener(this);
		pwdDelBtn = (ImageView) findViewById(R.id.Btn_del_pwd);
		pwdDelBtn.setOnClickListener(this);
		loginBtn = (TextView) findViewById(R.id.Btn_login);
		loginBtn.setOnClickListener(this);
		regBtn = (TextView) findViewById(R.id.Btn_reg);
		regBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.Btn_del_un:
			unEt.setText(null);
			break;
		case R.id.Btn_del_pwd:
			pwdEt.setText(null);
			break;
		case R.id.Btn_login:
			String phone = unEt.getText().toString();
			String pwd = pwdEt.getText().toString();
			// matches() must cover the whole string: a "1" followed by exactly ten digits. For
			// example, 13800000000 passes, while 23800000000 and 1380000000 fail.
			if(!phone.matches("[1][0-9]{10}")){
				Toast.makeText(this, "抱歉，手机号格式不正确！", Toast.LENGTH_SHORT).show();
			}else if(pwd.length()<=0){
				Toast.makeText(this, "抱歉，密码不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				mLoadingDlg.setMessage("登录中...");
				mLoadingDlg.show();
				login(phone, pwd);
			}
			break;
		case R.id.Btn_reg:
			intent = AppIntent.getUserRegActivity(this);
			startActivity(intent);
			break;
		case R.id.Btn_forget:
			intent = AppIntent.getFindPwdActivity(this);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * A new client is created for each attempt. The response is handed to doLoginRes once
	 * DefaultAsyncCallback has handled it.
	 */
	private void login(String phone, String pwd) {
		mLoadingDlg.show();

		RequestParams params = new RequestParams();
		params.put("loginName", phone);
		params.put("password", pwd);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post("http://api.app.example/api/user_login", params,
				new DefaultAsyncCallback(this, mLoadingDlg) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				doLoginRes(s);
				
			}
		});
	}

	/**
	 * 保存登录信息
	 */
	private void doLoginRes(String s)  {
		
		
		// On code 200, uid, loginName and password are required under data.obj, while userName and
		// img are optional. If password is missing, the exception is thrown after UNM and IMG were
		// written but before UID, UN and PWD are written. In that case MyApp.uid is unchanged and
		// the screen stays open.
		JSONObject json;
		try {
			json = new JSONObject(s);
		
			
			int code = json.getInt("code");
			
			if (code==200) {
				JSONObject data = json.getJSONObject("data")
						.getJSONObject("obj");

				String uid = data.getString("uid");
				String un = data.getString("loginName");
				
				if(data.has("userName")){
					String unm = data.getString("userName");
					SharedPreferencesUtil.write(this, "UNM", unm);
				}
				if(data.has("img")){
					String img = data.getString("img");
					SharedPreferencesUtil.write(this, "IMG", img);
				}
				
				// The password is stored as the server returns it, not as typed.
				String pwd = data.getString("password");
				
				SharedPreferencesUtil.write(this, "UID", uid);
				SharedPreferencesUtil.write(this, "UN", un);
				SharedPreferencesUtil.write(this, "PWD", pwd);

				// A result is only set when the extra equals 3, which matches neither ACTION_BACK
				// nor ACTION_ORDER. It returns RESULT_OK with the starting intent; any other value
				// finishes without setting a result.
				int action = getIntent().getIntExtra(KEY_ACTION, ACTION_ORDER);
				if (action == 3) {
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
				}
				// Other screens, such as the profile and password ones, read MyApp.uid as their
				// uid request parameter.
				MyApp.uid = uid;
				finish();
			} else {
				Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		leftNavBtnBack();
	}

}
