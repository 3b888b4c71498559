/*
 * Factory for explicit Intents that open the app's screens. Each one is bound to the given Context
 * and carries no extras or flags; callers add any extras and call startActivity themselves. A new
 * Intent is built on every call, so extras one caller adds never show up for another caller. toTel
 * is the exception: it builds an implicit ACTION_DIAL intent that opens the dialer with the number
 * filled in, without placing the call.
 */
package com.ellaza.wzmd.app.constants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ellaza.wzmd.app.activity.ChargeOrderSubmitActivity;
import com.ellaza.wzmd.app.activity.ContactActivity;
import com.ellaza.wzmd.app.activity.EditPluralizeActivity;
import com.ellaza.wzmd.app.activity.EditSecondActivity;
import com.ellaza.wzmd.app.activity.FeedbackActivity;
import com.ellaza.wzmd.app.activity.FindPwdActivity;
import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.activity.MyChargeActivity;
import com.ellaza.wzmd.app.activity.MyFavActivity;
import com.ellaza.wzmd.app.activity.MyOrderActivity;
import com.ellaza.wzmd.app.activity.MyPubActivity;
import com.ellaza.wzmd.app.activity.MyOrderDetailActivity;
import com.ellaza.wzmd.app.activity.MyRewardActivity;
import com.ellaza.wzmd.app.activity.Pro2CommentActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2SecondDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopDetailActivity;
import com.ellaza.wzmd.app.activity.ProOrderPayActivity;
import com.ellaza.wzmd.app.activity.ProductOrderActivity;
import com.ellaza.wzmd.app.activity.ScrollImgActivity;
import com.ellaza.wzmd.app.activity.UserLoginActivity;
import com.ellaza.wzmd.app.activity.UserManageActivity;
import com.ellaza.wzmd.app.activity.UserRegisterActivity;

public class AppIntent {

	/**
	 * The splash screen uses this and adds MainActivity.KEY_NEED_UPDATE before starting it.
	 */
	public static Intent getMainActivity(Context context) {
		return new Intent(context, MainActivity.class);
	}

	public static Intent getUserLoginActivity(Context context) {
		return new Intent(context, UserLoginActivity.class);
	}

	public static Intent getUserRegActivity(Context context) {
		return new Intent(context, UserRegisterActivity.class);
	}

	public static Intent getFindPwdActivity(Context context) {
		return new Intent(context, FindPwdActivity.class);
	}

	/**
	 * Despite the name, this returns UserManageActivity, which in turn leads to the user info and
	 * password screens.
	 */
	public static Intent getAccountActivity(Context context) {
		return new Intent(context, UserManageActivity.class);
	}

	public static Intent getPro2ShopDetailActivity(Context context) {
		return new Intent(context, Pro2ShopDetailActivity.class);
	}

	public static Intent getPro2SecondDetailActivity(Context context) {
		return new Intent(context, Pro2SecondDetailActivity.class);
	}

	public static Intent getPro2PluralizeDetailActivity(Context context) {
		return new Intent(context, Pro2PluralizeDetailActivity.class);
	}

	public static Intent getCommentActivity(Context context) {
		return new Intent(context, Pro2CommentActivity.class);
	}

	public static Intent getScrollImgActivity(Context context) {
		return new Intent(context, ScrollImgActivity.class);
	}

	public static Intent getOrderActivity(Context context) {
		return new Intent(context, ProductOrderActivity.class);
	}

	public static Intent getProOrderPayActivity(Context context) {
		return new Intent(context, ProOrderPayActivity.class);
	}

	public static Intent getMyOrderActivity(Context context) {
		return new Intent(context, MyOrderActivity.class);
	}

	public static Intent getMyOrderDetailActivity(Context context) {
		return new Intent(context, MyOrderDetailActivity.class);
	}

	public static Intent getEditSecondActivity(Context context) {
		return new Intent(context, EditSecondActivity.class);
	}

	public static Intent getEditPluralizeActivity(Context context) {
		return new Intent(context, EditPluralizeActivity.class);
	}

	public static Intent getMyFavActivity(Context context) {
		return new Intent(context, MyFavActivity.class);
	}

	public static Intent getMyPubActivity(Context context) {
		return new Intent(context, MyPubActivity.class);
	}

	public static Intent getMyChargeActivity(Context context) {
		return new Intent(context, MyChargeActivity.class);
	}

	/**
	 * Sets no launch flags, like every factory here, so the new screen is stacked on top of the
	 * caller.
	 */
	public static Intent getChargeSubmitActivity(Context context) {
		return new Intent(context, ChargeOrderSubmitActivity.class);
	}

	public static Intent getMyRewardActivity(Context context) {
		return new Intent(context, MyRewardActivity.class);
	}

	public static Intent getFeedBackActivity(Context context) {
		return new Intent(context, FeedbackActivity.class);
	}

	public static Intent getContactActivity(Context context) {
		return new Intent(context, ContactActivity.class);
	}

	/**
	 * The number is appended after the tel: scheme as given, so "12345" becomes tel:12345.
	 * ACTION_DIAL needs no call permission because the user still has to confirm the call in the
	 * dialer.
	 */
	public static Intent toTel(String tel) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
	}
}
