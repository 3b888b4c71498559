/*
 * Form screen that creates or edits a posting. It reads the mode, nav title and a parent id from
 * the launching intent. In edit mode it fetches the existing record to fill the fields; otherwise
 * it prefills the phone from preferences. Category and salary are chosen in two picker screens,
 * whose results set subcateId and salaryId through onActivityResult. The publish button checks the
 * fields in a fixed order and posts them with those ids, and a 200 response code closes the
 * screen.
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
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPluralizeActivity extends BaseActivity {
	public static final String KEY_ACTION = "KEY_ACTION";
	public static final String KEY_SUBCATE_ID = "KEY_SUBCATE_ID";
	public static final String KEY_SUBCATE_NAME = "KEY_SUBCATE_NAME";
	/**
	 * Mode from KEY_ACTION: 1 selects edit mode, and any other value (default 0) creates a new
	 * entry.
	 */
	private int action;
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	/**
	 * Parent record id from KEY_CATE_ID. In edit mode it is the pid used to load the record, and
	 * whenever it is above zero it is also sent as pid on publish.
	 */
	private int cateId;


	public static final String KEY_SUBSALARY_ID = "KEY_SUBSALARY_ID";
	public static final String KEY_SUBSALARY_NAME = "KEY_SUBSALARY_NAME";

	public static final String KEY_ID = "KEY_ID";

	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";

	/**
	 * Read from KEY_ID in initDatas and sent as typeId on publish; it is 0 if the extra is absent.
	 */
	private int id;


	private EditText titleEt;
	private EditText companyTxt;

	private TextView cateTxt;
	private TextView salaryTxt;

	private EditText requestEt;
	private EditText phoneEt;
	private EditText contactorEt;
	private EditText conEt;
	
	/**
	 * One reusable message dialog; each failed check sets its text before showing it.
	 */
	private AlertDialog mAlertDialog;
	private LoadingDialog mDialog;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pluralize);
		String title = getIntent().getStringExtra(KEY_NAV_TITLE);
		action = getIntent().getIntExtra(KEY_ACTION, 0);
		cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		initNav(title, 0, 0);
		// initViews must run before initDatas, because initDatas and the load callback write into
		// the views found here.
		initViews();
		initDatas();
	}

	private void initDatas() {
		id = getIntent().getIntExtra(KEY_ID, 0);
		// action 1 means editing an existing entry
		if(action == 1){
			loadInfo(cateId);
		}else{
			// Create mode: prefill the contact phone from the stored "UN" preference.
			String phone = SharedPreferencesUtil.read(this,
					"UN");
			

			phoneEt.setText(phone);
		}
	}

	private void initViews() {
		mDialog = new LoadingDialog(this);
		titleEt = (EditText) findViewById(R.id.EditText_title);
		companyTxt = (EditText) findViewById(R.id.EditText_company);
		cateTxt = (TextView) findViewById(R.id.TextView_cate);
		salaryTxt = (TextView) findViewById(R.id.TextView_salary);
		requestEt = (EditText) findViewById(R.id.EditText_Request);
		phoneEt = (EditText) findViewById(R.id.EditText_phone);
		contactorEt = (EditText) findViewById(R.id.EditText_contactor);
		conEt = (EditText) findViewById(R.id.EditText_con);

		findViewById(R.id.Btn_pub).setOnClickListener(new View.OnClickListener() {// 发布

					@Override
					public void onClick(View v) {

						String title = titleEt.getText().toString();
						String company = companyTxt.getText().toString();

						String price = salaryTxt.getText().toString();
						String cate = cateTxt.getText().toString();
						String contactor = contactorEt.getText().toString();
						String phone = phoneEt.getText().toString();
						String cont = conEt.getText().toString();
						String request = requestEt.getText().toString();
						// Checks run in this order and only the first failing one is shown, so an
						// empty title is reported even when every other field is also empty.
						if (title.length() == 0) {
							mAlertDialog.setMsg("请填写发布标题！");
							mAlertDialog.show();
						}  else if (company.length() == 0) {
							mAlertDialog.setMsg("请填写单位名称！");
							mAlertDialog.show();
						}else if (subcateId < 1) {
							mAlertDialog.setMsg("请选择分类！");
							mAlertDialog.show();
						} else if (salaryId < 1) {
							mAlertDialog.setMsg("请选择薪资水平！");
							mAlertDialog.show();
						} else if (requestEt.length() == 0) {
							mAlertDialog.setMsg("请填写岗位职责和要求！");
							mAlertDialog.show();
						} else if (cont.length() == 0) {
							mAlertDialog.setMsg("请填写详细介绍！");
							mAlertDialog.show();
						} else if (contactor.length() == 0) {
							mAlertDialog.setMsg("请填写联系人！");
							mAlertDialog.show();
						} else if (phone.length() == 0) {
							mAlertDialog.setMsg("请填写联系电话！");
							mAlertDialog.show();
						} else {
							// Only the picked ids are sent; the category and salary text shown in
							// the form is not part of the request.
							pubInfo(title, company, contactor
									, phone, request, cont);
						}
					}
				});

		findViewById(R.id.Btn_row_cate).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reuses the launching intent, so all its extras, such as KEY_ID and
						// KEY_CATE_ID, reach the picker. Request code 0 marks the result as a
						// category in onActivityResult.
						Intent data = getIntent();
						data.setClass(EditPluralizeActivity.this,
								Pro2PluralizeCateActivity.class);

						startActivityForResult(data, 0);
					}
				});

		findViewById(R.id.Btn_row_salary).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same pattern as the category picker, but request code 1 routes the
						// result to the salary branch.
						Intent data = getIntent();
						data.setClass(EditPluralizeActivity.this,
								Pro2PluralizeSalaryActivity.class);
						startActivityForResult(data, 1);
					}
				});
		// Built at the end of initViews, before any click can arrive, so the checks in the publish
		// handler can use it.
		mAlertDialog = new AlertDialog(this);
		mAlertDialog.setBtns(R.string.submit2);
		mAlertDialog.setOnSubmitClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}


	private void pubInfo(String title,
			String company, String contactor,
			String phone, String request, String cont) {
		mDialog.setMessage("发布中...");
		mDialog.show();

		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("typeId", String.valueOf(id));
		params.put("categoryId", String.valueOf(subcateId));
		params.put("title", title);
		params.put("company", company);
		
		params.put("name", contactor);
		params.put("telePhone", phone);
		params.put("jobRequire", request);
		params.put("salaryId", String.valueOf(salaryId));
		params.put("content", cont);
		// When cateId is 0 the pid field is left out of the request.
		if(cateId>0){
			params.put("pid", String.valueOf(cateId));
		}

		AsyncHttpClientUtil
				.getInstance(this)
				.post("http://api.app.example/api/product_partWorkRelease",
						params,
						new DefaultAsyncCallback(this, mDialog) {

							@Override
							public void onSuccess(String t) {
								// Base callback handling, which shares mDialog, runs before the
								// response is parsed.
								super.onSuccess(t);
								try {
									JSONObject json = new JSONObject(t);
									// Only code 200 closes the screen. The server's msg is toasted
									// in either case, so a rejection shows its reason while the
									// form stays open.
									if (json.getInt("code") == 200) {
										finish();
									}
									Toast.makeText(EditPluralizeActivity.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									// A malformed response is only logged, and the form stays open
									// with its input intact.
									e.printStackTrace();
								}
							}
						});
	}

	// 分类
	private int subcateId;

	private int salaryId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker (a result other than OK) leaves the current text and id unchanged.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String subName = data.getStringExtra(KEY_SUBCATE_NAME);
			
			cateTxt.setText(subName);
			// The current id is the default, so a result without this extra keeps the earlier
			// selection.
			subcateId = data.getIntExtra(KEY_SUBCATE_ID, subcateId);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			String subSalary = data.getStringExtra(KEY_SUBSALARY_NAME);
			salaryTxt.setText(subSalary);
			salaryId = data.getIntExtra(KEY_SUBSALARY_ID, salaryId);
		}
	}

	private void loadInfo(int id) {
		RequestParams params = new RequestParams();
		// The id argument here is the cateId passed from initDatas, not the id field.
		params.put("pid", String.valueOf(id));
		params.put("uid", MyApp.uid);
		AsyncHttpClientUtil.getInstance(this).get(
				"http://api.app.example/api/product_partWorkView", params,
				new DefaultAsyncCallback(this, mDialog) {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t);
							if (json.getInt("code") == 200) {
								JSONObject data = json.getJSONObject("data");
								// Fields are filled only when data contains obj; otherwise the
								// form stays as it was.
								if (data.has("obj")) {
									JSONObject o = data.getJSONObject("obj");

									titleEt.setText(o.getString("title"));
									companyTxt.setText(o.getString("company"));
									cateTxt.setText(o.getString("categoryTitle"));
									salaryTxt.setText(o.getString("salaryTitle"));
									requestEt.setText(o.getString("jobRequire"));
									phoneEt.setText(o.getString("telePhone"));
									contactorEt.setText(o.getString("name"));
									conEt.setText(o.getString("content"));
									// Restoring both ids lets an edit that never opens the pickers
									// still pass the subcateId and salaryId checks in the publish
									// handler.
									subcateId = o.getInt("categoryId");
									salaryId = o.getInt("salaryId");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
				});
	}
}
