/*
 * Runs a points-based lucky-draw wheel. On creation it fetches the current and next prize, and
 * each resume refreshes the user's point total in the nav bar. Tapping the wheel's cursor asks the
 * server to deduct points for the current prizeId. The reply carries a draw record id, a verify
 * code and a win status, and the status picks the spin angle. When the spin ends, the code and
 * record id are sent back for verification and the server's message is shown in a dialog, so
 * reduceScore must succeed before checkValidCode, which must finish before the dialog's confirm
 * button reads winState.
 */
package com.ellaza.wzmd.app.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.LotteryDialog;
import com.ellaza.wzmd.app.net.AsyncHttpClientUtil;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.LotteryRotateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EnjoyDetail2Activity extends BaseActivity {
	private TextView nowLotteryTxt, nextLotteryTxt, scoreTxt, msgTxt;
	private ImageView nowLotteryImg;
	private DisplayImageOptions options;
	private LotteryRotateView lotteryView;
	private LotteryDialog lotteryDialog;
	private Context mContext;
	/**
	 * Odd multiples of 180 degrees, used for a losing spin; added to whole turns, they leave the
	 * wheel half a turn away from where it started.
	 */
	private int[] failVec = new int[] { 1, 3, 5, 7, 9, 11 };
	/**
	 * Even multiples of 180 degrees, used for a winning spin, so the wheel comes to rest at its
	 * starting orientation; one entry is picked at random per spin.
	 */
	private int[] succVec = new int[] { 2, 4, 6, 8, 10, 12 };
	/**
	 * rewardId and validCode come from the deduct reply and are echoed in the verification
	 * request; prizeId comes from the current-prize info and stays 0 if none was ever returned.
	 */
	private int rewardId, prizeId;
	/**
	 * Holds the verified status; only "2" makes the dialog's confirm button open the rewards
	 * screen.
	 */
	private String validCode, winState;
	private SoundPool soundPool;
	private List<PrizeBean> mPrizes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_enjoy_detail2);
		mContext = this;
		initNav();
		initViews();
		// Images show the loading drawable while loading, for an empty URI and on failure, are
		// cached in memory and on disk, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_loading)
				.showImageOnLoading(R.drawable.icon_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.showImageOnFail(R.drawable.icon_loading)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		soundPool.load(this, R.raw.right, 1);// 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
		// Only prize info is fetched here; the point total comes from onResume, which runs after
		// onCreate.
		loadMsg();
	}

	protected void initViews() {
		nowLotteryTxt = (TextView) findViewById(R.id.TextView_lottery_now);
		nextLotteryTxt = (TextView) findViewById(R.id.TextView_lottery_next);
		nowLotteryImg = (ImageView) findViewById(R.id.ImageView_lottery_now);
		lotteryView = (LotteryRotateView) findViewById(R.id.lotteryView);
		lotteryView.setLotteryImg(R.drawable.plate_lucky);
		int margin = ScreenUtil.getPixel(this, 75);
		lotteryView.setCursorImg(R.drawable.lottery_cursor_icon, margin, 0.55f);
		lotteryView
				.setLotteryListener(new LotteryRotateView.LotteryListener() {

					@Override
					public void lottery(float totalAngle) {
						// Plays sample id 1, the sound loaded in onCreate, once at full volume on
						// both channels and at normal rate.
						soundPool.play(1, 1, 1, 0, 0, 1);
						// The spin has ended, so the verify code and record id stored by
						// reduceScore are sent for checking.
						checkValidCode();
					}

					@Override
					public void cursorClick() {
						// Each cursor tap sends a new deduct request for the current prizeId; the
						// wheel only starts once the server accepts it.
						reduceScore(prizeId);
					}
				});
		msgTxt = (TextView) findViewById(R.id.TextView_lottery_txt);
		lotteryDialog = new LotteryDialog(this);
		lotteryDialog.setBtns("确定", null);
		lotteryDialog.setOnSubmitClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
				// winState is null until a verification reply arrives; calling equals on the
				// literal avoids a null check.
				if ("2".equals(winState)) {
					// 中奖
					Intent intent = AppIntent.getMyRewardActivity(EnjoyDetail2Activity.this);
					startActivity(intent);
				}
			}
		});
		lotteryDialog.setOnCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
			}
		});
		findViewById(R.id.coinBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in uid the coin button opens login, otherwise the top-up
				// screen.
				if (MyApp.uid == null) {
					Intent intent = AppIntent.getUserLoginActivity(EnjoyDetail2Activity.this);
					startActivity(intent);
				} else {
					Intent intent = AppIntent.getMyChargeActivity(EnjoyDetail2Activity.this);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume picks up points changed while another screen was on top, such
		// as the top-up screen opened by the coin button.
		loadUserScore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	private void initNav() {
		TextView titleTxt = (TextView) findViewById(R.id.Nav_title);
		titleTxt.setText("幸运抽奖");
		findViewById(R.id.Nav_Btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scoreTxt = (TextView) findViewById(R.id.Nav_coin);
	}
	/**
	 * 加载幸运抽奖的基本信息
	 */
	private void loadMsg() {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		// Only a 200 code updates the views; other codes leave the texts as they were, and
		// malformed JSON is only logged.
		AsyncHttpClientUtil.getInstance(mContext).get("http://api.prize-wheel.example/api/regEntertainmentData?action=turnList", params, new DefaultAsyncCallback(mContext) {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						JSONObject data = json.getJSONObject("data");
						// The current prize supplies the explanation, title, time and image, plus
						// the prizeId later sent with each draw.
						if (data.has("nowPrize")) {
							String nPrize = data.getString("nowPrize");
							Type typeOfTA = new TypeToken<PrizeBean>(){}.getType();
							// Gson fills PrizeBean by matching JSON keys to its field names.
							PrizeBean pa = new Gson().fromJson(nPrize, typeOfTA);
							msgTxt.setText(pa.getScoreExplain());
							nowLotteryTxt.setText("本时间段抽奖：" + pa.getTitle()+ "\n" + pa.getLotteryTime());
							prizeId = pa.getPrizeId();
							ImageLoader.getInstance().displayImage(pa.getImgUrl(), nowLotteryImg, options);
						} else {
							// With no current prize, prizeId keeps its previous value, which is 0
							// on the first load.
							msgTxt.setText("暂无抽奖");
						}
						if (data.has("nextPrize")) {
							String tPrize = data.getString("nextPrize");
							Type typeOfTB = new TypeToken<PrizeBean>(){}.getType();
							PrizeBean pb = new Gson().fromJson(tPrize, typeOfTB);
							nextLotteryTxt.setText("下次奖品：" + pb.getTitle() + "\n" + pb.getLotteryTime());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 减去积分，开始抽奖
	 * 
	 * @param prizeId
	 */
	private void reduceScore(int prizeId) {
		RequestParams params = new RequestParams();
		params.put("prizeId", String.valueOf(prizeId));
		params.put("uid", MyApp.uid);
		AsyncHttpClientUtil.getInstance(mContext).get("http://api.prize-wheel.example/api/regEntertainmentData?action=reduceScore", params, new DefaultAsyncCallback(mContext) {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						// 更新总的积分
						loadUserScore();
						JSONObject res = json.getJSONObject("data");
						rewardId = res.getInt("userPrizeId");
						validCode = res.getString("verifyCode");
						String isReward = res.getString("winStatus");// 1不中奖.2中奖
						// For example, a losing reply with index 2 gives 5 * 180 = 900 extra
						// degrees, so angle = 10800 + 900 = 11700, which is 32 full turns plus
						// 180.
						int index = new Random().nextInt(6);// [0,6)
						float extraDa = 0;
						// Any status other than "1" takes the winning angles.
						if ("1".equals(isReward)) {
							extraDa = failVec[index] * 180;
						} else {
							extraDa = succVec[index] * 180;
						}
						// 30 full turns give a long spin before the offset decides where it stops.
						float angle = 360 * 30 + extraDa;
						lotteryView.setAngle(angle);
						lotteryView.start();
					} else {
						// A refused deduction shows the server's message and the wheel does not
						// spin.
						Toast.makeText(mContext, json.getString("msg"),
								Toast.LENGTH_SHORT).show();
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
		AsyncHttpClientUtil.getInstance(this).get("http://api.prize-wheel.example/api/product_getTotalPoints", params,new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						// The total sits under data.obj; a missing totalPoints shows 0, while a
						// non-200 code leaves the old value in place.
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

	/**
	 * 检查验证码是否中奖
	 */
	private void checkValidCode() {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		// These are the values from the latest successful deduct reply.
		params.put("verifyCode", validCode);
		params.put("userPrizeId", String.valueOf(rewardId));
		AsyncHttpClientUtil.getInstance(this).get("http://api.prize-wheel.example/api/regEntertainmentData?action=verifyScore", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						JSONObject data = json.getJSONObject("data");
						// winState is stored before the dialog is shown, so its confirm button
						// sees this draw's result.
						winState = data.getString("winStatus");
						lotteryDialog.setMsg(json.getString("msg"));
						lotteryDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Prize info that Gson parses from the current and next prize JSON; the score field is named
	 * socres, so the JSON key has to use that spelling for it to be filled.
	 */
	class PrizeBean {
		private int prizeId;
		private String imgUrl;
		private String title;
		private String scoreExplain;
		private int status;
		private String lotteryTime;// 抽奖的时间段
		private String socres;
		private int islottery;

		public void setScoreExplain(String explain) {
			scoreExplain = explain;
		}

		public String getScoreExplain() {
			return scoreExplain;
		}

		public void setScore(String score) {
			socres = score;
		}

		public String getScore() {
			return socres;
		}

		public String getLotteryTime() {
			return lotteryTime;
		}

		public void setLotteryTime(String lotteryTime) {
			this.lotteryTime = lotteryTime;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getIslottery() {
			return islottery;
		}

		public void setIslottery(int islottery) {
			this.islottery = islottery;
		}

		public int getPrizeId() {
			return prizeId;
		}

		public void setPrizeId(int prizeId) {
			this.prizeId = prizeId;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
	}
}
