/*
 * Exercises the login screen and the register screen against the test backend, where each screen's
 * checks show up as toasts in a fixed order. The tests make accounts and server data through
 * signIn and JsonParseUtil, then reset the shared preferences and BaBaApplication so each screen
 * starts as if no one is logged in. Every failing click waits for its toast and clears it through
 * clickToToast, so the next wait can only match the toast that its own click caused. The
 * successful paths check which activity was started next and what ended up in the preferences and
 * the local database.
 */
package com.jalvano.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.HomeActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.me.changeuserinfo.ResettingPasswordActivity;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.activity.navi.RegisterActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: phone login on NaviActivity and register on RegisterActivity. */
public class NaviTest extends AppTestBase {
	/**
	 * Seeds and reads server data directly, without going through any screen, so the tests can set
	 * up and verify state the UI cannot reach.
	 */
	private final JsonParseUtil jpu = JsonParseUtil.getInstance();

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast the click leads to. */
	private static void clickToToast(Activity a, int id, String toast) throws Exception {
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	@Test
	public void loginChecksTheFieldsThenStoresTheUserAndThisMonthsAnswers() throws Exception {
		// The account made here owns the answers uploaded below, and its PK and BBCODE are checked
		// after the login.
		ReturnMe me = signIn("13500000201", "pw", "登录");
		List<DailyQuestionVO> answers = new ArrayList<DailyQuestionVO>();
		for (String[] qa : new String[][] {{str(R.string.today_question_one), "否"}, {str(R.string.today_question_three), "无数据"}}) {
			DailyQuestionVO vo = new DailyQuestionVO();
			vo.setQ(qa[0]);
			vo.setA(qa[1]);
			vo.setDate(DateUtils.getTodayDate());
			vo.setCustomerPK(me.getPK());
			answers.add(vo);
		}
		// The answers go to the server before the local state is cleared, so the only way they can
		// reach the local database is through the login's download.
		jpu.upLababaQuestion(app(), answers);
		// Clearing the preferences and the app's user and identified flag makes NaviActivity
		// behave as on a device where no one has logged in.
		prefs().edit().clear().commit();
		BaBaApplication.getInstance().setReturnMe(null);
		BaBaApplication.getInstance().setIsIdentified(false);

		NaviActivity n = Robolectric.buildActivity(NaviActivity.class).setup().get();
		clickToToast(n, R.id.iv_nav_login, str(R.string.login_username_required));
		set(n, R.id.et_login_moblie, "1350000020");
		clickToToast(n, R.id.iv_nav_login, str(R.string.login_password_required));
		set(n, R.id.et_login_password, "wrong");
		// With both fields filled, the ten-digit number now fails the format check, for example
		// "1350000020" being one digit short of the eleven used by the real accounts.
		clickToToast(n, R.id.iv_nav_login, "手机格式错误");
		set(n, R.id.et_login_moblie, "13500000201");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Removing the active network makes the click stop at the network check, and the saved
		// NetworkInfo is put back afterwards so later clicks can reach the backend.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickToToast(n, R.id.iv_nav_login, str(R.string.error_network));
		shadowOf(cm).setActiveNetworkInfo(network);
		clickToToast(n, R.id.iv_nav_login, "手机号或密码错误");
		// A refused login must leave the identified flag false, which is what makes the later flip
		// to true mean something.
		assertFalse(BaBaApplication.getInstance().getIsIdentified());

		set(n, R.id.et_login_password, "pw");
		// This login is asynchronous, so the test waits until HomeActivity is queued instead of
		// asserting straight after the click.
		n.findViewById(R.id.iv_nav_login).performClick();
		waitFor(() -> shadowOf(n).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		assertTrue(n.isFinishing());
		assertTrue(BaBaApplication.getInstance().getIsIdentified());
		assertEquals("13500000201", prefs().getString("mobile", ""));
		assertEquals(me.getBBCODE(), prefs().getString("bb_code", ""));
		// This toast arrives after the Home switch and marks the end of the download, so the
		// database reads below only run once it has appeared.
		waitFor(() -> "获取服务器数据成功".equals(ShadowToast.getTextOfLatestToast()));
		LabaHistory today = LababaDBHelper.getInstance(app()).readTodayHistory(DateUtils.getYear(), DateUtils.getMonth(),
				DateUtils.getDay(), me.getPK());
		// Both uploaded answers land in today's history row: the first question's answer is stored
		// as shut and the third question's answer as blood.
		assertEquals("否", today.getHistory_shut());
		assertEquals("无数据", today.getHistory_blood());
		assertEquals(2, LababaDBHelper.getInstance(app()).queryQuestion(DateUtils.getTodayDate(), me.getPK()).size());
	}

	@Test
	public void registerAndForgottenPasswordLinksOpenTheirScreens() throws Exception {
		NaviActivity n = Robolectric.buildActivity(NaviActivity.class).setup().get();
		n.findViewById(R.id.iv_nav_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		n.findViewById(R.id.iv_nav_forgetpwd).performClick();
		assertEquals(ResettingPasswordActivity.class.getName(),
				shadowOf(n).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerChecksTheFormAsksForACodeAndBindsThePhone() throws Exception {
		// This phone becomes taken by another user, so later the code request for it is refused.
		signIn("13500000202", "pw", "别人");
		// this device as Home's first login registered it
		BaBaApplication.getInstance().setReturnMe(jpu.registerLBBCustomer(app(), "", "emei-register"));
		// With identified false, RegisterActivity treats the device account as the one that the
		// new phone will be bound to.
		BaBaApplication.getInstance().setIsIdentified(false);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each click below fixes one field and reveals the next check in order: nickname empty,
		// illegal characters, length, phone empty, phone format, password, confirmation, and
		// finally the code.
		clickToToast(r, R.id.iv_register_btn, str(R.string.login_username_required));
		set(r, R.id.et_register_nickname, "a!");
		clickToToast(r, R.id.iv_register_btn, "用户存在非法字符");
		set(r, R.id.et_register_nickname, "七个字的名字长");
		// The seven-character nickname is refused while the five-character one set next passes.
		clickToToast(r, R.id.iv_register_btn, "用户名太长");
		set(r, R.id.et_register_nickname, "新粑友ab");
		clickToToast(r, R.id.iv_register_btn, str(R.string.register_phone_empty));
		set(r, R.id.et_register_phone, "123");
		clickToToast(r, R.id.iv_register_btn, str(R.string.register_phone_format));
		set(r, R.id.et_register_phone, "13500000202");
		clickToToast(r, R.id.iv_register_btn, str(R.string.login_password_required));
		set(r, R.id.et_register_password, "pw2");
		set(r, R.id.et_register_cnfm_password, "pw3");
		clickToToast(r, R.id.iv_register_btn, str(R.string.register_password_notsame));
		set(r, R.id.et_register_cnfm_password, "pw2");
		clickToToast(r, R.id.iv_register_btn, "验证码不能为空");

		// the code: a phone bound to another user is refused; the button counts down
		TextView code = (TextView) r.findViewById(R.id.get_identifying_code);
		// The countdown starts even when the phone is refused: it shows 30, reads 29 one second
		// later, and after 31 seconds in total it is back to its prompt and enabled again.
		clickToToast(r, R.id.get_identifying_code, "该手机号已被注册");
		assertEquals("30秒后重新获取", code.getText().toString());
		assertFalse(code.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("29秒后重新获取", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("点击获取验证码", code.getText().toString());
		assertTrue(code.isEnabled());
		set(r, R.id.et_register_phone, "13500000203");
		code.performClick();
		// The backend keeps the last code it issued per phone, so the test can type the real code
		// below.
		waitFor(() -> backend.lastCode("13500000203") != null);

		set(r, R.id.et_identifying_code, "abc");
		clickToToast(r, R.id.iv_register_btn, "验证码错误");
		set(r, R.id.et_register_nickname, "粑粑君");
		set(r, R.id.et_identifying_code, backend.lastCode("13500000203"));
		// This nickname is already used on the server, so with a correct code the nickname check
		// is what refuses the request.
		clickToToast(r, R.id.iv_register_btn, str(R.string.error_nickname_exist));
		set(r, R.id.et_register_nickname, "新粑友ab");
		// a baba the server recorded since this device's account was read
		jpu.updateCustomerLaBa(app(), BaBaApplication.getInstance().getReturnMe().getPK(), "", "emei-register", true, "");
		r.findViewById(R.id.iv_register_btn).performClick();
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertEquals(NaviActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13500000203", prefs().getString("mobile", ""));
		ReturnMe bound = jpu.phoneLogin(app(), "13500000203", "pw2");
		assertTrue(bound.getIsOK());
		assertEquals("新粑友ab", bound.getNickname());
		// The stored tick has to match the server's current value, which includes the baba
		// recorded after the device account was read, so a stale copy of the account would fail
		// this check.
		assertEquals((long) bound.getTickLastBaba(), prefs().getLong("lastlababaTime", 0));
	}
}
