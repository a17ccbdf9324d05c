/*
 * Shows the current user's avatar, username, WeChat and phone values taken from App. Signing out
 * saves an empty User through AccountStore, sets it as App's user, passes it to the user manager
 * and closes the screen.
 */
package com.drarador.zyao.zidian.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.util.AccountStore;

public class UserInfoActivity extends AppCompatActivity {
    private Button signOutButton;
    private Button usernameButton;

    private void closeActivity(){
        this.finish();
    }

    public void onCloseButtonClicked(View view)
    {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        signOutButton = (Button) findViewById(R.id.sign_out);
        Button userButton = (Button) findViewById(R.id.profile_user);
        Button btnWechat = (Button) findViewById(R.id.profile_update_wechat);
        Button btnPhone = (Button) findViewById(R.id.profile_update_phone);

        // The avatar is drawn as the background of the profile button.
        userButton.setBackground(App.getInstance().getAvatar());
        // getCurrentUser() is dereferenced directly here. Sign-out stores a new User() rather than null.
        User user = App.getInstance().getCurrentUser();
        String username = user.getUsername();
        String wechat = user.getWechat();
        String phone = user.getPhone();
        this.usernameButton = (Button) findViewById(R.id.btn_username);
        usernameButton.setText(username);
        btnWechat.setText(wechat);
        btnPhone.setText(phone);

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sign-out replaces the account with a blank User in three places in this order:
                // stored account, App's current user, then the user manager. Only after that does
                // the screen close.
                User user = new User();

                AccountStore.saveUser(UserInfoActivity.this,user);
                //更新全局信息
                App.getInstance().setUser(user);
                App.getInstance().getUserManager().updateUser(user);

                closeActivity();
            }
        });
    }
}
