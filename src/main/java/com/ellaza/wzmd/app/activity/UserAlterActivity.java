/*
 * Lets the user set a new password by typing it twice. A submit click checks that both fields are
 * filled and equal, shows the loading dialog, and posts the user id from MyApp.uid with both
 * values. The loading dialog is handed to DefaultAsyncCallback, and the server's "msg" is shown as
 * a toast.
 */
package com.ellaza.wzmd.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.dialog.AlertDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UserAlterActivity extends BaseActivity implements View.OnClickListener {
	private EditText nPwdTxt;
	private EditText cPwdTxt;
	private ImageView nDelBtn;
	private ImageView cDelBtn;
	private TextView alterBtn;

	private AsyncHttpClient mHttpClient;
	private LoadingDialog mLoadingDlg;
	private AlertDialog mAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_pwd);
		initNav(getResources().getString(R.string.alter_password), 0, 0);
		initViews();
	}
	
	/**
	 * Creates the loading dialog, HTTP client and alert dialog before wiring the click listeners,
	 * so every handler finds them ready. The one alert dialog is reused for every validation
	 * message, and its single button only dismisses it.
	 */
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
		
		nPwdTxt = (EditText) findViewById(R.id.new_pwd);
		cPwdTxt = (EditText) findViewById(R.id.confirm_pwd);
		nDelBtn = (ImageView) findViewById(R.id.Btn_del_new);
		nDelBtn.setOnClickListener(this);
		cDelBtn = (ImageView) findViewById(R.id.Btn_del_confirm);
		cDelBtn.setOnClickListener(this);

		alterBtn = (TextView) findViewById(R.id.alter_submit);
		alterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles all three buttons by view id. Submit checks in a fixed order: new password
		// empty, confirmation empty, then mismatch. Only when all three checks pass is a request
		// sent; for example, "abc" and "abd" show the mismatch alert and nothing is posted.
		switch (v.getId()) {
		case R.id.Btn_del_new:
			// Passing null to setText empties the field.
			nPwdTxt.setText(null);
			break;
		case R.id.Btn_del_confirm:
			cPwdTxt.setText(null);
			break;
		case R.id.alter_submit:
			String nPwd = nPwdTxt.getText().toString();
			String cPwd = cPwdTxt.getText().toString();
			if (nPwd.length() == 0) {
				mAlertDialog.setMsg("请输入新密码！");
				mAlertDialog.show();
			} else if (cPwd.length() == 0){
				mAlertDialog.setMsg("请确认新密码！");
				mAlertDialog.show();
			} else if(!cPwd.equals(nPwd)){
				mAlertDialog.setMsg("密码两次输入不一致！");
				mAlertDialog.show();
			}
			else {
				mLoadingDlg.setMessage("提交中...");
				mLoadingDlg.show();
				alterPwd(nPwd,cPwd);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both values are sent even though onClick has already made them equal.
	 */
	private void alterPwd(String np,String cp){
		RequestParams params = new RequestParams();

		params.put("uid", MyApp.uid);
		params.put("password", np);
		params.put("rePassword", cp);
		
		mHttpClient.post("http://api.app.example/api/user_resetPwd", params,
				new DefaultAsyncCallback(this, mLoadingDlg) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);

						JSONObject json;
						try {
							json = new JSONObject(s);
							// A response without an integer "code" throws here and skips the
							// toast. Otherwise the code picks no branch, so "msg" is shown
							// whatever it says.
							json.getInt("code");
							
							Toast.makeText(UserAlterActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
