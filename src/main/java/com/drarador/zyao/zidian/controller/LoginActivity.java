/*
 * Presents a login screen with two routes: WeChat authorization through the Umeng share SDK, and
 * an account/password form handed to LoadingActivity. On the WeChat route, the map passed to the
 * auth listener's onComplete becomes a User, which is given to App.loginWithWechat. The form route
 * only checks that the account field is non-empty, then starts LoadingActivity with "username" and
 * "password" extras. onCreate registers the activity with App first and binds the fields only
 * after setContentView, because findViewById needs the inflated layout.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.model.User;

import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    private Button signButton;
    private EditText accountInput;
    private EditText passwordInput;

    /**
     * Called from the layout, hence the View parameter. WeChat must be installed before
     * getPlatformInfo is called; otherwise only a toast is shown and the listener is never used.
     */
    public void goLoginWechat(View view) {
        UMAuthListener authListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Only a completed authorization logs in. The start, error and cancel callbacks
                // are empty, so a failed or cancelled authorization leaves the user on this screen
                // with no message.
                User user = new User(LoginActivity.this, data);
                App.getInstance().loginWithWechat(LoginActivity.this, user);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }

        };
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        if (umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            umShareAPI.getPlatformInfo(this,SHARE_MEDIA.WEIXIN,authListener);//传入平台
        } else {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }


    public void onCloseButtonClicked(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);

        accountInput = (EditText) findViewById(R.id.account);
        passwordInput = (EditText) findViewById(R.id.pwd);

        signButton = (Button) findViewById(R.id.sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty account blocks submission. An empty password is still sent, as "".
                if (accountInput.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    //签到
                    Intent intent = new Intent(LoginActivity.this, LoadingActivity.class);
                    Bundle bundle = new Bundle();

                    //把要请求的数据放进Intent
                    bundle.putString("username", accountInput.getText().toString());
                    bundle.putString("password", passwordInput.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        TextView registerNewUser = (TextView) findViewById(R.id.registerNewUser);
        registerNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing here means pressing back on the registration screen does not return to
                // this login screen.
                finish();
            }

        });
    }

}
