/*
 * Handles broadcasts from the JPush SDK and acts only when the user opens a notification. It
 * parses the notification's extra JSON into RecBean with Gson. If that yields an object, it opens
 * the main activity with the product id, the type and a detail action. Otherwise it starts the
 * splash activity the way the launcher icon does. Registration and custom-message broadcasts are
 * ignored, and a received notification is only printed.
 */
package com.ellaza.wzmd.app.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ellaza.wzmd.app.SplashActivity;
import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.google.gson.Gson;

public class JPushReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())){
			
		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){

		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
			System.out.println("收到了通知");
		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			Intent launchIntent = null;
			RecBean recb = null;
			try{
				// A missing or empty extra makes Gson return null. Malformed JSON, or a null
				// bundle, throws; the error is logged and recb stays null, so every one of these
				// cases takes the splash path.
				recb = new Gson().fromJson(bundle.getString(JPushInterface.EXTRA_EXTRA),RecBean.class);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(recb == null){
					launchIntent = new Intent(Intent.ACTION_MAIN);
			      launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			      launchIntent.setClass(context, SplashActivity.class);
			      // NEW_TASK is needed because a receiver's context has no activity task.
			      // RESET_TASK_IF_NEEDED with the launcher category brings the app up as its home
			      // icon would.
			      launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			      context.startActivity(launchIntent);
				}
				else{
					launchIntent = AppIntent.getMainActivity(context);
					// JSON keys that are absent leave proId and type at 0.
					launchIntent.putExtra("KEY_PRO_ID", recb.getProId());
					launchIntent.putExtra("KEY_TYPE", recb.getType());
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.putExtra("KEY_ACTION", MainActivity.ACTION_DETAIL);
					context.startActivity(launchIntent);
				}
			}
			
		}
	}
	
	/**
	 * Gson fills these fields by name from the keys proId and type.
	 */
	class RecBean{
		int proId;
		public int getProId() {
			return proId;
		}
		public void setProId(int proId) {
			this.proId = proId;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		int type;
	}

}
