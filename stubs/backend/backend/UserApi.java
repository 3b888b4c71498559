package backend;

import static backend.Backend.*;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Backend stand-in: accounts (SMS codes, register, log in, passwords, profile) and the update check.
 * "smsCodes": {mobile, code} the last code sent to a mobile; the server checks the typed code (register, find
 * password, SMS-login order path) and never hands it to the app. Accounts made by sendCode carry "sms": true until
 * the mobile is registered.
 */
class UserApi {

	private static final Random RANDOM = new Random();

	static void register() {
		on("user_sendCode", UserApi::sendCode);
		on("user_reg", UserApi::reg);
		on("user_login", UserApi::login);
		on("user_reset", UserApi::reset);
		on("user_resetPwd", UserApi::resetPwd);
		on("user_getData", r -> {
			JsonObject u = user(r);
			return u == null ? fail(401, "请先登录") : ok("", obj("obj", profile(u, false)));
		});
		on("user_modifyData", UserApi::modifyData);
		on("baseData_update", r -> {
			JsonObject v = find("appVersions", "type", r.get("type", "2"));
			return v == null ? fail(404, "暂无版本信息") : ok("", obj("obj", v));
		});
	}

	/** type 1 (register, SMS-login order): makes the account if none; type 2 (find password): known mobiles only. */
	private static JsonObject sendCode(Req r) {
		String mobile = r.get("mobile", "");
		if (!mobile.matches("1[0-9]{10}")) {
			return fail(400, "手机号格式不正确");
		}
		JsonObject u = find("users", "loginName", mobile);
		if (u == null && "2".equals(r.get("type"))) {
			return fail(404, "该手机号未注册");
		}
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		String pwd = String.valueOf(100000 + RANDOM.nextInt(900000));
		if (u == null) {
			table("users").add(obj("uid", nextId("users", "uid"), "loginName", mobile, "password", pwd, "userName",
					"", "img", "", "points", 0, "sms", true));
		}
		table("smsCodes").remove(find("smsCodes", "mobile", mobile));
		table("smsCodes").add(obj("mobile", mobile, "code", code));
		JsonObject o = ok("验证码已发送", obj("obj", obj()));
		o.addProperty("un", mobile);
		return o;
	}

	/** True and the code used up when inpcode is the last code sent to the mobile. */
	private static boolean useCode(Req r) {
		JsonObject c = find("smsCodes", "mobile", r.get("mobile", ""));
		if (c == null || !c.get("code").getAsString().equals(r.get("inpcode"))) {
			return false;
		}
		table("smsCodes").remove(c);
		return true;
	}

	private static JsonObject reg(Req r) {
		JsonObject u = find("users", "loginName", r.get("mobile", ""));
		if (u != null && !u.has("sms")) {
			return fail(409, "该手机号已注册");
		}
		if (r.get("password", "").length() < 6) {
			return fail(400, "密码不应小于6位");
		}
		if (!useCode(r)) {
			return fail(400, "验证码不正确");
		}
		if (u == null) {
			u = obj("uid", nextId("users", "uid"), "loginName", r.get("mobile"), "img", "", "points", 0);
			table("users").add(u);
		}
		u.remove("sms");
		u.addProperty("password", r.get("password"));
		u.addProperty("userName", r.get("userName", ""));
		return ok("注册成功", obj("obj", profile(u, true)));
	}

	/** (a) loginName + password → data.obj; (b) acode + un + inpcode (the SMS code sent to un, used up) → flat data, pwd = that code. */
	private static JsonObject login(Req r) {
		boolean sms = r.get("un") != null;
		String name = sms ? r.get("un") : r.get("loginName", "");
		String pwd = sms ? r.get("inpcode", "") : r.get("password", "");
		JsonObject u = find("users", "loginName", name);
		if (u == null) {
			return fail(404, "该手机号未注册");
		}
		JsonObject c = find("smsCodes", "mobile", name);
		if (sms ? c == null || !c.get("code").getAsString().equals(pwd) : !u.get("password").getAsString().equals(pwd)) {
			return fail(401, sms ? "验证码不正确" : "密码错误");
		}
		if (sms) {
			table("smsCodes").remove(c);
		}
		JsonObject p = profile(u, true);
		if (!sms) {
			return ok("登录成功", obj("obj", p));
		}
		JsonObject d = obj("uid", u.get("uid"), "un", name, "pwd", pwd, "userName", p.get("userName"), "img", p.get("img"));
		return ok("登录成功", d);
	}

	private static JsonObject reset(Req r) {
		JsonObject u = find("users", "loginName", r.get("mobile", ""));
		if (u == null) {
			return fail(404, "该手机号未注册");
		}
		if (r.get("password", "").isEmpty()) {
			return fail(400, "密码不能为空");
		}
		if (!useCode(r)) {
			return fail(400, "验证码不正确");
		}
		u.addProperty("password", r.get("password"));
		return ok("密码重置成功", null);
	}

	private static JsonObject resetPwd(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		String pwd = r.get("password", "");
		if (pwd.isEmpty() || !pwd.equals(r.get("rePassword"))) {
			return fail(400, "密码两次输入不一致");
		}
		u.addProperty("password", pwd);
		return ok("密码修改成功", null);
	}

	private static JsonObject modifyData(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		if (r.get("userName", "").isEmpty()) {
			return fail(400, "昵称不能为空");
		}
		u.addProperty("userName", r.get("userName"));
		if (r.get("img") != null) {
			u.addProperty("img", r.get("img"));
		}
		return ok("修改成功", null);
	}

	/** The keys the app reads of a user: uid, loginName, userName, img, and password after log in / register. */
	private static JsonObject profile(JsonObject u, boolean withPwd) {
		JsonObject p = obj("uid", u.get("uid"), "loginName", u.get("loginName"), "userName",
				u.has("userName") ? u.get("userName") : "", "img", u.has("img") ? u.get("img") : "");
		if (withPwd) {
			p.add("password", u.get("password"));
		}
		return p;
	}
}
