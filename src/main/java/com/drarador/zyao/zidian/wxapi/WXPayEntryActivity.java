/*
 * Shows the outcome of a WeChat Pay request and passes success back to the app. onResp forwards a
 * payment response's errCode as the what of a Handler message. handleMessage maps that code to a
 * title and a detail text and shows them. The back button then stores paySuccess in App and closes
 * the screen.
 */
package com.drarador.zyao.zidian.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI wxApi;
    private TextView resultText;
    private TextView detailsText;
    /**
     * Both texts start empty, so if the first code received is unlisted, empty text is shown.
     */
    private String resultMessage = "";
    private String detailsMessage = "";
    /**
     * Set to true only by ERR_OK, so the App flag stays false after a failure, a cancellation or
     * an unknown code.
     */
    private boolean paySuccess=false;



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// sendEmptyMessage only queues a message, so handleMessage runs after onCreate returns and
		// the two TextViews below have been assigned.
		wxApi.handleIntent(getIntent(), this);
        resultText=(TextView)findViewById(R.id.tv_result);
        detailsText=(TextView)findViewById(R.id.tv_result_details);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int errCode=resp.errCode;
		Log.i("WXPayEntryActivity", "errCode:---->"+errCode);
		// only payment responses update the result page
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
           // The error code travels as msg.what; for example, a cancelled payment arrives as
           // ERR_USER_CANCEL and selects the "cancelled" texts.
           handler.sendEmptyMessage(errCode);
		}
	}
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * view updates run on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {


        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case BaseResp.ErrCode.ERR_OK:
                    resultMessage = "支付成功";
                    paySuccess=true;
                    detailsMessage = "您已支付成功，已为您开通VIP会员资格，请返回继续使用，祝您生活愉快！";
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    resultMessage = "支付失败，请重试";
                    paySuccess=false;
                    detailsMessage="支付失败，如您有疑问，可联系我们的客服咨询！";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resultMessage = "您取消了支付";
                    paySuccess=false;
                    detailsMessage="您取消了支付，如您有需要可以继续支付或重新下单！";
                    break;
                // Unlisted codes keep the previous messages and flag, which are then shown again
                // unchanged.
                default:
                    break;
            }


            resultText.setText(resultMessage);
            detailsText.setText(detailsMessage);
        }
    };



    public void onBackToMemberButtonClicked(View view)
    {
        App.getInstance().setPaySuccess(paySuccess);
        finish();
    }

}
