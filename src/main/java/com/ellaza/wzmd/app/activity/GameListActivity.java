/*
 * Shows a fixed list of three games and the user's point total, and starts the chosen game.
 * onCreate builds the navigation bar, then the list with its adapter, then the index-to-activity
 * table and the local entries, and requests the points. Points are requested again on every
 * resume. Both the coin button and a game tap send a user with no MyApp.uid to login instead.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.GameListAdapter;
import com.ellaza.wzmd.app.bean.GameBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.game.EnjoyDetail2Activity;
import com.ellaza.wzmd.app.game.EnjoyDetail4SQKActivity;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏
 * 
 */
public class GameListActivity extends BaseActivity {
	private XListView xlistview;
	private GameListAdapter mAdapter;
	private List<GameBean> mdata;
	private TextView coinTxt;
	private TextView tiTxt;
	/**
	 * Maps the game index passed to showGame onto the activity to open; filled in initDatas and
	 * read only on a tap.
	 */
	private Map<Integer, Class<?>> gameMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		// initViews must precede initDatas, since initLocalData adds to mdata and notifies
		// mAdapter, both of which initViews creates.
		initNav();
		initViews();
		initDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPoints();// 每次进入该页面时请求积分数，
	}

	private void initNav() {
		findViewById(R.id.Nav_Btn_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tiTxt = (TextView) findViewById(R.id.Nav_title);
		tiTxt.setText("幸运转盘");
		coinTxt = (TextView) findViewById(R.id.Nav_coin);
		findViewById(R.id.coinBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a uid the coin button opens login; with one it opens the charge screen.
				if (MyApp.uid == null) {
					Intent intent = AppIntent
							.getUserLoginActivity(GameListActivity.this);
					startActivity(intent);
				} else {
					Intent intent = AppIntent
							.getMyChargeActivity(GameListActivity.this);
					startActivity(intent);
				}

			}
		});
	}

	private void initViews() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		// Integer math on half the screen width, e.g. a 1080 px wide screen gives 1080 * 8 / 16 =
		// 540.
		final int h = ScreenUtil.getScreenWidth(this) * 8 / 16;// 当屏幕滑动到第一个view后，将该View整体移动到顶部；
		xlistview.setNoScrollY(h);
		xlistview.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onXScrolling(View view) {
			}

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				System.out.println("i:" + firstVisibleItem + "i2:" + visibleItemCount
						+ "i3:" + totalItemCount);
				// Past the first two positions the limit is cleared to 0; at positions 0 and 1 it
				// is put back to h, so scrolling back up restores it.
				if (firstVisibleItem > 1) {
					xlistview.setNoScrollY(0);
					return;
				}

				xlistview.setNoScrollY(h);
			}
		});
		// The adapter holds this same list, so later adds show up after notifyDataSetChanged.
		mdata = new ArrayList<GameBean>();
		mAdapter = new GameListAdapter(this, mdata);
		mAdapter.setOnClickGameItemListener(new GameListAdapter.onClickGameItemListener() {
			@Override
			public void showGame(int which) {// 0:抽奖；1:谁请客;2:谁取餐
				//启动游戏
				if (MyApp.uid == null) {
					Intent intent = AppIntent
							.getUserLoginActivity(GameListActivity.this);
					startActivity(intent);
				} else {
					//显示指定游戏
					Class<?> clazz = gameMap.get(which);
					if(clazz != null){
						Intent intent = new Intent(GameListActivity.this, clazz);
						// Index 0 opens EnjoyDetail2Activity with no extra; 1 and 2 open the same
						// EnjoyDetail4SQKActivity and differ only by KEY_TYPE.
						if(which != 0){
							intent.putExtra("KEY_TYPE", which);
						}
						startActivity(intent);
					}
				}
			}
		});
		xlistview.setAdapter(mAdapter);
	}
	
	/**
	 * 游戏链接，0抽奖，1谁请客，2谁取餐
	 */
	private void initDatas(){
		gameMap = new HashMap<Integer, Class<?>>();
		// Keys follow the order of the entries in initLocalData: 0 draw, 1 who pays, 2 who fetches
		// the meal.
		gameMap.put(0, EnjoyDetail2Activity.class);
		gameMap.put(1, EnjoyDetail4SQKActivity.class);
		gameMap.put(2, EnjoyDetail4SQKActivity.class);
		initLocalData();
		loadPoints();
	}
	
	/**
	 * 加载积分数
	 */
	private void loadPoints(){
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		AsyncHttpClientUtil.getInstance(this).get(this, "http://api.shop.example/api/product_getTotalPoints", params , new DefaultAsyncCallback(this){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					// Only code 200 updates the coin text, read from data.obj.totalPoints; any
					// other code leaves the old value shown.
					if(json.getInt("code") == 200){
						JSONObject ob = json.getJSONObject("data").getJSONObject("obj");
						if(ob.has("totalPoints")){
							coinTxt.setText(String.valueOf(ob.getInt("totalPoints")));
						}else{
							// A 200 reply without totalPoints shows 0.
							coinTxt.setText(String.valueOf(0));
						}
					}
				} catch (JSONException e) {
					// A malformed body is only logged, so the coin text keeps its previous value.
					e.printStackTrace();
				}
			}
		});
	}

	private void initLocalData() {
		GameBean gb = new GameBean();
		gb.setTi("幸运抽奖");
		gb.setImg2(R.drawable.game1);
		mdata.add(gb);
		GameBean gb1 = new GameBean();
		gb1.setTi("谁请客");
		gb1.setImg2(R.drawable.game3);
		mdata.add(gb1);
		GameBean gb2 = new GameBean();
		gb2.setTi("谁取餐");
		gb2.setImg2(R.drawable.game2);
		mdata.add(gb2);
		// Entries are added without checking for existing ones, so this runs once, from initDatas.
		mAdapter.notifyDataSetChanged();
	}
}
