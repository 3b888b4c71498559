/*
 * Bottom-anchored share dialog that shows four share icons in a grid and routes a tap to Weixin
 * friends, the Weixin timeline, Sina Weibo or the zone callback of OnShareListener. Callers set
 * the image path, title, content and web URL before a target is picked; the Weixin targets load
 * that image through ImageLoader, shrink it into a thumbnail and send a webpage message. The Weibo
 * checks read a stored access token and its lifetime from SharedPreferences, start authorization
 * when it is missing or stale, and report readiness through OnShareListener. A multi-image
 * timeline path writes each image to a file on a worker thread and hands the file URIs to a
 * Handler, guarded by a flag that dismissing the loading dialog clears.
 */
package com.ellaza.wzmd.app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.ShareAdapter;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.util.FileUtil;
import com.ellaza.wzmd.app.util.ImageUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享dialog
 */
public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {

	private GridView gridView;
	/**
	 * Drawable ids of the grid icons; their order must match the position cases in onItemClick.
	 */
	private List<Integer> mData;
	private ShareAdapter mAdapter;
	private OnShareListener mListener;
	private Context mContext;
	/**
	 * Share payload filled by the setters and read only when a share runs, so it must be set
	 * before the user picks a target.
	 */
	private String content, imgPath, title, webUrl;
	private LoadingDialog mLoadingDlg;
	private AuthorizeDialog authorizeDialog;
	/**
	 * Set true when the image-writing thread starts and cleared if the loading dialog is dismissed
	 * while that thread is alive; the thread posts its result only while this is still true.
	 */
	private boolean threadFlag;

	public ShareDialog(Context context) {
		super(context, R.style.ShareDialog);
		mContext = context;
		initViews();
		initDatas();

	}

	private void initViews() {

		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_share, null);
		setContentView(v);

		setCancelable(true);
		Window dlgWin = getWindow();
		// Anchors the dialog at the bottom and stretches it to full width; height follows the grid
		// content.
		dlgWin.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dlgWin.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlgWin.setAttributes(lp);
		gridView = (GridView) v.findViewById(R.id.GridView_data);
		mData = new ArrayList<Integer>();
		mAdapter = new ShareAdapter(getContext(), mData);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);

		findViewById(R.id.Btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dismiss();
					}
				});

		// The authorize prompt forwards confirmation to onTencentWeiboAuthor and closes itself;
		// mListener is read at click time, so the listener may be set after construction.
		authorizeDialog = new AuthorizeDialog(getContext());
		authorizeDialog
				.setOnAuthorizeListener(new AuthorizeDialog.OnAuthorizeListener() {

					@Override
					public void onAuthorize() {

						if (mListener != null) {
							mListener.onTencentWeiboAuthor();
						}

						authorizeDialog.dismiss();

					}
				});

		mLoadingDlg = new LoadingDialog(getContext());
		mLoadingDlg.setMessage("授权中...");
	}

	private void initDatas() {
		// Positions 0 to 3 are Weixin friends, Weixin timeline, Sina Weibo and zone, in the order
		// onItemClick handles them.
		mData.add(R.drawable.sns_weixin_icon);
		mData.add(R.drawable.sns_weixin_zone_icon);
		mData.add(R.drawable.sns_sina_icon);
		mData.add(R.drawable.sns_qzone_icon);

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The share dialog closes before any action starts, so the authorize and loading dialogs
		// appear on their own.
		dismiss();
		switch (position) {
		case 0:

			// Flag 1 selects the chat session scene and flag 0 the timeline in shareOnWeiXin, so
			// position 0 sends to a friend and position 1 to the timeline.
			loadImgAndShareOnWeiXin(1);

			break;
		case 1:
			loadImgAndShareOnWeiXin(0);
			break;
		case 2:
			startSinaWeibo(getContext());
			break;
		case 3:
			if (mListener != null) {
				mListener.onTencentZoneAuthor();
			}
			break;
		}
	}

	/**
	 * 在后台线程加载分享图片，加载完成（或失败）后分享到微信
	 * 
	 * @param flag
	 *            1 好友，0 朋友圈
	 */
	private void loadImgAndShareOnWeiXin(final int flag) {
		final Context context = getContext();
		// Loading is asynchronous and a failed load still shares, with the launcher icon as
		// thumbnail; title, content and webUrl are read only when loading ends, so setter calls
		// made before then change the message.
		ImageLoader.getInstance().loadImage(imgPath, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				shareOnWeiXin(context, loadedImage, title, content, webUrl, flag);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				shareOnWeiXin(context, null, title, content, webUrl, flag);
			}
		});
	}

	/**
	 * 设置分享图片
	 * 
	 * @param imgPath
	 */
	public void setImg(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	/**
	 * 分享到腾讯微博
	 * 
	 * @param context
	 */
	private void startTencentWeibo(Context context) {
		String access_token = SharedPreferencesUtil.read(context,
				"TENCENT_WEIBO_ACCESS_TOKEN");
		long expire_in = SharedPreferencesUtil.readLong(context,
				"TENCENT_EXPIRE_IN", 0l);
		long author_time = SharedPreferencesUtil.readLong(context,
				"TENCENT_WEIBO_AUTHOR_TIME", 0l);

		// expire_in is in seconds and author_time in milliseconds, so a token stored with
		// expire_in 7200 counts as expired once 7,200,000 ms have passed; with nothing stored both
		// default to 0 and the check is true, which shows the authorize prompt.
		if (access_token == null || System.currentTimeMillis() - author_time >= 1000 * expire_in) {
			authorizeDialog.show();
			
		} else {
			if (mListener != null) {
				mListener.onTencentWeiboAuthor();
			}
		}
	}

	/**
	 * 分享到新浪微博
	 * 
	 * @param context
	 */
	private void startSinaWeibo(Context context) {
		String access_token = SharedPreferencesUtil.read(context,
				"SINA_WEIBO_ACCESS_TOKEN");

		long expire_in = SharedPreferencesUtil.readLong(context,
				"SINA_WEIBO_EXPIRE_IN", 0l);
		long author_time = SharedPreferencesUtil.readLong(context,
				"SINA_WEIBO_AUTHOR_TIME", 0l);

		// Same expiry rule as the Tencent check: a missing token or an elapsed lifetime starts
		// authorization, otherwise the listener is told directly.
		if (access_token == null || System.currentTimeMillis() - author_time >= 1000 * expire_in) {
			sinaWeiboAuthorize(context);
		} else {
			if (mListener != null) {
				mListener.onSinaWeiboAuthor();
			}
		}
	}

	public void sinaWeiboAuthorize(final Context context) {
		// Arguments are the app key, the redirect URL and the comma-separated permission scope
		// requested from the user.
		WeiboAuth mWeiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY",
				"http://share.example/",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mWeiboAuth.anthorize(new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle values) {
				// expires_in arrives as a string of seconds; Long.valueOf throws on a null or
				// non-numeric value, so the authorize time would not be stored.
				String uid = values.getString("uid");
				String access_token = values.getString("access_token");
				String expires_in = values.getString("expires_in");

				SharedPreferencesUtil.write(context,
						"SINA_WEIBO_ACCESS_TOKEN", access_token);
				SharedPreferencesUtil.write(context,
						"SINA_WEIBO_OPEN_ID", uid);
				SharedPreferencesUtil.writeLong(context,
						"SINA_WEIBO_EXPIRE_IN", Long.valueOf(expires_in));
				// The current time becomes the start of the expiry window that startSinaWeibo
				// checks.
				SharedPreferencesUtil.writeLong(context,
						"SINA_WEIBO_AUTHOR_TIME",
						System.currentTimeMillis());

				Toast.makeText(context, "授权成功！", Toast.LENGTH_SHORT).show();

				// A fresh authorization notifies the listener just as an already valid token does.
				if (mListener != null) {
					mListener.onSinaWeiboAuthor();
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Callbacks through which the posting for each target is done outside this dialog, called once
	 * a usable token exists or authorization is confirmed.
	 */
	public interface OnShareListener {

		public void onTencentWeiboAuthor();

		public void onSinaWeiboAuthor();

		public void onTencentZoneAuthor();
	}

	public void setOnShareListener(OnShareListener listener) {
		mListener = listener;
	}

	/**
	 * 分享到微信
	 * 
	 * @param context
	 *            上下文
	 * @param bmp
	 *            缩略图
	 * @param content
	 *            分享的内容
	 */
	public boolean shareOnWeiXin(Context context, Bitmap bmp, String title,
			String content, String webUrl, int flag) {

		// Ends true only when registration succeeds, Weixin is installed and sendReq accepts the
		// request; every other path ends false after a toast.
		boolean rflag = false;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");

		rflag = iwxapi.registerApp("YOUR_WEIXIN_APP_ID");

		// 判断微信是否安装
		if (rflag && iwxapi.isWXAppInstalled()) {

			// A null or empty URL falls back to the default page, which then also appears in the
			// description after the link label.
			if (webUrl == null || webUrl.length() == 0) {
				webUrl = "http://share.example/";
			}
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webUrl;

			WXMediaMessage msg = new WXMediaMessage(webpage);

			msg.description = content + " 链接:" + webUrl;
			msg.title = title;

			Bitmap thumbBmp;
			if (bmp != null) {
				// The thumbnail is always 80 by 80 whatever the source aspect ratio; the true
				// argument turns on filtering for the downscale.
				thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
			} else {
				thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher), 80, 80, true);
			}

			if (thumbBmp != null) {
				msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);

			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();

			// The id is the type followed by the current millisecond time, so separate requests
			// get distinct ids unless two are built in the same millisecond.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession);

			rflag = iwxapi.sendReq(req);

			if (!rflag) {
				Toast.makeText(context, "分享失败!", Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(context, "抱歉，请先安装微信！", Toast.LENGTH_SHORT).show();
			rflag = false;

		}
		return rflag;
	}

	/**
	 * With a null type only the millisecond time is returned.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 自定义Handler

	@SuppressLint("HandlerLeak")
	private void shareToWxZoneWithMultiImgs(final List<ImgBean> items) {

		// Handler() binds to the looper of the calling thread, so this method must run on a thread
		// with a looper, normally the main thread, where startActivity and dismiss then run.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 通过ComponentName可以指定跳转到微信的任何页面
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.tools.ShareToTimeLineUI");
				intent.setComponent(componentName);
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("image/*");
				ArrayList<Uri> imageUris = (ArrayList<Uri>) msg.obj;
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						imageUris);

				mContext.startActivity(intent);

				// Dismissing here also runs the dismiss listener, which interrupts the worker only
				// if it is still alive.
				mLoadingDlg.dismiss();
			}
		};

		mLoadingDlg.setMessage("图片处理中...");
		mLoadingDlg.show();

		final Thread mThread = new Thread() {
			@Override
			public void run() {

				threadFlag = true;
				ArrayList<Uri> imageUris = new ArrayList<Uri>();

				int i = 0;
				for (ImgBean img : items) {
					String path = img.getImg();
					Bitmap bmp = ImageLoader.getInstance().loadImageSync(path);
					// Files are named c_0.jpg, c_1.jpg and so on by item index; the index advances
					// even when a write fails, so names stay tied to positions while failed items
					// are left out of the URI list.
					File file = FileUtil.getFile("com/ellaza/zsyz/img", "c_" + i + ".jpg");

					if (file != null) {
						boolean written = FileUtil.write(file, bmp);
						if (written) {
							imageUris.add(Uri.fromFile(file));
						}
					}
					i++;

				}

				// Skips the post when the loading dialog was dismissed during processing, so no
				// activity starts after the user cancels.
				if (threadFlag) {
					Message msg = new Message();
					msg.obj = imageUris;
					mHandler.sendMessage(msg);
				}
			}
		};
		mThread.start();

		// The listener is attached after start; a dismissal while the thread is alive interrupts
		// it and clears threadFlag so its result is dropped.
		mLoadingDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (mThread != null && mThread.isAlive()) {
					mThread.interrupt();
					threadFlag = false;
				}
			}
		});

	}
}
