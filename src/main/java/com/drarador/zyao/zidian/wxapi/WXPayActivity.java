/*
 * Runs the in-app purchase screen for a WeChat Pay order. select_pay_type records the chosen plan
 * in payType and highlights its row, and confirm_pay later reads that same field to build the
 * order request. confirm_pay posts the order parameters held by App to a unified-order endpoint on
 * OkHttp's background thread, then returns to the UI thread to turn the JSON reply into a PayReq
 * and hand it to the WeChat Open SDK. The SDK calls back into onReq and onResp, which only show
 * toasts.
 */
package com.drarador.zyao.zidian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.util.MessageToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class WXPayActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;
	/**
	 * Kept so the anonymous Runnable in confirm_pay can reach the activity, where a bare this
	 * would mean the Runnable.
	 */
	private Activity activity = this;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// The API is created and registered with the same app id, and handleIntent lets a launch
		// coming from WeChat reach onReq or onResp.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.handleIntent(getIntent(), this);
		App app = App.getInstance();
		// Hands this instance to the App singleton.
		app.setPayActivity(this);

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest one rather
		// than the launch intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq baseReq) {
		Toast.makeText(this, "openid = " + baseReq.openId, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Toast.makeText(this, "openid = " + baseResp.openId, Toast.LENGTH_SHORT).show();
		// The cast to SendAuth.Resp is only valid for auth responses, so the type check must come
		// first.
		if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
		{
			Toast.makeText(this, "code = " + ((SendAuth.Resp) baseResp).code , Toast.LENGTH_SHORT).show();
		}
	}

	public void confirm_pay(View view)
	{
		try {
			App app = App.getInstance();
			// The plan is stored in App before the request is sent.
			app.setPayType(payType);
			f.a.a.LoadingDialog.show(WXPayActivity.this, "加载中......");
			// The plan code goes into the query string, so plan "2" requests
			// ...unifiedorder?type=2.
			final String url = "https://pay.example/rest/app/unifiedorder?type="+payType;
			OkHttpClient.Builder builder;
			OkHttpClient client;
			builder = new OkHttpClient.Builder();
			// Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
			builder.connectTimeout(30L, TimeUnit.SECONDS);
			RequestBody body = RequestBody.create(JSON.toJSONString(App.getInstance().getOrderParams()), MediaType.parse("application/json; charset=utf-8"));
			client = builder.build();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			requestBuilder.method("POST", body);
			Request request = requestBuilder.build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The body is read once, here on OkHttp's worker thread, because string()
					// consumes it.
					final String responseBody = response.body().string();
					Log.d("response", responseBody);
					// Toasts and dialogs must run on the main thread, so all handling of the reply
					// is posted there.
					runOnUiThread(new Runnable() {
						public void run() {
							f.a.a.LoadingDialog.dismiss();
							JSONObject json = JSON.parseObject(responseBody);
							Toast.makeText(activity, json.toJSONString(), Toast.LENGTH_LONG).show();
							PayReq payReq = new PayReq();
							// Each PayReq field is copied from the lowercase key of the same name
							// in the server's reply, for example "prepayid" into prepayId.
							payReq.appId = json.getString("appid");
							payReq.partnerId = json.getString("partnerid");
							payReq.prepayId = json.getString("prepayid");
							payReq.packageValue = json.getString("package");
							payReq.nonceStr = json.getString("noncestr");
							payReq.timeStamp = json.getString("timestamp");
							payReq.sign = json.getString("sign");
							payReq.extData = "app data";
							Toast.makeText(WXPayActivity.this,"正常调起支付",Toast.LENGTH_SHORT).show();
							// The payment result does not return from this call; the SDK delivers
							// it later through an IWXAPIEventHandler callback.
							wxApi.sendReq(payReq);
						}
					});
				}

				@Override
				public void onFailure(Call call, IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Network errors and timeouts arrive here instead of in onResponse.
							f.a.a.LoadingDialog.showFailure(WXPayActivity.this,"请求订单失败，请重试！");

						}
					});

				}
			});
		} catch (Exception e) {
			// Only exceptions thrown while building or enqueuing the request are caught here;
			// errors in the asynchronous reply are not.
			MessageToast.makeText(WXPayActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			f.a.a.LoadingDialog.dismiss();
		}

	}

	public void onCloseButtonClicked(View view)
	{
		finish();
	}

	public void select_pay_type(View view)
	{
		// The clicked view's tag is the plan code, one of "0" to "3".
		payType = view.getTag().toString();
        LinearLayout yinian = (LinearLayout) findViewById(R.id.yinian);
        LinearLayout bannian = (LinearLayout) findViewById(R.id.bannian);
        LinearLayout yiji = (LinearLayout) findViewById(R.id.yiji);
		LinearLayout yiyue = (LinearLayout) findViewById(R.id.yiyue);
        // All four rows are reset before one is highlighted, so at most one row shows as selected.
        yinian.setBackgroundResource(R.drawable.circle_shape);
        bannian.setBackgroundResource(R.drawable.circle_shape);
        yiji.setBackgroundResource(R.drawable.circle_shape);
		yiyue.setBackgroundResource(R.drawable.circle_shape);
        // A tag outside "0" to "3" still becomes payType but leaves every row unhighlighted.
        switch (payType)
        {
            case "0":
                yinian.setBackgroundResource(R.mipmap.xuanzhong);
                break;
            case "1":
                bannian.setBackgroundResource(R.mipmap.xuanzhong);
                break;
            case "2":
                yiji.setBackgroundResource(R.mipmap.xuanzhong);
                break;
			case "3":
				yiyue.setBackgroundResource(R.mipmap.xuanzhong);
				break;

        }
	}

	//记录选择的是哪种缴费方式
	private String payType = "0";
}
