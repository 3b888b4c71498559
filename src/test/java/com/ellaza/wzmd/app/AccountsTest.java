/*
 * Robolectric tests that drive the real account screens and check both what the user sees, such as
 * dialogs, toasts and started intents, and what Backend recorded. Steps that depend on a server
 * reply go through waitFor, while checks the app makes on the device are asserted right after the
 * click. Verification codes are read from Backend's smsCodes table, because the app never receives
 * them. Helpers such as type, next, toast, userTab and login come from AppTestBase, and the seeded
 * user has uid 1 and password 123456.
 */
package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.FindPwdActivity;
import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.activity.MyPubActivity;
import com.ellaza.wzmd.app.activity.UserAlterActivity;
import com.ellaza.wzmd.app.activity.UserInfoActivity;
import com.ellaza.wzmd.app.activity.UserLoginActivity;
import com.ellaza.wzmd.app.activity.UserManageActivity;
import com.ellaza.wzmd.app.activity.UserRegisterActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/** Accounts: update check (J3), register (J5), log in (J6), find password (J7), my account (J8). */
public class AccountsTest extends AppTestBase {

	/**
	 * Returns the code Backend recorded for the number; call it only after waiting for the code
	 * step, so that the record exists.
	 */
	private static String sentCode(String mobile) {
		return Backend.find("smsCodes", "mobile", mobile).get("code").getAsString();
	}

	/**
	 * Fills both fields and taps login without waiting; callers either wait on the result or
	 * assert a device-side validation toast at once.
	 */
	private static void logIn(UserLoginActivity login, String phone, String pwd) {
		type(login, R.id.EditText_un, phone);
		type(login, R.id.EditText_pwd, pwd);
		login.findViewById(R.id.Btn_login).performClick();
	}

	@Test
	public void j3_newVersionFromStartDownloadsAndInstalls() throws Exception {
		// With KEY_NEED_UPDATE set, the update dialog must appear right after start, without
		// touching the version row.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.KEY_NEED_UPDATE, true);
		// The signatures must be in place before the download completes, or the install is refused
		// as in the unsigned test below.
		signUpdateLikeTheApp();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本!", shadowOf(dlg).getMessage().toString());
		// The request carries the installed version name, 1.0, for the server to compare.
		assertTrue(Backend.LOG.toString().contains("version=1.0"));
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("install intent", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be complete at 4096 bytes.
		assertEquals(4096, new File(install.getData().getPath()).length());
	}

	/** The installed app and the update file the stand-in serves, signed alike. */
	private static void signUpdateLikeTheApp() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		String app = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo apk = new PackageInfo();
		apk.packageName = app;
		// One array is assigned to both the installed package and the archive info, so comparing
		// their signatures finds them equal.
		apk.signatures = pm.getInternalMutablePackageInfo(app).signatures = new Signature[] { new Signature("0102") };
		// The archive path is the file DownLoadManager writes, wzmd_update.apk at the root of
		// external storage.
		pm.setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), "wzmd_update.apk").getAbsolutePath(), apk);
	}

	@Test
	public void j3_newVersionFromStartUnsignedRefused() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.KEY_NEED_UPDATE, true);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Without signUpdateLikeTheApp, accepting the dialog must end in the download-failure
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the stand-in's file is not signed like the app
		waitFor("refused", () -> "抱歉，下载新版本失败".equals(toast()));
		// No install intent may be started for a refused package.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void j3_versionRowDownloadFailsAfterTurningThePhone() throws Exception {
		// a link to a backend route: it answers only once the phone has turned, so the tab that asked is gone
		Backend.find("appVersions", "type", "2").addProperty("lnk", "http://api.app.example/api/baseData_update");
		ActivityController<MainActivity> c = userTab();
		c.get().findViewById(R.id.View_version).performClick();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		synchronized (Backend.class) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the click's work start before recreate destroys the
			// activity that made the request.
			shadowOf(Looper.getMainLooper()).idle();
			c.recreate();
		}
		// The failure must still be shown although the requesting activity is gone.
		waitFor("failure shown", () -> "抱歉，下载新版本失败".equals(toast()));
	}

	@Test
	public void j3_versionRowSameDecimalVersionNoDialog() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The installed version name and the backend's numeric version are both set to 1.1.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.1";
		Backend.find("appVersions", "type", "2").addProperty("version", 1.1);
		userTab().get().findViewById(R.id.View_version).performClick();
		// The latest dialog closing marks the end of the check, and no alert may have appeared.
		waitFor("check done", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void j3_versionRowSameVersionNoDialogNewVersionUnsignedRefused() throws Exception {
		final MainActivity main = userTab().get();
		View row = main.findViewById(R.id.View_version);
		// The row shows the installed version before any check.
		assertTrue(texts(row).contains("当前版本 v1.0"));
		Backend.find("appVersions", "type", "2").addProperty("version", 1.0);
		row.performClick();
		waitFor("check done", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Raising the server version to 2.0 must bring up the update dialog from the same row.
		Backend.find("appVersions", "type", "2").addProperty("version", 2.0);
		row.performClick();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the tab installs only a package signed like the app: the stand-in's file is not
		waitFor("refused", () -> "抱歉，下载新版本失败".equals(toast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void j5_registerThenLogInWithTheAccount() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.Btn_reg).performClick();
		final UserRegisterActivity reg = next(login, UserRegisterActivity.class);
		type(reg, R.id.register_phone, "13900000002");
		reg.findViewById(R.id.register_next).performClick();
		// The second step showing is the sign that the code was sent.
		waitFor("code sent", () -> reg.findViewById(R.id.register_second_step).getVisibility() == View.VISIBLE);
		type(reg, R.id.register_volidCode, sentCode("13900000002"));
		type(reg, R.id.rigister_nicky, "小红");
		type(reg, R.id.register_password, "abc123");
		reg.findViewById(R.id.register_submit).performClick();
		waitFor("registered", () -> reg.isFinishing());
		// A successful registration finishes the screen, opens MainActivity and leaves the new
		// account's uid in MyApp.uid.
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		JsonObject u = Backend.find("users", "loginName", "13900000002");
		assertEquals("小红", u.get("userName").getAsString());
		assertEquals(u.get("uid").getAsString(), MyApp.uid);

		// Clearing MyApp.uid ends the session, so the following login is checked on its own.
		MyApp.uid = null;
		final UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		logIn(again, "13900000002", "abc123");
		waitFor("logged in", () -> again.isFinishing());
		assertEquals(u.get("uid").getAsString(), MyApp.uid);

		// a new account owns no posts of the seed
		MyPubActivity pub = userRow(MyApp.uid, R.id.View_my_pub, MyPubActivity.class).setup().get();
		final View posts = pub.findViewById(R.id.xlistview);
		// Reads XListView's private mPullRefreshing, which updateBack clears, so false means the
		// first load has ended.
		waitFor("my posts", () -> !(Boolean) ReflectionHelpers.getField(posts, "mPullRefreshing"));
		// A fresh account has no posts, so the list shows its empty text.
		assertTrue(texts(posts).contains("暂无数据"));
	}

	@Test
	public void j5_wrongCodeAndTakenPhoneRefused() throws Exception {
		// the app is not handed the code: the server refuses a wrong one
		final UserRegisterActivity fresh = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(fresh, R.id.register_phone, "13900000002");
		fresh.findViewById(R.id.register_next).performClick();
		waitFor("code sent", () -> fresh.findViewById(R.id.register_second_step).getVisibility() == View.VISIBLE);
		// Types 222222 if the sent code happens to be 111111, so the code is always wrong.
		type(fresh, R.id.register_volidCode, sentCode("13900000002").equals("111111") ? "222222" : "111111");
		type(fresh, R.id.rigister_nicky, "小红");
		type(fresh, R.id.register_password, "abc123");
		fresh.findViewById(R.id.register_submit).performClick();
		waitFor("wrong code refused", () -> "验证码不正确".equals(toast()));
		assertTrue(Backend.find("users", "loginName", "13900000002").has("sms"));

		final UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(reg, R.id.register_phone, "13800000001");
		reg.findViewById(R.id.register_next).performClick();
		waitFor("code sent", () -> reg.findViewById(R.id.register_second_step).getVisibility() == View.VISIBLE);
		type(reg, R.id.register_volidCode, sentCode("13800000001"));
		type(reg, R.id.rigister_nicky, "小红");
		type(reg, R.id.register_password, "abc123");
		reg.findViewById(R.id.register_submit).performClick();
		waitFor("refused", () -> "该手机号已注册".equals(toast()));
		// The seeded user keeps the seeded password, so the refused registration changed nothing.
		assertEquals("123456", Backend.find("users", "uid", 1).get("password").getAsString());
	}

	@Test
	public void j6_gatedRowLogsInAndTabShowsName() throws Exception {
		ActivityController<MainActivity> c = userTab();
		MainActivity main = c.get();
		// A logged-out tab shows the login prompt in place of a name.
		assertEquals("未登录，点击登录", ((TextView) main.findViewById(R.id.TextView_username)).getText().toString());
		main.findViewById(R.id.View_store).performClick();
		final UserLoginActivity login = next(main, UserLoginActivity.class);

		// A ten-digit number and an empty password are refused on the device, so their toasts are
		// checked at once; the wrong password needs the server's reply.
		logIn(login, "1380000000", "123456");
		assertEquals("抱歉，手机号格式不正确！", toast());
		logIn(login, "13800000001", "");
		assertEquals("抱歉，密码不能为空！", toast());
		logIn(login, "13800000001", "654321");
		waitFor("refused", () -> "密码错误".equals(toast()));
		// No failed attempt may set a uid.
		assertNull(MyApp.uid);

		logIn(login, "13800000001", "123456");
		waitFor("logged in", () -> login.isFinishing());
		assertEquals("1", MyApp.uid);
		// After pause and resume the tab must show the logged-in user's name.
		c.pause().resume();
		assertEquals("小明", ((TextView) main.findViewById(R.id.TextView_username)).getText().toString());
	}

	@Test
	public void j7_findPasswordThenLogInWithTheNewOne() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.Btn_forget).performClick();
		final FindPwdActivity find = next(login, FindPwdActivity.class);
		type(find, R.id.find_un, "13800000001");
		// step_next advances three times: send the code, submit the code, then set the new
		// password.
		find.findViewById(R.id.step_next).performClick();
		waitFor("code sent", () -> find.findViewById(R.id.container_step_second).getVisibility() == View.VISIBLE);
		type(find, R.id.find_code, sentCode("13800000001"));
		find.findViewById(R.id.step_next).performClick();
		type(find, R.id.find_new_pwd, "newpwd1");
		find.findViewById(R.id.step_next).performClick();
		waitFor("reset", () -> find.isFinishing());

		// Finishing the reset opens the login screen, where the new password must work.
		final UserLoginActivity again = next(find, UserLoginActivity.class);
		logIn(again, "13800000001", "newpwd1");
		waitFor("logged in", () -> again.isFinishing());
		assertEquals("1", MyApp.uid);
	}

	@Test
	public void j7_unknownPhoneAndWrongCodeRefused() throws Exception {
		final FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.find_un, "13900000009");
		find.findViewById(R.id.step_next).performClick();
		// An unregistered number is refused before any code step appears.
		waitFor("refused", () -> "该手机号未注册".equals(toast()));

		type(find, R.id.find_un, "13800000001");
		find.findViewById(R.id.step_next).performClick();
		waitFor("code sent", () -> find.findViewById(R.id.container_step_second).getVisibility() == View.VISIBLE);
		type(find, R.id.find_code, sentCode("13800000001").equals("111111") ? "222222" : "111111");
		find.findViewById(R.id.step_next).performClick();
		type(find, R.id.find_new_pwd, "newpwd1");
		find.findViewById(R.id.step_next).performClick();
		// the app is not handed the code: the server refuses a wrong one, and the code step shows again
		waitFor("wrong code refused", () -> "验证码不正确".equals(toast()));
		assertEquals(View.VISIBLE, find.findViewById(R.id.container_step_second).getVisibility());
		// The seeded password stays unchanged after the refused reset.
		assertEquals("123456", Backend.find("users", "uid", 1).get("password").getAsString());
	}

	@Test
	public void j8_accountInfoSavesNickname() throws Exception {
		ActivityController<MainActivity> c = userTab();
		MainActivity main = c.get();
		login(main, "1");
		main.findViewById(R.id.View_user).performClick();
		UserManageActivity manage = next(main, UserManageActivity.class);
		manage.findViewById(R.id.user_manage).performClick();
		UserInfoActivity info = next(manage, UserInfoActivity.class);
		final EditText nicky = (EditText) info.findViewById(R.id.user_nicky);
		// The profile screen fills the nickname from the server before it is edited.
		waitFor("profile", () -> "小明".equals(nicky.getText().toString()));

		info.findViewById(R.id.Btn_input_nicky).performClick();
		nicky.setText("小红");
		info.findViewById(R.id.alter_submit).performClick();
		waitFor("saved", () -> "修改成功".equals(toast()));
		assertEquals("小红", Backend.find("users", "uid", 1).get("userName").getAsString());
		// After pause and resume the tab shows the saved nickname.
		c.pause().resume();
		assertEquals("小红", ((TextView) main.findViewById(R.id.TextView_username)).getText().toString());
	}

	@Test
	public void j8_avatarUploadedShownAndSaved() throws Exception {
		UserManageActivity manage = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		login(manage, "1");
		manage.findViewById(R.id.user_manage).performClick();
		final UserInfoActivity info = next(manage, UserInfoActivity.class);
		waitFor("profile", () -> "小明".equals(((EditText) info.findViewById(R.id.user_nicky)).getText().toString()));
		info.findViewById(R.id.Btn_check_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_image_alum).performClick();
		// Choosing the album opens a GET_CONTENT picker for a result, which the test answers with
		// an 8x8 PNG it writes itself.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Exactly one file must reach Backend, and the avatar is expected at that file's upload
		// URL.
		waitFor("upload stored by the backend", () -> Backend.table("files").size() == 1);
		final String path = Backend.IMG_HOST + "/upload/" + Backend.table("files").get(0).getAsJsonObject().get("name").getAsString();
		// The image counts as shown once ImageLoader's memory cache holds a bitmap for the
		// uploaded URL.
		waitFor("avatar shown", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(path,
				ImageLoader.getInstance().getMemoryCache()).isEmpty());
		info.findViewById(R.id.alter_submit).performClick();
		waitFor("saved", () -> "修改成功".equals(toast()));
		// Saving the profile stores that URL as the user's img.
		assertEquals(path, Backend.find("users", "uid", 1).get("img").getAsString());
	}

	@Test
	public void j8_cameraPhotoUploadedWhenRecreatedMeanwhile() throws Exception {
		UserManageActivity manage = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		login(manage, "1");
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
		// the capture Uri the camera row hands the camera (Robolectric's MediaStore can't take the row's file Uri)
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cameraImg.jpg");
		FileOutputStream out = new FileOutputStream(jpg);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// Set by reflection because mUri is private; it must point at a readable JPEG for the
		// upload to succeed.
		ReflectionHelpers.setField(c.get(), "mUri", Uri.fromFile(jpg));
		// the system drops the screen while the camera is in front
		c.recreate();
		// onActivityResult is called reflectively on the recreated instance, so the upload shows
		// that the capture Uri survived recreation.
		ReflectionHelpers.callInstanceMethod(c.get(), "onActivityResult", ClassParameter.from(int.class, UserInfoActivity.REQ_CAMERA),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
		waitFor("upload stored by the backend", () -> Backend.table("files").size() == 1);
	}

	@Test
	public void j8_changePassword() throws Exception {
		UserManageActivity manage = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		login(manage, "1");
		manage.findViewById(R.id.alter_pwd).performClick();
		UserAlterActivity alter = next(manage, UserAlterActivity.class);
		type(alter, R.id.new_pwd, "abc123");
		type(alter, R.id.confirm_pwd, "abc124");
		// A mismatched confirmation is refused on the device in an alert, checked without waiting.
		alter.findViewById(R.id.alter_submit).performClick();
		assertEquals("密码两次输入不一致！", alert());

		type(alter, R.id.confirm_pwd, "abc123");
		alter.findViewById(R.id.alter_submit).performClick();
		waitFor("changed", () -> "密码修改成功".equals(toast()));
		// The new password is what Backend now stores for user 1.
		assertEquals("abc123", Backend.find("users", "uid", 1).get("password").getAsString());
	}
}
