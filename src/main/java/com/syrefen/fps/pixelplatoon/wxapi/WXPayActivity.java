/*
 * Runs one WeChat payment for the order passed in by the launching Intent. onCreate copies the
 * extras into string fields, sets up the WeChat API and calls pay(), which posts the order through
 * getPayInfo, copies the prepay fields from the reply's wxpayinfo object into the shared PayReq
 * and hands it to the SDK. The SDK's answer arrives through onNewIntent, whose handleIntent call
 * dispatches to onResp; onResp and the pay-success button both end in BackMainActivity, which
 * returns RESULT_OK to the caller. The pay-again button reruns pay() with the same fields.
 */
package com.syrefen.fps.pixelplatoon.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrefen.fps.pixelplatoon.HttpRequest;
import com.syrefen.fps.pixelplatoon.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = ".WXPayActivity";
	
	private IWXAPI api;
	private Button btn_paysuccess,btn_payagain;
	private String gameUserID;
	private String gameUserName;
	private String goodsID;
	private String goodsDes;
	private String serverID;
	private int payMoney;
	private String payAddress;
	String payInfo = null;
	JSONObject JsonPayInfo = null;
	final String APP_ID = "YOUR_WX_APP_ID"; 
	final String API_KEY = "YOUR_WX_API_KEY";
	final String MCH_ID = "YOUR_WX_MCH_ID";
	Intent intent; 
	TextView show;
		PayReq req;
	StringBuffer sb;
	StringBuffer sbShow;
	Map<String,String> resultunifiedorder;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay);
		intent = getIntent();
        Bundle extras = intent.getExtras();

        // Concatenation turns a missing string extra into the text "null" rather than a null
        // field, while a missing number becomes "0".
        gameUserID = "" + extras.getLong("gameUserID");
        gameUserName = "" + extras.getString("gameUserName");
        goodsID = "" + extras.getInt("goodsID");
        goodsDes = "" + extras.getString("goodsDes");
        serverID = "" + extras.getInt("serverID");
		payMoney = extras.getInt("payMoney");
		payAddress = "" + extras.getString("payAddress");

		show = findViewById(R.id.editText_prepay_id);
		req = new PayReq();  
		sbShow = new StringBuffer();
		sb=new StringBuffer();
		// The API is created and registered once per activity instance; pay() registers again
		// before each send.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, APP_ID, false);
			api.registerApp(APP_ID);
		}
		btn_paysuccess = findViewById(R.id.btn_pay_success);
		btn_paysuccess.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BackMainActivity();
			}
		});
		btn_paysuccess.setVisibility(View.INVISIBLE);
		
		btn_payagain = findViewById(R.id.btn_pay_again);
		btn_payagain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					pay();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		btn_payagain.setVisibility(View.INVISIBLE);
		
		// Replacing the thread policy before pay() runs means the blocking HTTP request on this UI
		// thread is only logged instead of raising the platform's default
		// NetworkOnMainThreadException; the VM policy kills the process on a leaked SQLite object.
		if (android.os.Build.VERSION.SDK_INT > 2.3) {     
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()   
            .detectDiskReads()   
            .detectDiskWrites()   
            .detectNetwork() 
            .penaltyLog()   
            .build());   
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()   
            .detectLeakedSqlLiteObjects()   
            .penaltyLog()   
            .penaltyDeath()   
            .build());   
       }
		
		try {
			pay();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// WeChat's answer comes back on the open pay screen (singleTop, alias WXPayEntryActivity)
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		api.handleIntent(intent, this);
	}

	private void BackMainActivity(){
		setResult(RESULT_OK, intent);
		finish();
	}
	public void pay() throws JSONException{
		String jsonInfo = getPayInfo();
		JSONObject jObject;
		try {
			jObject = new JSONObject(jsonInfo);
			// Only the presence of the result key is checked; its value is never read. A reply
			// that is not JSON or lacks the key appends the error to the on-screen text and
			// returns before any request is sent or the buttons appear.
			jObject.getString("result");
		} catch (Exception e) {
			Log.e("Unity", "json解析错误："+e);
		    sbShow.append("\n json解析错误：="+e+"\n\n");
		    show.setText(sbShow.toString());
		    return;
		}
		// A missing wxpayinfo object or field throws JSONException out of pay(), which both
		// callers only print.
		JsonPayInfo = jObject.getJSONObject("wxpayinfo");

		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = JsonPayInfo.getString("prepayid");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = JsonPayInfo.getString("noncestr");
		req.timeStamp = JsonPayInfo.getString("timestamp");  
		req.sign = JsonPayInfo.getString("sign");
		api.registerApp(APP_ID);
		api.sendReq(req);		
		// The buttons appear only after a request has been sent, so the user can then leave with a
		// success result or send the same order again.
		btn_paysuccess.setVisibility(View.VISIBLE);
		btn_payagain.setVisibility(View.VISIBLE);
	}
	private String getPayInfo() throws JSONException{
		// 获取服务器端返回的加密后的支付请求的所有参数
		JSONObject attach = new JSONObject();
		attach.put("playerid",gameUserID);
		attach.put("playname",gameUserName);
		attach.put("serverid",serverID);
		attach.put("productid",goodsID);
		attach.put("ext","1.5");
		JSONObject order = new JSONObject();
		order.put("body",goodsDes);
		// The int amount travels as a decimal string, e.g. 500 becomes "500"; the body is posted
		// to payAddress and the reply text is returned unparsed.
		order.put("total_fee",String.valueOf(payMoney));
		order.put("attach",attach);
		return HttpRequest.sendPost(payAddress,order.toString());
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
        
        //resp.errCode   -1表示有问题，-2用户取消，0 正常
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_tip);
			// errStr is joined as text, so a reply without one shows e.g. "null;code=-2"; the
			// dialog is shown and the activity then finishes in the same call.
			builder.setMessage(getString(R.string.pay_result_callback_msg, resp.errStr+";code="+resp.errCode));
			builder.show();
			BackMainActivity();
        }
	}
}
