/*
 * Runs a spinner game that costs points, in one of two modes chosen by the KEY_TYPE extra (1 by
 * default, any other value gives the second mode), which sets the title, the wheel image and the
 * angle step. On start it loads a prompt text for the mode, and on each resume it loads the user's
 * point total. Tapping the cursor asks the server to deduct points for the mode; only on success
 * is a random angle chosen and the wheel spun, and the end of the spin just plays a sound.
 */
package com.ellaza.wzmd.app.game;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.LotteryRotateView;
import com.loopj.android.http.RequestParams;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趣味游戏：谁请客 / 谁取餐
 *
 */
public class EnjoyDetail4SQKActivity extends BaseActivity {
	public static final String KEY_TYPE = "KEY_TYPE";
	private LotteryRotateView lotteryView;// 转盘幸运抽
	private TextView msgTxt, scoreTxt;
	private int type;//1:谁请客   2：谁取餐
	private SoundPool soundPool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sqk);
		type = getIntent().getIntExtra(KEY_TYPE, 1);
		initNav();
		initViews();
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		soundPool.load(this, R.raw.right, 1);// 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
		loadMsg(type);
	}
	
	private void initViews() {
		lotteryView = (LotteryRotateView) findViewById(R.id.lotteryView);
		lotteryView.setLotteryImg(type == 1 ? R.drawable.plate_who_treat : R.drawable.plate_who_do);
		lotteryView.setCursorImg(R.drawable.pointer2);
		lotteryView.setLotteryListener(new LotteryRotateView.LotteryListener() {
			
			@Override
			public void lottery(float totalAngle) {
				// The spin result stays local: no server call follows, only sample id 1 played
				// once at full volume.
				soundPool.play(1, 1, 1, 0, 0, 1);
			}

			@Override
			public void cursorClick() {
				// The field type is sent as ztype, so the deduction is charged for the current
				// mode.
				reduceScore(type);
			}
		});
		ImageView topImg = (ImageView) findViewById(R.id.ImageView_lottery_top);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topImg.getLayoutParams();
		// Multiplying before dividing keeps integer precision, for example 1080 * 2 / 3 = 720 px.
		lp.width = ScreenUtil.getScreenWidth(this) * 2/3;
		topImg.setLayoutParams(lp);
		msgTxt = (TextView) findViewById(R.id.TextView_lottery_txt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUserScore();// 页面刷新，就更新他的总积分
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}
	
	private void initNav() {
		TextView titleTxt = (TextView) findViewById(R.id.Nav_title);
		titleTxt.setText(type == 1 ? "谁请客" : "谁取餐");
		findViewById(R.id.Nav_Btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scoreTxt = (TextView) findViewById(R.id.Nav_coin);
		findViewById(R.id.coinBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no uid the user is not logged in, so the coin button goes to login instead
				// of top-up.
				if (MyApp.uid == null) {
					Intent intent = AppIntent.getUserLoginActivity(EnjoyDetail4SQKActivity.this);
					startActivity(intent);
				} else {
					Intent intent = AppIntent.getMyChargeActivity(EnjoyDetail4SQKActivity.this);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 加载提示文字
	 * @param type
	 */
	private void loadMsg(int type) {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("ztype", String.valueOf(type));
		// On a 200 code the server's msg becomes the prompt; otherwise the text stays as laid out.
		AsyncHttpClientUtil.getInstance(this).get("http://api.prize-wheel.example/api/reqData?action=reduceScore", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						msgTxt.setText(json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 减去积分，开始抽奖
	 * @param gtype
	 */
	private void reduceScore(int gtype) {
		RequestParams params = new RequestParams();
		params.put("ztype", String.valueOf(gtype));
		params.put("uid", MyApp.uid);
		AsyncHttpClientUtil.getInstance(this).get("http://api.prize-wheel.example/api/reqData?action=toReduceScore", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						int i = new Random().nextInt(12) + 1 + 60;//[61,73)
						// Mode 1 turns in 60-degree steps, so it stops at one of six orientations
						// after more than ten turns (i = 61 gives 3660 = 10 turns + 60); the other
						// mode uses 90-degree steps and four orientations (i = 61 gives 5490 = 15
						// turns + 90).
						float angle = type == 1 ? 60 * i : 90 * i;
						lotteryView.setAngle(angle);
						lotteryView.start();
					} else {
						// A refused deduction shows the server's message and no spin starts.
						Toast.makeText(EnjoyDetail4SQKActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获取用户总积分
	 */
	private void loadUserScore() {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		AsyncHttpClientUtil.getInstance(this).get("http://api.prize-wheel.example/api/product_getTotalPoints", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						// A missing totalPoints shows 0; a non-200 code or malformed JSON leaves
						// the previous value.
						JSONObject ob = json.getJSONObject("data").getJSONObject("obj");
						if (ob.has("totalPoints")) {
							scoreTxt.setText(String.valueOf(ob.getInt("totalPoints")));
						} else {
							scoreTxt.setText(String.valueOf(0));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
