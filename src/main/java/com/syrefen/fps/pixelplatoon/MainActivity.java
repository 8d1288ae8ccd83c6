/*
 * Bridges Unity to the WeChat pay screen: a Unity call packs the order into Intent extras and
 * starts WXPayActivity for a result, and the returned result code becomes a "1" or "0" string sent
 * to WXPayResult on the Unity object PayPanel(Clone).
 */
package com.syrefen.fps.pixelplatoon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syrefen.fps.pixelplatoon.wxapi.WXPayActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	final int openWXPay = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Called from Unity: hands the order data to WXPayActivity
	public void PayByWX(long gameUserID, String gameUserName, int goodsID,
						String goodsDes, int serverID, float payMoney, String payAddress) {
		Log.e("Unity","-----------PayByWX----------");

		Bundle extras = new Bundle();
		extras.putLong("gameUserID", gameUserID);
		extras.putString("gameUserName", gameUserName);
		extras.putInt("goodsID", goodsID);
		extras.putString("goodsDes", goodsDes);
		extras.putInt("serverID", serverID);
		// Fractional amounts are truncated toward zero, e.g. 9.99 is sent as 9; WXPayActivity
		// reads this key with getInt, so both sides must keep the int type.
		extras.putInt("payMoney", (int) payMoney);
		extras.putString("payAddress", payAddress);

		Intent intent = new Intent(this, WXPayActivity.class);
		intent.putExtras(extras);
		startActivityForResult(intent, openWXPay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including the back key's RESULT_CANCELED, is reported
		// to Unity as failure.
		if (requestCode == openWXPay) {
			if (resultCode == RESULT_OK) WXPaySuccess(); else WXPayFailed();
		}
	}

	public void WXPaySuccess() {
		UnityPlayer.UnitySendMessage("PayPanel(Clone)", "WXPayResult", "1");
	}

	public void WXPayFailed() {
		UnityPlayer.UnitySendMessage("PayPanel(Clone)", "WXPayResult", "0");
	}

}
