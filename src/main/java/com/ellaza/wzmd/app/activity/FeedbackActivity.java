/*
 * Lets the user type feedback and submit it. An empty text shows an alert, and otherwise
 * publishComment sends the text with MyApp.uid under a loading dialog. On code 200 the screen
 * closes, and the server's "msg" is toasted for any code.
 */
package com.ellaza.wzmd.app.activity;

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

public class FeedbackActivity extends BaseActivity {

    private EditText commentTxt;
    private AlertDialog mAlertDialog;
    private LoadingDialog mDialog;

    private TextView publishBtn;
    private TextView titleComment;
    

	private int cid;

    private String navTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initNav();
        initViews();
    }

    /**
     * Sets up its own navigation: the left button closes the screen and the title is fixed.
     */
    private void initNav(){
        findViewById(R.id.Nav_Btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleComment = (TextView) findViewById(R.id.Nav_title);
        titleComment.setText("意见反馈");
    }

    private void initViews(){
        mDialog = new LoadingDialog(this);
        commentTxt = (EditText) findViewById(R.id.feedback_txt);
        publishBtn = (TextView) findViewById(R.id.feedback_pub);

        // The listener refers to mAlertDialog, which is created further down; clicks can only come
        // after initViews returns, so the dialog exists by then.
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comm = commentTxt.getText().toString();
                // Only a zero-length text is rejected; text made only of spaces is still
                // submitted.
                if (comm.length() == 0){
                    mAlertDialog.setMsg("请输入您宝贵的意见");
                    mAlertDialog.show();
                } else {
                    publishComment(comm);
                }
            }

        });

        mAlertDialog = new AlertDialog(FeedbackActivity.this);
        // A single button that only dismisses the alert.
        mAlertDialog.setBtns(R.string.submit2);
        mAlertDialog.setOnSubmitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                mAlertDialog.dismiss();
            }
        });

    }

    /**
     * mDialog is handed to DefaultAsyncCallback; the request goes through the shared
     * AsyncHttpClientUtil instance as a GET.
     */
    private void publishComment(String content){
        mDialog.setMessage("正在提交...");
        mDialog.show();
        RequestParams params = new RequestParams();
        params.put("uid", MyApp.uid);
        params.put("content", content);
        AsyncHttpClientUtil.getInstance(this).get("http://api.shop-portal.example/api/baseData_feedback", params, new DefaultAsyncCallback(this, mDialog){
            @Override
            public void onSuccess(String body){
                super.onSuccess(body);
                try{
                    JSONObject json = new JSONObject(body);
                    if (json.getInt("code") == 200){
                        // The screen finishes only on code 200, but the toast below is shown for
                        // every code; JSON errors print a stack trace.
                        FeedbackActivity.this.finish();
                    }
                    Toast.makeText(FeedbackActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e){
                        e.printStackTrace();
                }
            }
        });
    }

}
