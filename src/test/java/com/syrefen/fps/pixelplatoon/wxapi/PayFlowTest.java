/*
 * Drives the WeChat pay flow under Robolectric: MainActivity.PayByWX starts WXPayActivity for a
 * result, WXPayActivity posts the order to a local PayServer and fills its PayReq, and the result
 * it finishes with is fed back to MainActivity. Each test gets a fresh server and activity from
 * setUp, and tearDown stops the server so its port is released. The helpers order, pay and
 * backToGame split the flow into steps, so a test can stop or branch after any of them.
 */
package com.syrefen.fps.pixelplatoon.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.syrefen.fps.pixelplatoon.MainActivity;
import com.syrefen.fps.pixelplatoon.R;
import com.tencent.mm.opensdk.modelpay.PayResp;

import gameserver.PayServer;

// The jobs of ../shared/JOBS.md, from MainActivity as the engine calls it, against the pay server stand-in.
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
	private PayServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = new PayServer();
		// setup() runs create, start and resume, so the activity is ready for PayByWX calls.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private IntentForResult order(int goodsID, float payMoney, String payAddress) {
		// User 1001 and goods 7 at 6 give the prepay IDs that the tests expect to start with
		// wx1001_7_6_.
		main.PayByWX(1001L, "player", goodsID, "金币", 2, payMoney, payAddress);
		// Each call removes the entry it returns, so two orders come back in the order they were
		// started.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private ActivityController<WXPayActivity> pay(Intent intent) {
		// The tests read pay.req straight after this returns, so they rely on the order being
		// posted and answered during the activity's start-up.
		return Robolectric.buildActivity(WXPayActivity.class, intent).setup();
	}

	/**
	 * Both buttons are checked together: visible after a server answer, invisible when the server
	 * could not be reached.
	 */
	private void assertButtons(WXPayActivity pay, int visibility) {
		assertEquals(visibility, pay.findViewById(R.id.btn_pay_success).getVisibility());
		assertEquals(visibility, pay.findViewById(R.id.btn_pay_again).getVisibility());
	}

	// The game's answer: the pay screen's result handed back to MainActivity, then the engine's last message
	private String backToGame(Intent request, WXPayActivity pay) {
		// receiveResult finds the request code by the request intent, so request must be the
		// intent that order returned.
		shadowOf(main).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Only the newest entry counts, so earlier "Unity" logs, such as sendPost errors, are
		// skipped.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void startsAsLauncher() {
		Intent launch = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// isShown needs the activity to have reached the visible state, which setup() does.
		assertTrue(Robolectric.buildActivity(MainActivity.class, launch).setup().get().getWindow().getDecorView().isShown());
	}

	@Test
	public void payByWXOpensPayScreenWithEachOrder() {
		IntentForResult first = order(7, 6f, server.address());
		// This order never gets a pay screen, so its address is only compared, never contacted.
		IntentForResult second = order(9, 30.5f, "http://127.0.0.1:1/other");
		assertEquals(1, first.requestCode);
		assertEquals(new ComponentName(main, WXPayActivity.class), first.intent.getComponent());
		Bundle a = first.intent.getExtras(), b = second.intent.getExtras();
		assertEquals(1001L, a.getLong("gameUserID"));
		assertEquals("player", a.getString("gameUserName"));
		assertEquals("金币", a.getString("goodsDes"));
		assertEquals(2, a.getInt("serverID"));
		assertEquals(7, a.getInt("goodsID"));
		assertEquals(6, a.getInt("payMoney"));
		assertEquals(server.address(), a.getString("payAddress"));
		assertEquals(9, b.getInt("goodsID"));
		// payMoney is passed as a float but read back as an int, so 30.5 arrives as 30.
		assertEquals(30, b.getInt("payMoney"));
		assertEquals("http://127.0.0.1:1/other", b.getString("payAddress"));
	}

	@Test
	public void payFillsPayReqFromServerAnswer() {
		WXPayActivity pay = pay(order(7, 6f, server.address()).intent).get();
		// wx, then player 1001, goods 7 and fee 6; the server's counter after the last underscore
		// keeps each ID distinct.
		assertTrue(pay.req.prepayId, pay.req.prepayId.startsWith("wx1001_7_6_"));
		assertEquals("Sign=WXPay", pay.req.packageValue);
		// Both are 32 characters: the nonce is a UUID without dashes and the sign is an MD5 digest
		// in hex.
		assertEquals(32, pay.req.nonceStr.length());
		assertEquals(32, pay.req.sign.length());
		// A log line starting with sendReq is taken as the sign that the request was handed to the
		// SDK.
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
		assertButtons(pay, View.VISIBLE);
	}

	@Test
	public void payAgainPostsOrderAgain() {
		WXPayActivity pay = pay(order(7, 6f, server.address()).intent).get();
		String first = pay.req.prepayId;
		pay.findViewById(R.id.btn_pay_again).performClick();
		// Pay again posts the same order once more, and the server's counter makes the new prepay
		// ID differ.
		assertNotEquals(first, pay.req.prepayId);
		assertTrue(pay.req.prepayId.startsWith("wx1001_7_6_"));
	}

	@Test
	public void unreachableServerShowsJsonError() throws Exception {
		int port;
		// Binding port 0 picks a free loopback port; closing it at once leaves a port where a
		// connection is refused.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		WXPayActivity pay = pay(order(7, 6f, "http://127.0.0.1:" + port + "/pay").intent).get();
		String shown = ((TextView) pay.findViewById(R.id.editText_prepay_id)).getText().toString();
		assertTrue(shown, shown.contains("json解析错误"));
		// No answer was parsed, so the request keeps its null prepay ID.
		assertNull(pay.req.prepayId);
		assertButtons(pay, View.INVISIBLE);
	}

	@Test
	public void paidGivesOneAndBackGivesZero() {
		IntentForResult paid = order(7, 6f, server.address());
		WXPayActivity pay = pay(paid.intent).get();
		pay.findViewById(R.id.btn_pay_success).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("UnitySendMessage PayPanel(Clone) WXPayResult 1", backToGame(paid.intent, pay));

		IntentForResult left = order(7, 6f, server.address());
		WXPayActivity back = pay(left.intent).get();
		// Leaving with back gives the game 0, against the 1 that a paid order gives.
		back.onBackPressed();
		assertEquals("UnitySendMessage PayPanel(Clone) WXPayResult 0", backToGame(left.intent, back));
	}

	@Test
	public void weChatAnswerReachesOnResp() {
		IntentForResult request = order(7, 6f, server.address());
		ActivityController<WXPayActivity> controller = pay(request.intent);
		Intent answer = new Intent().setClassName(main, "com.syrefen.fps.pixelplatoon.wxapi.WXPayEntryActivity");
		assertEquals(WXPayActivity.class.getName(),
				main.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
		PayResp resp = new PayResp();
		resp.errCode = -2;
		// These values come back in the dialog below as "cancel;code=-2".
		resp.errStr = "cancel";
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		String content = "weixin://sendresp";
		answer.putExtras(bundle)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", 0x27000D00)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
		// newIntent delivers the reply to the pay screen that is already running.
		controller.newIntent(answer);

		// After the reply the screen shows a tip dialog with the error text and code and finishes,
		// yet the game still gets 1.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(main.getString(R.string.app_tip), dialog.getTitle().toString());
		assertEquals(main.getString(R.string.pay_result_callback_msg, "cancel;code=-2"), dialog.getMessage().toString());
		assertTrue(controller.get().isFinishing());
		assertEquals("UnitySendMessage PayPanel(Clone) WXPayResult 1", backToGame(request.intent, controller.get()));
	}
}
