/*
 * Shows the current user's published items in a pull-to-refresh list and lets them edit or delete
 * those items. Every resume reloads page 0. loadData sends a page request, and doRes either
 * replaces or appends the parsed items, depending on the state field the caller set beforehand;
 * pgnum advances only after an append succeeds. The right nav button toggles isDel, which switches
 * on the adapter's selection marks, fades the delete panel in or out, and changes what an item tap
 * does. Deleting gathers the marked pids, asks for confirmation, calls the server and, on code
 * 200, removes the still-marked beans from mData.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.MyPubAdapter;
import com.ellaza.wzmd.app.bean.PubProductBean;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-我的发布
 */
public class MyPubActivity extends BaseActivity {
    private XListView xListView;
    private MyPubAdapter mAdapter;
    private List<PubProductBean> mData;
    /**
     * Which kind of load the pending request belongs to: 0 first load, 1 pull refresh, 2 load
     * more. doRes uses it to choose between replacing and appending, and it is passed to
     * onComplete.
     */
    private int state;
    /**
     * Index of the last page merged into mData; pages start at 0 on this screen.
     */
    private int pgnum;
    private LoadingDialog mLoadingDlg;

    private TextView rightBtn;
    private TextView allSelBtn;
    private View containerDel;
    /**
     * Also cleared by the nav button whenever delete mode is turned off.
     */
    private boolean isAll;//是否选中全部
    private boolean isDel;//是否是删除功能
    private ConfirmDialog confirmDialog;// 提示信息对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pub);
        initNav();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload runs on every resume, not only once in onCreate, so returning from an edit
        // screen refetches page 0 and replaces the list.
        initDatas();
    }

    private void initNav() {
        findViewById(R.id.Nav_Btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.Nav_title)).setText("我的发布");
        rightBtn = (TextView) findViewById(R.id.Nav_Btn_right);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDel = !isDel;
                rightBtn.setText(isDel ? "完成" : "编辑");
                mAdapter.setShowDelSel(isDel);
                mAdapter.notifyDataSetChanged();
                toggleBtnPanel();
                // Leaving delete mode clears isAll, and toggleSelAll then unmarks every item, so
                // old marks do not carry into the next delete session.
                if (!isDel) {
                    isAll = false;
                    toggleSelAll();
                }
            }
        });
    }

    /**
     * 初始化views
     */
    private void initViews() {
        containerDel = findViewById(R.id.container_btn);
        mLoadingDlg = new LoadingDialog(this);
        xListView = (XListView) findViewById(R.id.xlistview);
        xListView.setPullRefreshEnable(true);// 下拉刷新使能
        // Starts disabled; doRes turns it on only when the server's tnum is larger than the number
        // of items loaded.
        xListView.setPullLoadEnable(false);// 上拉加载更多使能
        mData = new ArrayList<PubProductBean>();
        mAdapter = new MyPubAdapter(this, mData);
        xListView.setAdapter(mAdapter);
        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh resets pgnum to 0 before requesting, so doRes replaces the whole list
                // with page 0.
                state = 1;
                pgnum = 0;
                loadData(pgnum);
            }

            @Override
            public void onLoadMore() {
                // Requests pgnum + 1 but leaves pgnum alone; doRes increments it only after a
                // successful parse, so a failed load more asks for the same page again. Example:
                // pgnum 0 requests page 1, and success makes pgnum 1.
                state = 2;
                loadData(pgnum + 1);
            }
        });

        allSelBtn = (TextView) findViewById(R.id.Btn_all_sel);
        allSelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isAll = !isAll;
                toggleSelAll();
            }
        });
        findViewById(R.id.Btn_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitDelCollect();
            }
        });
        mAdapter.setOnPubItemClickListener(new MyPubAdapter.OnPubItemClickListener() {

            @Override
            public void onItemClick(int position) {
                PubProductBean item = mData.get(position);
                // In delete mode a tap only flips this item's mark and never opens a screen.
                if (isDel) {
                    item.setDel(!item.isDel());
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (item != null) {
                        // The detail screen class is looked up by type id in MyApp.proDetailMap; a
                        // type with no entry makes the tap do nothing.
                        Class<?> clazz = MyApp.proDetailMap.get(item.getTypeId());
                        if (clazz != null) {
                            Intent intent = new Intent(MyPubActivity.this, clazz);
                            // Types 130 and 131 pass the pid as KEY_PRO_ID, and 132 passes it as
                            // KEY_CATE_ID. Any other mapped type starts its screen with no extras.
                            if (item.getTypeId() == 130) {
                                intent.putExtra("KEY_PRO_ID", item.getPid());
                                intent.putExtra("KEY_NAV_TITLE", "详情");
                            } else if (item.getTypeId() == 131) {
                                intent.putExtra("KEY_PRO_ID", item.getPid());
                                intent.putExtra("KEY_NAV_TITLE", "详情");
                            } else if (item.getTypeId() == 132) {
                                intent.putExtra("KEY_CATE_ID", item.getPid());
                                intent.putExtra("KEY_NAV_TITLE", "详情");
                            }
                            MyPubActivity.this.startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onEdit(int position) {
                // Each type id opens its own edit screen with KEY_ACTION 1. Types 130 and 131 send
                // the type id as KEY_ID and the pid as KEY_CATE_ID, while 132 sends the type id as
                // KEY_CATE_ID and the pid as KEY_PUB_ID.
                PubProductBean p = mData.get(position);
                Intent intent = new Intent();
                if (p.getTypeId() == 131) {// 复数
                    intent.setClass(MyPubActivity.this, EditPluralizeActivity.class);
                    intent.putExtra("KEY_ID", p.getTypeId());
                    intent.putExtra("KEY_CATE_ID", p.getPid());
                    intent.putExtra("KEY_ACTION", 1);
                    intent.putExtra("KEY_NAV_TITLE", "修改发布");
                } else if (p.getTypeId() == 132) {// 雷锋
                    intent.setClass(MyPubActivity.this, EditHotActivity.class);
                    intent.putExtra("KEY_CATE_ID", p.getTypeId());
                    intent.putExtra("KEY_NAV_TITLE", "修改雷锋墙发布");
                    intent.putExtra("KEY_ACTION", 1);
                    intent.putExtra("KEY_PUB_ID", p.getPid());
                } else if (p.getTypeId() == 130) {// 二手
                    intent.setClass(MyPubActivity.this, EditSecondActivity.class);
                    intent.putExtra("KEY_ID", p.getTypeId());
                    intent.putExtra("KEY_CATE_ID", p.getPid());
                    intent.putExtra("KEY_NAV_TITLE", "修改发布");
                    intent.putExtra("KEY_ACTION", 1);
                }
                MyPubActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 切换全选文字
     */
    private void toggleSelAll() {
        // Sets every loaded item's mark to isAll, so select-all and deselect-all both rewrite all
        // of mData, not just the visible rows.
        allSelBtn.setText(isAll ? "取消全选" : "全选");
        for (PubProductBean item : mData) {
            item.setDel(isAll);
        }
        mAdapter.notifyDataSetChanged();
    };

    /**
     * 切换删除面板显示
     */
    private void toggleBtnPanel() {
        if (isDel) {
            // The panel is made visible before the fade-in starts so the animation can be seen.
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            containerDel.setVisibility(View.VISIBLE);
            anim.setDuration(300);
            containerDel.startAnimation(anim);
        } else {
            // The view is set to GONE only in onAnimationEnd, which keeps the panel on screen for
            // the 300 ms fade-out.
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    containerDel.setVisibility(View.GONE);
                }
            });
            containerDel.startAnimation(anim);
        }
    };

    /**
     * 初始化数据
     */
    private void initDatas() {
        firstLoad();
    }

    /**
     * 首次加载
     */
    private void firstLoad() {
        // state is set to 0 before the request so doRes replaces the list and sendStartMessage
        // applies its first-load delay.
        state = 0;
        xListView.firstRefresh();// 自动刷新
        pgnum = 0;
        mAdapter.setSelIndex();
        loadData(pgnum);
    }

    /**
     * 加载数据
     */
    private void loadData(int page) {
        // Dividers are hidden while loading; doRes sets them back to 2 only when the result list
        // is not empty.
        xListView.setDividerHeight(0);
        RequestParams params = new RequestParams();
        // The page goes out as a string pageIndex, together with the uid held in MyApp.
        params.put("pageIndex", String.valueOf(page));
        params.put("uid", MyApp.uid);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.campus-app.example/api/product_myRelease", params, new DefaultAsyncCallback(this) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                doRes(s);
            }

            @Override
            public void onFail(int code, String s) {
                super.onFail(code, s);
                // On failure mData is left unchanged and only the list's refresh or load state is
                // finished.
                onComplete(xListView, state);
            }

            @Override
            public void sendStartMessage() {
                super.sendStartMessage();
                // Only for the first load (state 0), this waits one second after the start message
                // is sent.
                if (state == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取返回数据
     * 
     * @param s
     */
    private void doRes(String s) {
        try {
            // The reply carries code and msg, plus data, which is itself read as a string and
            // parsed again as a JSON object.
            JSONObject response =new JSONObject(s);
            if (response.getInt("code") == 200) {
                JSONObject res =new JSONObject(response.getString("data"));
                // When the reply has no tnum this stays 0, so the check below turns load more off.
                int tnum=0;
                if(res.has("tnum")){
                    tnum = res.getInt("tnum");
                }
                String items = res.getString("items");
                Type typeOfT = new TypeToken<List<PubProductBean>>() {}.getType();
                List<PubProductBean> pros = new Gson().fromJson(items, typeOfT);
                // A first load or refresh (state 0 or 1) replaces mData; load more (state 2)
                // appends and advances pgnum.
                if (state != 2) {
                    mData.clear();
                } else {
                    pgnum++;
                }
                mData.addAll(pros);
                if (mData.size() > 0) {
                    mAdapter.setEmpty(false);
                    xListView.setDividerHeight(2);
                } else {
                    mAdapter.setEmpty(true);
                }
                mAdapter.notifyDataSetChanged();
                // Example: tnum 25 with 20 items loaded turns load more on; once all 25 are loaded
                // it turns off.
                if(tnum > mData.size()) {
                    xListView.setPullLoadEnable(true);
                } else {
                    xListView.setPullLoadEnable(false);
                }
            } else {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
        } finally {
            // The finally block runs onComplete after success, after a non-200 code, and after a
            // JSON error alike.
            onComplete(xListView, state);
        }
    }

    /**
     * 删除
     * @param ids
     */
    private void del(String ids) {
        RequestParams params = new RequestParams();
        params.put("uid", MyApp.uid);
        // Sends uid, type "2" and the comma-separated pids; the callback is given mLoadingDlg.
        params.put("type", "2");
        params.put("itemIds", ids);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.campus-app.example/api/collect_delBatch", params, new DefaultAsyncCallback(this, mLoadingDlg) {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject response = new JSONObject(s);
                    if (response.getInt("code") == 200) {
                        // The marked beans are collected first and removed in a second loop,
                        // because removing from mData while the for-each is iterating it would
                        // throw ConcurrentModificationException.
                        List<PubProductBean> dels = new ArrayList<PubProductBean>();
                        for (PubProductBean p : mData) {
                            if (p.isDel()) {
                                dels.add(p);
                            }
                        }
                        for (PubProductBean dp : dels) {
                            mData.remove(dp);
                        }
                        mAdapter.notifyDataSetChanged();
                        
                    }
                    // The server's msg is shown whether or not the code is 200.
                    Toast.makeText(MyPubActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交删除数据
     */
    private void submitDelCollect() {
        // The dialog is built once and reused. Its submit listener reads mData when it is clicked,
        // so it always sees the current marks.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.tip);
            confirmDialog.setMsg("确定要删除吗？");
            confirmDialog.setBtns("确定", "取消");
            confirmDialog.setOnSubmitClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String ids = "";
                    for (PubProductBean p : mData) {
                        if (p.isDel()) {
                            // Builds a string like ",12,15"; the substring below removes the
                            // leading comma, giving "12,15".
                            ids += "," + p.getPid();
                        }
                    }
                    // If nothing is marked, ids stays empty and only a hint is shown. In both
                    // cases the dialog is closed afterwards.
                    if (ids.length() > 1) {
                        ids = ids.substring(1);
                        del(ids);
                    } else {
                        Toast.makeText(MyPubActivity.this, "请选择要删除的信息！", Toast.LENGTH_SHORT).show();
                    }
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.show();
    }
}
