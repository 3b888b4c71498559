/*
 * Runs a two-step registration screen for a new user identified by phone number. In step one,
 * "next" sends the phone to the code-sending endpoint. Only a 200 response that contains data.obj
 * hides the first panel, shows the second and starts a 60-second resend countdown on the code
 * button. In step two, the user's input is checked locally and then posted to the registration
 * endpoint. A 200 reply stores the returned account fields in shared preferences, sets MyApp.uid,
 * opens the main activity and finishes this one. The visibility of the two panels and the
 * acodeIndex counter are the state shared between the click handler, the network callbacks and the
 * countdown handler.
 */
package com.ellaza.wzmd.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.AlertDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The visibility of firstCon tells loadAcode whether a successful code request should still
     * move the form to step two.
     */
    private LinearLayout firstCon, secondCon;
    private TextView regTip;
    private EditText phoneTxt, validCodeTxt, nickyTxt, passwordTxt;
    private ImageView telDelBtn, pwdDelBtn, nickyDelBtn;
    private TextView acodeBtn, registerBtn, nextBt;

    private AsyncHttpClient mHttpClient;
    private LoadingDialog mLoadingDlg;

    private String btnState;
    /**
     * Seconds left in the resend countdown; startAcodeAnim sets it to 60 and acodeHandler lowers
     * it by one on each tick.
     */
    private int acodeIndex;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initNav("注册新用户", 0, 0);
        initViews();
    }

    private void initViews() {
        mHttpClient = new AsyncHttpClient();
        mLoadingDlg = new LoadingDialog(this);

        firstCon = (LinearLayout) findViewById(R.id.register_first_step);
        firstCon.setVisibility(View.VISIBLE);
        secondCon = (LinearLayout) findViewById(R.id.register_second_step);
        // INVISIBLE rather than GONE, so the hidden panel keeps its layout space while step one is
        // shown.
        secondCon.setVisibility(View.INVISIBLE);

        regTip = (TextView) findViewById(R.id.register_tip);

        phoneTxt = (EditText) findViewById(R.id.register_phone);
        validCodeTxt = (EditText) findViewById(R.id.register_volidCode);
        nickyTxt = (EditText) findViewById(R.id.rigister_nicky);
        passwordTxt = (EditText) findViewById(R.id.register_password);

        telDelBtn = (ImageView) findViewById(R.id.Btn_del_phone);
        telDelBtn.setOnClickListener(this);

        nickyDelBtn = (ImageView) findViewById(R.id.Btn_del_nicky);
        nickyDelBtn.setOnClickListener(this);

        pwdDelBtn = (ImageView) findViewById(R.id.Btn_del_password);
        pwdDelBtn.setOnClickListener(this);

        acodeBtn = (TextView) findViewById(R.id.Btn_acode);
        acodeBtn.setOnClickListener(this);

        registerBtn = (TextView) findViewById(R.id.register_submit);
        registerBtn.setOnClickListener(this);

        nextBt = (TextView) findViewById(R.id.register_next);
        nextBt.setOnClickListener(this);
        
        // One alert dialog is reused for every validation message; setMsg replaces the text before
        // each show.
        mAlertDialog = new AlertDialog(this);
		mAlertDialog.setBtns("确定");
		mAlertDialog.setOnSubmitClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
    }

    @Override
    public void onClick(final View v) {
        String phone, pwd, acode;
        switch (v.getId()) {
        case R.id.Btn_del_phone:
            phoneTxt.setText(null);
            break;
        case R.id.Btn_acode:
            phone = phoneTxt.getText().toString();
            pwd = passwordTxt.getText().toString();
            // matches() needs the whole string to fit, so only 11 digits starting with 1 pass:
            // 10000000000 passes, 0100000000 and a 12-digit number fail.
            if (phone.matches("[1][0-9]{10}")) {
                // The countdown starts before the request's result is known, so the button stays
                // disabled for 60 seconds even if the request fails.
                startAcodeAnim();
                loadAcode(phone);
                collapseSoftInputMethod(validCodeTxt);
            } else {
                Toast.makeText(this, "抱歉，手机号格式不正确！", Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        case R.id.register_next:

            phone = phoneTxt.getText().toString();
            if (phone.matches("[1][0-9]{10}")) {
                // Only the request is sent here; the switch to step two and the countdown happen
                // in loadAcode's success callback.
                loadAcode(phone);
            } else {
                mAlertDialog.setMsg("抱歉，手机号格式不正确！");
				mAlertDialog.show();
            }
            break;
        case R.id.Btn_del_nicky:
            nickyTxt.setText(null);
            break;
        case R.id.Btn_del_password:
            passwordTxt.setText(null);
            break;
        case R.id.register_submit:
            String nicky;

            phone = phoneTxt.getText().toString();
            pwd = passwordTxt.getText().toString();
            acode = validCodeTxt.getText().toString();
            nicky = nickyTxt.getText().toString();

            // The checks run in order and the first failure shows its message and breaks out of
            // the switch, so no request is sent.
            if (!phone.matches("[1][0-9]{10}")) {
            	mAlertDialog.setMsg("抱歉，手机号格式不正确！");
				mAlertDialog.show();
    			break;
            } else if (!acode.matches("[0-9]{6}")) {
            	mAlertDialog.setMsg("抱歉，验证码格式不正确！");
				mAlertDialog.show();
    			break;
            } else if (nicky.length() < 2 || nicky.length() > 20) {
            	mAlertDialog.setMsg("抱歉，请确保按要求输入昵称！");
				mAlertDialog.show();
    			break;
            } else if (pwd.length() < 6) {
            	mAlertDialog.setMsg("抱歉，密码不应小于6位！");
				mAlertDialog.show();
    			break;
            }
            mLoadingDlg.setMessage("注册中...");
            mLoadingDlg.show();
            reg(phone, acode, pwd, nicky);
            collapseSoftInputMethod(phoneTxt);
            collapseSoftInputMethod(passwordTxt);
            collapseSoftInputMethod(validCodeTxt);
            break;
        default:
            break;
        }
    }

    /**
     * The button is greyed and disabled, and the first tick is posted one second later, so its
     * label is unchanged for that first second.
     */
    private void startAcodeAnim() {
        acodeIndex = 60;
        acodeBtn.setEnabled(false);
        acodeBtn.setTextColor(Color.parseColor("#808080"));
        acodeBtn.setBackgroundResource(R.drawable.state_btn_bg_retrieve);
        acodeHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Each tick shows the current count, then decrements it. The first tick shows 60 and leaves
     * 59. The tick that shows 1 leaves 0 and restores the button's text, colour and background
     * instead of rescheduling.
     */
    private Handler acodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            acodeBtn.setText(new StringBuilder().append(acodeIndex)
                    .append("秒后重发").toString());
            acodeIndex--;
            if (acodeIndex > 0) {
                acodeHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                acodeBtn.setText("获取验证码");
                acodeBtn.setEnabled(true);
                acodeBtn.setTextColor(Color.parseColor("#FFFFFF"));
                acodeBtn.setBackgroundResource(R.drawable.common_blue_round_btn_bg);
            }
        }
    };

    private void loadAcode(String phone) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("type", String.valueOf(1));
        mHttpClient.get("http://api.app-server.example/api/user_sendCode", params,
                new DefaultAsyncCallback(this) {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            JSONObject json = new JSONObject(s);
                            // A 200 code without data.obj only shows the server message. If
                            // "code", "data" or "msg" is missing, a JSONException is printed and
                            // no toast appears.
                            if (json.getInt("code") == 200) {
                                JSONObject data = json.getJSONObject("data");
                                if (data.has("obj")) {
                                    regTip.setText("验证码已发送到"
                                            + phoneTxt.getText().toString());
                                    // This check makes the switch happen once: a resend from step
                                    // two only updates the tip text, since onClick has already
                                    // started the countdown there.
                                    if (firstCon.getVisibility() == View.VISIBLE) {
                                        firstCon.setVisibility(View.INVISIBLE);
                                        secondCon.setVisibility(View.VISIBLE);
                                        startAcodeAnim();
                                    }
                                }
                            }
                            Toast.makeText(UserRegisterActivity.this,
                                    json.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * un is the phone number, ucode the verification code and unm the nickname, sent under the
     * server's parameter names.
     */
    private void reg(String un, String ucode, String pwd, String unm) {
        RequestParams params = new RequestParams();
        params.put("mobile", un);
        params.put("password", pwd);
        params.put("userName", unm);
        params.put("inpcode", ucode);
        mHttpClient.post("http://api.app-server.example/api/user_reg", params,
                new DefaultAsyncCallback(this, mLoadingDlg) {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        doRegisterRes(s);
                    }
                });
    }

    private void doRegisterRes(String s) {
        try {
            JSONObject json = new JSONObject(s);
            // uid and loginName are read before anything is written. A missing password is read
            // only after UNM and IMG have been written, so the JSONException leaves those saved
            // but not UID, UN or PWD.
            if (json.getInt("code") == 200) {
                JSONObject data = json.getJSONObject("data").getJSONObject(
                        "obj");
                String uid = data.getString("uid");
                String un = data.getString("loginName");
                // Optional fields are written only when present, so otherwise any earlier stored
                // value is left in place.
                if (data.has("userName")) {
                    String unm = data.getString("userName");
                    SharedPreferencesUtil.write(this, "UNM", unm);
                }
                if (data.has("img")) {
                    String img = data.getString("img");
                    SharedPreferencesUtil.write(this, "IMG", img);
                }
                String pwd = data.getString("password");
                // keep the new account logged in
                SharedPreferencesUtil.write(this, "UID", uid);
                SharedPreferencesUtil.write(this, "UN", un);
                SharedPreferencesUtil.write(this, "PWD", pwd);
                Log.v("Register", "success!");
                // MyApp.uid is set alongside the stored UID so the in-memory value matches the
                // preferences.
                MyApp.uid = uid;
                Intent intent = AppIntent.getMainActivity(this);
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing main activity;
                // finish() also removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
