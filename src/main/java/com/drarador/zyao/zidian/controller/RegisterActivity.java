/*
 * Runs phone-number registration as a small state machine kept in step: the first tap of
 * nextStepBtn requests an SMS code and swaps the account layout for the validation layout, and the
 * second tap submits the code. Results come back through smsEventHandler, which is registered in
 * onCreate and unregistered in onDestroy. Its toasts and the move to step 2 are sent through
 * runOnMainThread. Once a submit event arrives without an error, the number and code are handed to
 * LoadingActivity. goLoginWechat offers a separate path that fetches the WeChat profile through
 * the social SDK and passes it to App.loginWithWechat.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.util.MessageToast;
import com.mob.tools.utils.UIHandler;

import java.util.Map;

public class RegisterActivity extends AppCompatActivity {
    /**
     * 0 means the phone number is being entered, 1 means a code has been requested, and 2 means a
     * submit event has come back; only nextStepBtn's listener and the submit callback change it.
     */
    private int step = 0;
    private TextView phoneView;
    private TextView accountView;
    private TextView codeView;
    private LinearLayout accountLayout;
    private LinearLayout validateLayout;

    private EventHandler smsEventHandler;

    private OnSendMessageHandler sendMessageHandler;

    public RegisterActivity() {
        new User();
    }

    /**
     * Passes the trimmed phone number and code under the keys "username" and "password" with tag
     * 3; SuggestActivity sends the same keys with tag 2.
     */
    private void startLoading()
    {
        Intent intent = new Intent(this,LoadingActivity.class);
        Bundle bd = new Bundle();
        String account = accountView.getText().toString().trim();
        String code = codeView.getText().toString().trim();

        bd.putString("username",account);
        bd.putString("password",code);
        bd.putInt("tag",3);

        intent.putExtras(bd);
        startActivity(intent);
    }

    /**
     * Wraps r in a Handler.Callback sent through UIHandler, so the SMS callbacks can show toasts
     * and change step outside afterEvent's own call.
     */
    public void runOnMainThread(final Runnable r) {
        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                r.run();
                return false;
            }
        });
    }

    public void goLoginActivity(View view){

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The auth listener acts only on onComplete; start, cancel and error are ignored, so a failed
     * or cancelled WeChat login gives no feedback.
     */
    public void goLoginWechat(View view){
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // 授权成功
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    System.out.println("key："+key);
                }
                // The whole profile map goes into the User constructor, and App.loginWithWechat
                // takes over from there.
                User user = new User(RegisterActivity.this,map);

                App.getInstance().loginWithWechat(RegisterActivity.this,user);


            }
            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            }
        };
        UMShareAPI umShareApi =  UMShareAPI.get(this);
        // If WeChat is not installed, no profile request is made and only a short toast is shown.
        if (umShareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            umShareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
        } else {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }


    public void onCloseButtonClicked(View view)
    {
        this.finish();
    }

    /**
     * Lets the anonymous Runnables pass the activity as a Context without writing
     * RegisterActivity.this.
     */
    public RegisterActivity self(){

        return this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        App.getInstance().addActivity(this);

        self();
        // Any event whose data is a Throwable shows the error message. A get-code event shows a
        // confirmation toast, and a submit event shows data, sets step to 2 and opens
        // LoadingActivity. Other events are ignored.
        smsEventHandler = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, final Object data) {
                // This check comes before the event checks, so a failed request or failed submit
                // is reported as an error instead of being handled as a success.
                if (data instanceof Throwable) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Throwable throwable = (Throwable) data;
                            String str = throwable.getMessage();
                            Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_SHORT).show();;
                        }
                    };
                    runOnMainThread(runnable);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            boolean result = (boolean) data;
                            MessageToast.makeText(self(), "验证码已发送", Toast.LENGTH_LONG).show();
                        }
                    };
                    runOnMainThread(runnable);
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            MessageToast.makeText(RegisterActivity.this, data.toString(), Toast.LENGTH_LONG).show();
                            step = 2;
                            startLoading();
                        }
                    };
                    runOnMainThread(runnable);
                }
            }
        };
        // This is paired with unregisterEventHandler in onDestroy, so a closed screen no longer
        // receives SMS events.
        SMSSDK.registerEventHandler(smsEventHandler); //注册短信回调
        final TextView btnGetVerifiedCode = (TextView) findViewById(R.id.btnGetVerifiedCode);
        Button nextStepBtn = (Button) findViewById(R.id.nextStepBtn);

        accountView = (TextView) findViewById(R.id.account);
        codeView = (TextView)findViewById(R.id.verifiedCode);
        accountLayout = (LinearLayout) findViewById(R.id.accountLayout);
        validateLayout =(LinearLayout) findViewById(R.id.validateLayout);
        phoneView = (TextView)findViewById(R.id.phoneView);

        btnGetVerifiedCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountView.getText().toString().trim();
                // The only check is that the trimmed text is exactly 11 characters long; the
                // characters are not checked to be digits.
                if (account.length() != 11){
                    MessageToast.makeText(RegisterActivity.this, "请输入请求的手机号码", Toast.LENGTH_LONG).show();
                }else {
                    SMSSDK.getVerificationCode("+86", account,sendMessageHandler ); //发送信息
                }
            }
        });

        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountView.getText().toString().trim();
                String code = codeView.getText().toString().trim();
                // In step 0 a valid number requests the code, hides the account layout, shows the
                // validation layout and echoes the number in phoneView. An invalid number leaves
                // step at 0.
                if (step == 0){
                    if (account.length() == 11) {
                        SMSSDK.getVerificationCode("+86", account, sendMessageHandler); //发送信息
                        accountLayout.setVisibility(LinearLayout.GONE);
                        validateLayout.setVisibility(LinearLayout.VISIBLE);
                        step = 1;
                        phoneView.setText(account);
                    }else {
                        MessageToast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    }
                }else if (step == 1){
                    // Only a code of exactly 4 characters is submitted. step does not change here
                    // and moves to 2 only when the submit callback arrives.
                    if (code.length() == 4) {
                        SMSSDK.submitVerificationCode("+86", account, code); //验证输入的手机号和验证码是否正确
                    }else {
                        MessageToast.makeText(RegisterActivity.this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                    }
                }else if (step == 2) {
                    startLoading();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }
}
