/*
 * Shows a product detail screen, with subclasses supplying the layout, the adapter and a hook for
 * loaded data. onCreate runs its steps in a fixed order: setRefreshInResume, initContentView,
 * creating the Tencent instance, initNavView, initViews, then initDatas. initDatas takes the
 * product id from the intent and fetches the product over HTTP. doRes then parses the reply into
 * proDetailData and pushes it to the share dialog, the adapter, the favourite icon and finally
 * loadProCallback. The favourite button sends a collect request, or first sends the user to login
 * and retries in onActivityResult. Share actions read proDetailData, so they cannot share before a
 * load succeeds.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.ProDetailBaseAdapter;
import com.ellaza.wzmd.app.bean.CommentBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.bean.ProductDetailBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.dialog.ShareContentDialog;
import com.ellaza.wzmd.app.dialog.ShareDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity for product detail screens; subclasses override the empty hooks instead of
 * onCreate.
 */
public class ProDetailBaseActivity extends BaseActivity {

    public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
    /**
     * Read as an int with default 0; a value of 0 or below means no product is loaded.
     */
    public static final String KEY_PRO_ID = "KEY_PRO_ID";

    protected Context mContext;
    protected String uid;
    protected int proId;

    protected LoadingDialog loadingDlg;
    protected XListView xListView;
    protected ProDetailBaseAdapter mAdapter;

    protected List<CommentBean> commentData;
    /**
     * Request code for the login round trip started by the favourite button; onActivityResult
     * matches on it.
     */
    private final int FAV_ACTION = 3;
    protected ImageView favBtn;
    protected int pgnum;
    /**
     * Handed to onComplete whenever a product request finishes; pull-to-refresh sets it to 1
     * first.
     */
    protected int state;

    protected Tencent mTencent;
    //Share Dlg
    protected ShareContentDialog shareContentDialog;
    protected ShareDialog shareDialog;
    protected ProductDetailBean proDetailData;
    /**
     * Read by initDatas, so subclasses must set it through setRefreshInResume, which runs before
     * initDatas.
     */
    protected boolean refreshInResume = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so an override can set the flag before initDatas reads it.
        setRefreshInResume();
        mContext = this;
        // The base body is empty, so a subclass must set a layout with the nav buttons and the
        // xlistview; the next calls look them up right away.
        initContentView();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        initNavView();
        initViews();
        initDatas();
    }

    /**
     * Hook for subclasses; the base keeps refreshInResume false.
     */
    protected void setRefreshInResume() {
        refreshInResume = false;
    }


    protected void initContentView() {

    }

    /**
     * Wires the right nav buttons: favourite (button 1) and share (button 2).
     */
    protected void initNavView() {
        String navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
        initNav(navTitle, R.drawable.fav_icon, R.drawable.share_icon);
        favBtn = (ImageView) findViewById(R.id.Nav_Btn_right_1);
        favBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads UID again on each click, not the uid field cached at startup, so a login
                // made after onCreate is seen. Null means not logged in.
                String uid = SharedPreferencesUtil.read(ProDetailBaseActivity.this, "UID");
                if (uid == null) {
                    Intent intent = AppIntent.getUserLoginActivity(ProDetailBaseActivity.this);
                    intent.putExtra(UserLoginActivity.KEY_ACTION, 3);
                    // The result comes back in onActivityResult, which retries the collect request
                    // on success.
                    startActivityForResult(intent, FAV_ACTION);
                } else {
                    // loadingDlg is created in initViews after this method, but a click can only
                    // come later, so it exists by then.
                    loadingDlg.setMessage(R.string.faving);
                    loadingDlg.show();
                    addCollect(proId);
                }
            }
        });

        findViewById(R.id.Nav_Btn_right_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows whatever content doRes last set on the dialog.
                shareDialog.show();
            }
        });
    }


    /**
     * Must assign mAdapter; otherwise initViews sets a null adapter and doRes throws
     * NullPointerException when it calls mAdapter.setProDetailData.
     */
    protected void initAdapter() {

    }

    protected void initViews() {
        loadingDlg = new LoadingDialog(this);
        xListView = (XListView) findViewById(R.id.xlistview);
        commentData = new ArrayList<CommentBean>();

        //Comments Adapter
        initAdapter();

        xListView.setAdapter(mAdapter);
        // Only pull-to-refresh is active; onLoadMore below does nothing.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Set before the request so the callback's onComplete sees refresh state 1.
                state = 1;
                loadProDetail(proId);
                pgnum = 1;
            }

            @Override
            public void onLoadMore() {
            }
        });

        shareContentDialog = new ShareContentDialog(ProDetailBaseActivity.this);
        shareDialog = new ShareDialog(ProDetailBaseActivity.this);
        shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {

            @Override
            public void onSinaWeiboAuthor() {
                if (proDetailData != null) {
                    // Same flow as onTencentWeiboAuthor except for the first argument, 0 here and
                    // 1 there.
                    shareContentDialog.setInfo(0,
                            proDetailData.getLnk(), proDetailData.getTi(), proDetailData.getCon());
                    shareContentDialog.setImg(proDetailData.getImg());
                    shareContentDialog.show();
                } else {
                    Toast.makeText(ProDetailBaseActivity.this, R.string.error_pro_not_load, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTencentWeiboAuthor() {
                if (proDetailData != null) {
                    shareContentDialog.setInfo(1,
                            proDetailData.getLnk(), proDetailData.getTi(), proDetailData.getCon());
                    shareContentDialog.setImg(proDetailData.getImg());
                    shareContentDialog.show();
                } else {
                    Toast.makeText(ProDetailBaseActivity.this, R.string.error_pro_not_load, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTencentZoneAuthor() {
                if (proDetailData != null) {
                    // The share summary is the product text with its link appended.
                    String con = proDetailData.getCon() + " 链接：" + proDetailData.getLnk();
                    startTencentLogin(proDetailData.getTi(), con, proDetailData.getImg(),
                            proDetailData.getItems());
                }
            }
        });
    }

    /**
     * Builds the image list from every gallery item. Only when there are none does it fall back to
     * the single main image: 3 items give 3 URLs, 0 items give [imgPath]. imgs must not be null;
     * doRes guarantees this by replacing a null list with an empty one.
     */
    private void startTencentLogin(String title, String content, String imgPath, List<ImgBean> imgs) {
        ArrayList<String> imgArr = new ArrayList<String>();
        if (imgs.size() == 0) {
            imgArr.add(imgPath);
        }
        for (ImgBean i : imgs) {
            String path = i.getImg();
            imgArr.add(path);
        }
        Bundle bundle = new Bundle();
        // Parameters passed to shareToQzone as the share request bundle.
        bundle.putInt("req_type", 1);

        bundle.putString("title", title);//标题
        bundle.putString("summary", content);//摘要
        bundle.putStringArrayList("imageUrl", imgArr);
        bundle.putString("targetUrl", "http://share.shop-demo.example/");
        mTencent.shareToQzone(ProDetailBaseActivity.this, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    // Parses the reply from its string form. ret 0 shows the success toast and any
                    // other value the failure toast; a parse error is only logged.
                    JSONObject json = new JSONObject(String.valueOf(o));
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        Toast.makeText(ProDetailBaseActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProDetailBaseActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(ProDetailBaseActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(ProDetailBaseActivity.this, "取消分享！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Runs last in onCreate, after the views and adapter exist, because the load callback uses
     * them.
     */
    private void initDatas() {
        uid = SharedPreferencesUtil.read(this, "UID");
        proId = getIntent().getIntExtra(KEY_PRO_ID, 0);
        // With no valid id nothing is requested, and proDetailData stays null.
        if (proId > 0) {
            loadProDetail(proId);
            // pgnum is reset only when the subclass does not refresh in onResume.
            if (!refreshInResume) {
                pgnum = 0;
            }
        }
    }


    /**
     * 获取商品信息
     */
    protected void loadProDetail(int id) {
        RequestParams params = new RequestParams();
        params.put("pid", String.valueOf(id));
        // Sends MyApp.uid, not the uid field read in initDatas.
        params.put("uid", MyApp.uid);
        AsyncHttpClient c = new AsyncHttpClient();
        c.get("http://api.shop-demo.example/api/product_view", params, new DefaultAsyncCallback(this) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // onComplete runs on both success and failure, so the list's refresh state ends
                // either way; on success it runs before parsing.
                ProDetailBaseActivity.this.onComplete(xListView, state);
                doRes(s);
            }

            @Override
            public void onFail(int code, String s) {
                super.onFail(code, s);
                ProDetailBaseActivity.this.onComplete(xListView, state);
            }
        });
    }

    /**
     * Expects {code, data}, where data is read as a string and parsed again to get obj. Only code
     * 200 changes anything; other codes are ignored, and a JSONException is only logged.
     */
    private void doRes(String s) {
        try {
            JSONObject json = new JSONObject(s);
            int code = json.getInt("code");
            if (code == 200) {
                String data = json.getString("data");
                JSONObject objJson = new JSONObject(data);
                String proStr = objJson.getString("obj");
                // proDetailData is replaced only on code 200, so a failed reload keeps the
                // previous product.
                proDetailData = new Gson().fromJson(proStr, ProductDetailBean.class);
                if (null != proDetailData) {
                    shareDialog.setContent(proDetailData.getTi());
                    shareDialog.setWebUrl(proDetailData.getLnk());
                    shareDialog.setTitle(proDetailData.getTi());
                    shareDialog.setImg(proDetailData.getImg());
                    List<ImgBean> items = proDetailData.getItems();
                    // A null gallery is replaced by an empty list so startTencentLogin can iterate
                    // it.
                    if(items == null) {
                        items = new ArrayList<ImgBean>();
                        proDetailData.setItems(items);
                    } else if (items.size() > 0) {
                        // The first gallery image becomes the main image, in the bean and in the
                        // share dialog, overriding the value set above.
                        proDetailData.setImg(items.get(0).getImg());
                        shareDialog.setImg(proDetailData.getImg());
                    }
                    mAdapter.setProDetailData(proDetailData);
                    // A collect value of 1 shows the collected icon; any other value shows the
                    // uncollected one.
                    favBtn.setImageResource((1 == proDetailData.getCollect()) ?
                            R.drawable.collect : R.drawable.uncollect);
                    // Subclass hook, called last so the adapter and icon are already updated.
                    loadProCallback(proDetailData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses, called only after a product parses as non-null.
     */
    protected void loadProCallback(ProductDetailBean p) {

    }


    /**
     * Sends the collect request for the product. The loading dialog is handed to
     * DefaultAsyncCallback together with this activity.
     */
    private void addCollect(int id) {
        RequestParams params = new RequestParams();
        params.put("uid", MyApp.uid);
        params.put("pid", String.valueOf(id));
        AsyncHttpClient c = new AsyncHttpClient();
        c.get("http://api.shop-demo.example/api/collect_coll", params, new DefaultAsyncCallback(this, loadingDlg) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.getInt("code");
                    // 200 means newly collected and shows a centred toast; 201 means already
                    // collected and also sets the collected icon; any other code shows the
                    // server's msg. No branch sets the icon back to uncollected.
                    if (code == 200) {
                        favBtn.setImageResource(R.drawable.collect);
                        Toast t = Toast.makeText(mContext, "恭喜您，收藏成功！", Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    } else if (code == 201) {
                        //has been collected
                        favBtn.setImageResource(R.drawable.collect);
                        Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_LONG).show();
                    } else {
                        //error
                        Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String s) {
                super.onFail(code, s);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries only after a login started with FAV_ACTION returns RESULT_OK; a cancelled login
        // does nothing.
        if (requestCode == FAV_ACTION && resultCode == RESULT_OK) {
            loadingDlg.setMessage(R.string.faving);
            loadingDlg.show();
            addCollect(proId);
        }
    }


}
