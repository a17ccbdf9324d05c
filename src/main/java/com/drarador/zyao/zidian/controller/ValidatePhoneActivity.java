/*
 * Verifies a phone number by SMS code through SMSSDK: one button requests a code and another
 * submits the typed code, and each first checks only the length of the trimmed number. Results of
 * both requests come back asynchronously to one EventHandler, registered in onCreate and
 * unregistered in onDestroy. That handler turns an error, a code-sent event or a code-verified
 * event into a toast and posts it through runOnMainThread. The activity also hands itself to
 * App.addActivity when created.
 */
package com.drarador.zyao.zidian.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.util.MessageToast;
import com.mob.tools.utils.UIHandler;

public class ValidatePhoneActivity extends AppCompatActivity {

    private EventHandler eventHandler;
    private OnSendMessageHandler sendCodeHandler;
    private TextView accountView;

    /**
     * Queues the runnable through UIHandler with message code 0, and the callback runs it and
     * returns false. afterEvent sends every toast through here rather than showing it directly
     * from the SMSSDK callback.
     */
    public void runOnMainThread(final Runnable runnable){
        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                runnable.run();
                return false;
            }
        });
    }

    public void onCloseButtonClicked(View view) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_phone);
        App.getInstance().addActivity(this);
        getSelf();

        // Picks one runnable per callback. A Throwable payload takes priority over the event type
        // and shows its message. The get-code and submit-code events show fixed toasts, and any
        // other event returns early so nothing is posted.
        eventHandler = new EventHandler(){
            @Override
            public void afterEvent(int event, int result, final Object data) {
                final Throwable throwable;
                Runnable runnable;
                if (data instanceof Throwable) {
                     throwable = (Throwable) data;
                    runnable = new Runnable() {
                        @Override
                        public void run(){
                            Toast.makeText(ValidatePhoneActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    };
                }else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            boolean smart = (Boolean) data;
                            MessageToast.makeText(getSelf(), "验证码已发送", Toast.LENGTH_LONG).show();
                        }
                    };
                }else if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            MessageToast.makeText(ValidatePhoneActivity.this, "手机号码验证完成！", Toast.LENGTH_LONG).show();
                        }
                    };
                }else{
                    return;
                }
                runOnMainThread(runnable);
            }

        };

        // Paired with unregisterEventHandler in onDestroy, so afterEvent receives the results of
        // both requests sent from the buttons below only while this activity exists.
        SMSSDK.registerEventHandler(eventHandler);

        Button button = findViewById(R.id.btnGetVerifiedCode);
        Button register = findViewById(R.id.register);
        accountView = findViewById(R.id.account);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = accountView.getText().toString().trim();
                // Only the length is checked after trimming, not the characters, so any 11
                // characters pass. A 10- or 12-character entry shows a toast and sends no request.
                if (phoneNumber.length() != 11) {
                    MessageToast.makeText(ValidatePhoneActivity.this, "请输入请求的手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                // The country code is fixed to +86. The outcome arrives in afterEvent as
                // EVENT_GET_VERIFICATION_CODE or as a Throwable.
                SMSSDK.getVerificationCode("+86", phoneNumber, sendCodeHandler);
            }
        });

        //注册按钮点击事件
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = accountView.getText().toString().trim();
                if (phoneNumber.length() != 11) {
                    MessageToast.makeText(ValidatePhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                //检查验证码
                String verifiedCode = ((TextView) findViewById(R.id.verifiedCode)).getText().toString().trim();
                // The code must be exactly 4 characters after trimming, for example 5 characters
                // are rejected. The result arrives in afterEvent as EVENT_SUBMIT_VERIFICATION_CODE
                // or as a Throwable.
                if (verifiedCode.length() != 4) {
                    MessageToast.makeText(ValidatePhoneActivity.this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                SMSSDK.submitVerificationCode("+86", phoneNumber, verifiedCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    /**
     * Returns the activity itself, so code inside an anonymous Runnable can reach the activity
     * where a bare this would mean the Runnable.
     */
    public ValidatePhoneActivity getSelf(){return this;}
}
