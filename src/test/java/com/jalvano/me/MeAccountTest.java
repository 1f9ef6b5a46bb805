/*
 * Exercises the account screens against the backend: each test signs up a fresh user, opens the
 * settings or login screens, types into fields, taps buttons, and checks toasts, whether the
 * screen finishes, and what a fresh phoneLogin returns. Local checks toast at once, so says()
 * clears the toast log, clicks and idles; server refusals and successes arrive later, so the tests
 * wait for the toast or for isFinishing. A child screen's result is handed back by receiveResult
 * with the intent that started it, after which the parent's text is checked. Codes are read from
 * backend.lastCode, compared with the value before a request so a stale code is never typed.
 */
package com.jalvano.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.HomeActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.me.MeSettingActivity;
import com.jalvano.activity.me.changeuserinfo.FindPasswordActivity;
import com.jalvano.activity.me.changeuserinfo.MeBindingUserEmailActivity;
import com.jalvano.activity.me.changeuserinfo.MeChagePwdActivity;
import com.jalvano.activity.me.changeuserinfo.MeChangeNicknameActivity;
import com.jalvano.activity.me.changeuserinfo.MeChangeUserEmailActivity;
import com.jalvano.activity.me.changeuserinfo.ResettingPasswordActivity;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My info (nickname, e-mail, password) and the forgotten password from the login screen. */
public class MeAccountTest extends AppTestBase {
	private static final String PASSWORD = "pw123456";
	/**
	 * Only ever incremented; the prefix differs from the other classes shown here, so phone
	 * numbers from different classes don't collide.
	 */
	private static int phones = 0;

	private static ReturnMe signUp() throws Exception {
		// Example: the first call signs in "13908020001" with nickname "acc1".
		return signIn("1390802" + String.format("%04d", ++phones), PASSWORD, "acc" + phones);
	}

	/**
	 * Works for EditText fields too, since EditText is a TextView.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Taps the view and tells whether it showed the toast. */
	private static boolean says(Activity a, int id, String toast) {
		// Clearing the log first keeps a toast from an earlier step from making the check pass.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.showedToast(toast);
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// No looper idle here, so only an activity started straight from the click handler is
		// returned; otherwise null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void waitToast(String toast) throws Exception {
		waitFor(() -> ShadowToast.showedToast(toast));
	}

	private static ReturnMe login(ReturnMe u, String password) throws Exception {
		// Logs in again by phone to read what the server now holds for the user.
		return JsonParseUtil.getInstance().phoneLogin(app(), u.getMobile(), password);
	}

	@Test
	public void myInfoShowsTheProfile() throws Exception {
		ReturnMe u = signUp();
		// Set on the in-memory user before the screen is opened, so the title below is derived
		// from 45 days.
		BaBaApplication.getInstance().getReturnMe().setDaynumBaba(45L);
		MeSettingActivity s = open(MeSettingActivity.class, null);
		assertEquals(u.getNickname(), text(s, R.id.me_nickename));
		assertEquals("便王", text(s, R.id.me_touxian));
		assertEquals(app().getString(R.string.man), text(s, R.id.me_sex));
		assertEquals(u.getMobile(), text(s, R.id.me_phone));
		// A fresh user has no e-mail, shown as an empty field.
		assertEquals("", text(s, R.id.me_email));
	}

	@Test
	public void nicknameFollowsTheRulesAndIsSaved() throws Exception {
		ReturnMe u = signUp();
		MeSettingActivity s = open(MeSettingActivity.class, null);
		// The returned intent both opens the child with its extras and is reused in receiveResult
		// below to match the request.
		Intent toNick = click(s, R.id.me_nickname_layout);
		MeChangeNicknameActivity n = open(MeChangeNicknameActivity.class, toNick);
		assertEquals(u.getNickname(), text(n, R.id.change_nickname));
		// Three local checks come before any request: empty, a character outside the allowed set
		// ("me_1" fails on its underscore), and length (seven Chinese characters is too long,
		// while "小明ab12" passes).
		type(n, R.id.change_nickname, "");
		assertTrue(says(n, R.id.save_nickname, "亲爱的用户，昵称不能为空"));
		type(n, R.id.change_nickname, "me_1");
		assertTrue(says(n, R.id.save_nickname, "用户存在非法字符"));
		type(n, R.id.change_nickname, "一二三四五六七");
		assertTrue(says(n, R.id.save_nickname, "用户名太长"));
		// a nickname someone else has: the server refuses it
		type(n, R.id.change_nickname, BaBaApplication.getExpertName());
		n.findViewById(R.id.save_nickname).performClick();
		waitToast("昵称已存在");
		// A server refusal leaves the screen open for another try.
		assertFalse(n.isFinishing());

		type(n, R.id.change_nickname, "小明ab12");
		n.findViewById(R.id.save_nickname).performClick();
		waitFor(n::isFinishing);
		// The child's result intent is delivered to the settings screen as the platform would, and
		// the label updates from it.
		shadowOf(s).receiveResult(toNick, Activity.RESULT_OK, shadowOf(n).getResultIntent());
		assertEquals("小明ab12", text(s, R.id.me_nickename));
		assertEquals("小明ab12", login(u, PASSWORD).getNickname());
	}

	@Test
	public void emailIsBoundWithItsCodeThenCleared() throws Exception {
		ReturnMe u = signUp();
		MeSettingActivity s = open(MeSettingActivity.class, null);
		Intent toBind = click(s, R.id.me_change_email);
		MeBindingUserEmailActivity b = open(MeBindingUserEmailActivity.class, toBind);
		// "me@example" has no dot in its domain, so the format check refuses it.
		type(b, R.id.tv_change_email, "me@example");
		assertTrue(says(b, R.id.iv_change_user_info, "邮箱格式不正确"));
		type(b, R.id.tv_change_email, "me@example.com");
		// A well-formed address with no code typed is refused locally.
		assertTrue(says(b, R.id.iv_change_user_info, "验证码不正确"));
		// a code the server never sent is refused; the one it mailed binds the address
		type(b, R.id.et_identifying_code, "1234");
		b.findViewById(R.id.iv_change_user_info).performClick();
		// A made-up code passes the local checks but the server refuses it.
		waitToast(app().getString(R.string.modify_fail));
		b.findViewById(R.id.get_identifying_code).performClick();
		// Requests a code and waits until the backend has recorded one for the address.
		waitFor(() -> backend.lastCode("me@example.com") != null);
		type(b, R.id.et_identifying_code, backend.lastCode("me@example.com"));
		b.findViewById(R.id.iv_change_user_info).performClick();
		waitFor(b::isFinishing);
		shadowOf(s).receiveResult(toBind, Activity.RESULT_OK, shadowOf(b).getResultIntent());
		assertEquals("me@example.com", text(s, R.id.me_email));
		assertEquals("me@example.com", login(u, PASSWORD).getEmail());

		// With an address bound, the same row leads to the change screen, which shows the current
		// address.
		Intent toClear = click(s, R.id.me_change_email);
		MeChangeUserEmailActivity c = open(MeChangeUserEmailActivity.class, toClear);
		assertEquals("me@example.com", text(c, R.id.tv_change_email));
		assertTrue(says(c, R.id.iv_change_user_info, "验证码不正确"));
		// Keeps the bind code so the wait below ends only when a new code has been sent.
		String bound = backend.lastCode("me@example.com");
		c.findViewById(R.id.get_identifying_code).performClick();
		waitFor(() -> !bound.equals(backend.lastCode("me@example.com")));
		type(c, R.id.et_identifying_code, backend.lastCode("me@example.com"));
		c.findViewById(R.id.iv_change_user_info).performClick();
		waitFor(c::isFinishing);
		shadowOf(s).receiveResult(toClear, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		// Clearing blanks the address both on the screen and on the server.
		assertEquals("", text(s, R.id.me_email));
		assertEquals("", login(u, PASSWORD).getEmail());
	}

	@Test
	public void passwordChangeNeedsOldNewAndTheSameConfirmation() throws Exception {
		ReturnMe u = signUp();
		MeChagePwdActivity p = open(MeChagePwdActivity.class, click(open(MeSettingActivity.class, null),
				R.id.me_change_passwd));
		// Fields are checked in turn: missing old password, missing new one, then a confirmation
		// that differs ("newpw788" against "newpw789").
		assertTrue(says(p, R.id.iv_login_btn, app().getString(R.string.error_chg_pwd_old)));
		type(p, R.id.et_change_oldpwd, PASSWORD);
		assertTrue(says(p, R.id.iv_login_btn, app().getString(R.string.error_chg_pwd_new)));
		type(p, R.id.et_change_newpwd, "newpw789");
		type(p, R.id.et_change_cnfm_password, "newpw788");
		assertTrue(says(p, R.id.iv_login_btn, app().getString(R.string.register_password_notsame)));
		type(p, R.id.et_change_cnfm_password, "newpw789");
		// a wrong old password: the server refuses
		type(p, R.id.et_change_oldpwd, "wrong000");
		p.findViewById(R.id.iv_login_btn).performClick();
		waitToast("原密码错误");
		// The refusal keeps the screen open.
		assertFalse(p.isFinishing());
		type(p, R.id.et_change_oldpwd, PASSWORD);
		p.findViewById(R.id.iv_login_btn).performClick();
		waitFor(p::isFinishing);
		// A successful change also stores the new password under "password" in the default
		// preferences.
		assertEquals("newpw789", PreferenceManager.getDefaultSharedPreferences(app()).getString("password", ""));
		assertTrue(login(u, "newpw789").getIsOK());
		// The old password no longer logs in.
		assertFalse(login(u, PASSWORD).getIsOK());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndLoginTakesIt() throws Exception {
		ReturnMe u = signUp();
		// Marks the session as not identified, so the login screen and its reset link are used.
		BaBaApplication.getInstance().setIsIdentified(false);
		NaviActivity navi = open(NaviActivity.class, null);
		ResettingPasswordActivity r = open(ResettingPasswordActivity.class, click(navi, R.id.iv_nav_forgetpwd));
		TextView code = r.findViewById(R.id.get_identifying_code);
		type(r, R.id.et_retting_phone, "1390802");
		// Seven digits is refused as a phone number before any request.
		assertTrue(says(r, R.id.get_identifying_code, "请输入正确的手机号"));
		// a phone nobody registered: the server refuses and the button is given back
		type(r, R.id.et_retting_phone, "13908029999");
		code.performClick();
		waitToast("该手机号未注册");
		// After the server refuses, the button gets back its prompt text and is enabled again.
		assertEquals("点击获取验证码", code.getText().toString());
		assertTrue(code.isEnabled());

		String before = backend.lastCode(u.getMobile());
		type(r, R.id.et_retting_phone, u.getMobile());
		code.performClick();
		// While a request is pending the button is disabled and shows a 30-second countdown.
		assertEquals("30秒后重新获取", code.getText().toString());
		assertFalse(code.isEnabled());
		// Objects.equals copes with before being null when no code has been sent to this phone
		// yet.
		waitFor(() -> !Objects.equals(before, backend.lastCode(u.getMobile())));
		// With no new password typed, the reset is refused locally.
		assertTrue(says(r, R.id.tv_resetting_password, app().getString(R.string.please_my_password)));
		type(r, R.id.et_set_password, "reset456");
		type(r, R.id.et_set_password_again, "reset457");
		// Two different passwords are refused locally before the code is checked.
		assertTrue(says(r, R.id.tv_resetting_password, app().getString(R.string.error_chg_pwd)));
		type(r, R.id.et_set_password_again, "reset456");
		// Appending "9" makes the code one digit too long, so it cannot match the one sent.
		type(r, R.id.et_identifying_code, backend.lastCode(u.getMobile()) + "9");
		r.findViewById(R.id.tv_resetting_password).performClick();
		waitToast("验证码错误");
		type(r, R.id.et_identifying_code, backend.lastCode(u.getMobile()));
		r.findViewById(R.id.tv_resetting_password).performClick();
		waitFor(r::isFinishing);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.chg_pwd_success)));

		// The login screen opened before the reset is still usable, and logging in there with the
		// new password starts HomeActivity.
		type(navi, R.id.et_login_moblie, u.getMobile());
		type(navi, R.id.et_login_password, "reset456");
		navi.findViewById(R.id.iv_nav_login).performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, since
		// getNextStartedActivity hands each intent out once.
		waitFor(() -> (next[0] = shadowOf(navi).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(BaBaApplication.getInstance().getIsIdentified());
	}

	@Test
	public void foundPasswordCodeGoesWithThePhoneToTheResetAndTheServerChecksIt() throws Exception {
		ReturnMe u = signUp();
		FindPasswordActivity f = open(FindPasswordActivity.class, null);
		String before = backend.lastCode(u.getMobile());
		type(f, R.id.et_find_password, u.getMobile());
		f.findViewById(R.id.get_identifying_code).performClick();
		waitFor(() -> !Objects.equals(before, backend.lastCode(u.getMobile())));
		// A wrong code is typed here; the reset screen below gets no code typed, and its refusal
		// shows that the code carried from this screen is what the server checks.
		type(f, R.id.et_identifying_code, backend.lastCode(u.getMobile()) + "9");
		ResettingPasswordActivity r = open(ResettingPasswordActivity.class, click(f, R.id.tv_next_step));
		// The phone typed here is carried into the reset screen's phone field.
		assertEquals(u.getMobile(), text(r, R.id.et_retting_phone));
		type(r, R.id.et_set_password, "found789");
		type(r, R.id.et_set_password_again, "found789");
		r.findViewById(R.id.tv_resetting_password).performClick();
		waitToast("验证码错误");
		type(r, R.id.et_identifying_code, backend.lastCode(u.getMobile()));
		r.findViewById(R.id.tv_resetting_password).performClick();
		waitFor(r::isFinishing);
		assertTrue(login(u, "found789").getIsOK());
	}
}
