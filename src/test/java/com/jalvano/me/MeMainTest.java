/*
 * Covers the me tab and the screens it opens: most tests sign up a user, open MeMainActivity, tap
 * rows, and check the activity started, the toasts, the preferences, the local database and what
 * the backend holds afterwards. Screens started straight from a tap are read after an idle by
 * click(), and those started by a background worker are awaited by clickAndWait(). Child results
 * are handed back by receiveResult so the parent updates as on a device. Refusal paths are reached
 * by setIsIdentified(false), by clearing the user, or by removing the active network.
 */
package com.jalvano.me;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.jalvano.AppTestBase;
import com.jalvano.LaBaBaNotifyService;
import com.jalvano.activity.R;
import com.jalvano.activity.eat.MyShopCartActivity;
import com.jalvano.activity.eat.ReceiverInfoListActivity;
import com.jalvano.activity.me.MeMainActivity;
import com.jalvano.activity.me.MeNotifyActivity;
import com.jalvano.activity.me.MeOrderMainActivity;
import com.jalvano.activity.me.MeServiceCenterActivity;
import com.jalvano.activity.me.PicCutStepOneActivity;
import com.jalvano.activity.me.SignatureActivity;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.MessageVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab: header, head picture, signature, shop rows, service, suggestion, notifications, version, logout. */
public class MeMainTest extends AppTestBase {
	private static final String PASSWORD = "pw123456";
	/**
	 * Only ever incremented; the prefix keeps these numbers apart from the other classes shown
	 * here.
	 */
	private static int phones = 0;

	private static ReturnMe signUp() throws Exception {
		// Example: the first call signs in "13908010001" with nickname "me1".
		return signIn("1390801" + String.format("%04d", ++phones), PASSWORD, "me" + phones);
	}

	private static MeMainActivity me() {
		return open(MeMainActivity.class, null);
	}

	private static boolean toasted(int resId) {
		return ShadowToast.showedToast(app().getString(resId));
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Taps the view and gives the screen it started at once, or null. */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling first lets a start posted to the main looper be seen; null means the tap started
		// nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the view and waits for the screen its worker starts. */
	private static Intent clickAndWait(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Intent[] next = new Intent[1];
		// getNextStartedActivity hands each intent out once, so the lambda stores it in the array
		// as soon as it appears.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String started(Intent i) {
		return i.getComponent().getClassName();
	}

	/** the messages a conversation screen lists */
	private static String shown(MessageDetailActivity d) {
		// The adapter may hold items that are not MessageVO; those are skipped, and contents are
		// joined with '|' (e.g. "a|b|") so contains() finds one message.
		ListAdapter ad = ((ListView) d.findViewById(R.id.lv_msg_detail)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof MessageVO) {
				sb.append(((MessageVO) ad.getItem(i)).getMsgContent()).append('|');
			}
		}
		return sb.toString();
	}

	private static void offline() {
		// With no active network the app's next checks see it as offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void headerShowsTheUserOrTheLoginButton() throws Exception {
		ReturnMe u = signUp();
		MeMainActivity a = me();
		assertEquals(u.getNickname(), text(a, R.id.nickname));
		// For an identified user the login button is hidden.
		assertFalse(a.findViewById(R.id.checkin).isShown());

		BaBaApplication.getInstance().setIsIdentified(false);
		a = me();
		// When not identified the nickname is empty and the login button opens the login screen.
		assertEquals("", text(a, R.id.nickname));
		assertEquals(NaviActivity.class.getName(), started(click(a, R.id.checkin)));
	}

	@Test
	public void aNewUserSeesTheDefaultHead() throws Exception {
		signUp();
		ImageView head = me().findViewById(R.id.user_img);
		assertEquals(R.drawable.sn_head_default, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void headPictureIsCroppedUploadedAndShown() throws Exception {
		signUp();
		MeMainActivity a = me();
		Intent toCut = click(a, R.id.user_img);
		PicCutStepOneActivity cut = open(PicCutStepOneActivity.class, toCut);
		cut.findViewById(R.id.tv_pic_ok).performClick();
		// Confirming with no picture chosen only shows the empty-picture toast.
		assertTrue(toasted(R.string.pic_cut_empty));

		Intent pick = click(cut, R.id.tv_pic_choose);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(app().getCacheDir(), "picked.png");
		// A 400 by 300 RGB PNG in the cache dir stands as the picked image.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(cut).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		cut.findViewById(R.id.tv_pic_ok).performClick();
		waitFor(cut::isFinishing);
		// The stored head picture is read back from the URL the in-memory user now holds; the 400
		// by 300 source comes back as a 300 by 300 square.
		BufferedImage stored = ImageIO.read(new URL(BaBaApplication.getInstance().getReturnMe().getHeadPic()));
		assertEquals(300, stored.getWidth());
		assertEquals(300, stored.getHeight());

		shadowOf(a).receiveResult(toCut, Activity.RESULT_OK, null);
		// The header loads the new picture after the result, so the test waits for a bitmap
		// drawable to replace the default.
		waitFor(() -> ((ImageView) a.findViewById(R.id.user_img)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void signatureIsSavedAndShownWithoutEmoji() throws Exception {
		ReturnMe u = signUp();
		MeMainActivity a = me();
		Intent toSig = click(a, R.id.change_sig);
		SignatureActivity s = open(SignatureActivity.class, toSig);
		EditText et = s.findViewById(R.id.et_signature_content);
		// The text ends with a surrogate pair; the first save strips it, toasts, and stays open.
		et.setText("今天很顺畅\uD83D\uDE00");
		s.findViewById(R.id.iv_action_layout).performClick();
		assertTrue(ShadowToast.showedToast("暂不支持表情表情图片!"));
		assertEquals("今天很顺畅", et.getText().toString());
		assertFalse(s.isFinishing());

		// The second save, with the emoji gone, goes through and finishes the screen.
		s.findViewById(R.id.iv_action_layout).performClick();
		waitFor(s::isFinishing);
		shadowOf(a).receiveResult(toSig, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("今天很顺畅", text(a, R.id.userdesc));
		assertEquals("今天很顺畅", JsonParseUtil.getInstance().phoneLogin(app(), u.getMobile(), PASSWORD).getUserDescription());
		// A freshly opened tab shows the signature too, so it is not only on the screen that
		// received the result.
		assertEquals("今天很顺畅", text(me(), R.id.userdesc));
	}

	@Test
	public void shopRowsOpenForAnIdentifiedUserOnly() throws Exception {
		signUp();
		MeMainActivity a = me();
		assertEquals(MeOrderMainActivity.class.getName(), started(click(a, R.id.me_order)));
		assertEquals(MyShopCartActivity.class.getName(), started(click(a, R.id.me_shopcar)));
		assertEquals(ReceiverInfoListActivity.class.getName(), started(click(a, R.id.me_address)));

		BaBaApplication.getInstance().setIsIdentified(false);
		a = me();
		for (int id : new int[] { R.id.me_order, R.id.me_shopcar, R.id.me_address, R.id.me_setting, R.id.change_sig }) {
			// Cleared per row so each toast check sees only that row's tap.
			ShadowToast.reset();
			assertNull(click(a, id));
			assertTrue(toasted(R.string.identify_moblie_number));
		}
		// The head picture starts nothing for an unidentified user either; no toast is checked for
		// it.
		assertNull(click(a, R.id.user_img));
	}

	@Test
	public void serviceCentreGreetsInItsOwnConversationAndDials() throws Exception {
		ReturnMe u = signUp();
		// an earlier talk with the expert stays apart from the service conversation
		String expertRoot = JsonParseUtil.getInstance().saveMessageVo(app(), u.getPK(), BaBaApplication.getExpertPk(),
				"便秘怎么办", "");
		MeServiceCenterActivity s = open(MeServiceCenterActivity.class, click(me(), R.id.me_contactserver));
		Intent first = clickAndWait(s, R.id.service_online_layout);
		// The conversation is opened with the service pk as the friend.
		assertEquals(BaBaApplication.getServicePk(), first.getStringExtra("friendPk"));
		MessageDetailActivity d = open(MessageDetailActivity.class, first);
		waitFor(() -> shown(d).contains("您好，请留下您的问题"));
		settle(300);
		Intent second = clickAndWait(s, R.id.service_online_layout);
		// The second tap reuses the first rootPk, so the service conversation is not created
		// twice.
		assertEquals(first.getStringExtra("rootPk"), second.getStringExtra("rootPk"));
		// The expert conversation still holds only its own one message.
		assertEquals(1, JsonParseUtil.getInstance().getViewMessageListByPK(app(), expertRoot).size());

		Intent dial = click(s, R.id.service_phone_layout);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent only fills in the number; nothing is called.
		assertEquals("tel:5550100123", dial.getDataString());

		// no user known to the server: the greeting is not sent
		BaBaApplication.getInstance().setReturnMe(null);
		// With no in-memory user and an empty customer_pk there is no sender, so the greeting
		// fails with error_service_send.
		prefs().edit().putString("customer_pk", "").commit();
		s.findViewById(R.id.service_online_layout).performClick();
		waitFor(() -> toasted(R.string.error_service_send));
	}

	@Test
	public void suggestionOpensTheExpertConversation() throws Exception {
		ReturnMe u = signUp();
		Intent talk = clickAndWait(me(), R.id.me_suggestion);
		assertEquals(BaBaApplication.getExpertPk(), talk.getStringExtra("friendPk"));
		MessageDetailActivity d = open(MessageDetailActivity.class, talk);
		assertEquals(BaBaApplication.getExpertName(), text(d, R.id.tv_msg_detail_title));
		((EditText) d.findViewById(R.id.et_msg_detail)).setText("最近总是便秘");
		d.findViewById(R.id.btn_msg_detail_send).performClick();
		waitFor(() -> shown(d).contains("最近总是便秘"));
		String root = JsonParseUtil.getInstance().getcustomerrootpk(app(), u.getPK(), BaBaApplication.getExpertPk());
		assertFalse(root.isEmpty());
		// Once a root exists, the suggestion row passes it along as rootPk.
		assertEquals(root, clickAndWait(me(), R.id.me_suggestion).getStringExtra("rootPk"));
	}

	private static ToggleButton[] switches(Activity n) {
		// Order matters to the tests: index 0 is music, 1 vibration, 2 do-not-disturb.
		return new ToggleButton[] { n.findViewById(R.id.mTogBtn_notify_music), n.findViewById(R.id.mTogBtn_notify_zdong),
				n.findViewById(R.id.mTogBtn_notify_mian) };
	}

	@Test
	public void notificationSwitchesAreStoredLockedAndRead() throws Exception {
		ToggleButton[] t = switches(open(MeNotifyActivity.class, click(me(), R.id.me_notify)));
		t[0].performClick();
		t[1].performClick();
		assertTrue(prefs().getBoolean("reminder_music", false) && prefs().getBoolean("reminder_zdong", false));
		// Turning do-not-disturb on unchecks and locks the other two and writes false for both.
		t[2].performClick();
		assertTrue(prefs().getBoolean("no_disturb", false));
		assertFalse(t[0].isChecked() || t[1].isChecked() || t[0].isClickable() || t[1].isClickable());
		assertFalse(prefs().getBoolean("reminder_music", true) || prefs().getBoolean("reminder_zdong", true));

		// reopened with do-not-disturb stored on
		t = switches(open(MeNotifyActivity.class, null));
		assertTrue(t[2].isChecked());
		assertFalse(t[0].isClickable() || t[1].isClickable());
		// Turning do-not-disturb off makes the other two clickable again.
		t[2].performClick();
		assertTrue(t[0].isClickable() && t[1].isClickable());
		// Only music is turned back on; vibration stays off, which the notification below depends
		// on.
		t[0].performClick();

		// the daily reminder rings as set: sound, no vibration
		prefs().edit().putBoolean("reminder_zbian", true).putString("remindtime", "00:00").commit();
		Robolectric.buildService(LaBaBaNotifyService.class).create().startCommand(0, 1);
		Notification note = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// defaults equal exactly DEFAULT_SOUND, so no vibration bit is set.
		assertEquals(Notification.DEFAULT_SOUND, note.defaults);
	}

	@Test
	public void versionCheckOffersADottedNewerVersionAndRefusesAnUnsignedFile() throws Exception {
		MeMainActivity a = me();
		a.findViewById(R.id.me_version).performClick();
		// With the backend's default version the check reports the app as newest.
		waitFor(() -> toasted(R.string.app_version_newest));

		// A newer dotted version makes the check offer an update dialog.
		backend.setAppVersion("1.0.1");
		a.findViewById(R.id.me_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting starts the download, shown as a progress dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download runs in the background; the dialog closes when it ends, at 100.
		waitFor(() -> !bar.isShowing());
		assertEquals(100, bar.getProgress());
		// the placeholder carries no signature of this app: it is deleted, not installed
		assertNull(shadowOf(a).getNextStartedActivity());
		// The process is not killed after the refused install.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// The downloaded file is removed from external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "jalvano.apk").exists());
	}

	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		signUp();
		MeMainActivity a = me();
		// Going offline after the tab opens shows that the network is checked at tap time.
		offline();
		assertNull(click(a, R.id.me_version));
		assertTrue(toasted(R.string.error_network));
		ShadowToast.reset();
		assertNull(click(a, R.id.me_suggestion));
		assertTrue(toasted(R.string.error_network));
	}

	@Test
	public void logoutClearsTheUserAndTheMessageCache() throws Exception {
		ReturnMe u = signUp();
		MessageVO cached = new MessageVO();
		cached.setPk("cached");
		cached.setMsgContent("你好");
		// One cached message lets the test see whether logout empties the message table.
		LababaDBHelper.getInstance(app()).insertMessage(Collections.singletonList(cached));
		MeMainActivity a = me();
		a.findViewById(R.id.me_checkout).performClick();
		// Answering no leaves the session and the cache as they were.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick();
		assertTrue(BaBaApplication.getInstance().getIsIdentified());
		assertEquals(1, LababaDBHelper.getInstance(app()).getMessage().size());

		a.findViewById(R.id.me_checkout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Answering yes clears the identified flag, blanks pk and TokenID, empties the message
		// table, finishes the tab and starts the login screen.
		ask.findViewById(R.id.dialog_yes).performClick();
		assertFalse(BaBaApplication.getInstance().getIsIdentified());
		assertEquals("", prefs().getString("pk", null));
		assertEquals("", prefs().getString("TokenID", null));
		assertTrue(LababaDBHelper.getInstance(app()).getMessage().isEmpty());
		assertTrue(a.isFinishing());
		NaviActivity login = open(NaviActivity.class, shadowOf(a).getNextStartedActivity());
		// The login screen comes up with the user's phone already filled in.
		assertEquals(u.getMobile(), text(login, R.id.et_login_moblie));
		// A freshly opened tab shows the login button again.
		assertTrue(me().findViewById(R.id.checkin).isShown());
	}
}
