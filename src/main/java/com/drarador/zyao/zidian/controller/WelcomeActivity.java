/*
 * Splash screen that loads the saved account into App, then opens DrawerActivity after 2000 ms and
 * finishes itself so Back does not return here.
 */
package com.drarador.zyao.zidian.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.util.AccountStore;

public class WelcomeActivity extends Activity {
    private Handler mHandler;

    public void openDrawerActivity(){
        //跳转到主界面
        Intent intent = new Intent(this, DrawerActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                openDrawerActivity();
            }
        };
        mHandler.postDelayed(runnable, 2000);
        // Runs on the main thread before onCreate returns, so the user is set before the delayed
        // runnable on the same thread can run.
        App.getInstance().setUser(AccountStore.load(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed runnable if the activity is destroyed first, so
        // DrawerActivity is not opened after the user has left.
        mHandler.removeCallbacksAndMessages(null);
    }
}
