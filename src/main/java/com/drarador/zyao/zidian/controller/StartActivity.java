/*
 * Splash screen that counts down on the jump button once a second and then opens DrawerActivity,
 * unless the user taps the button first. Both paths go through goToMainActivity, which finishes
 * this screen. The pending tick is removed in onDestroy.
 */
package com.drarador.zyao.zidian.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.drarador.zyao.zidian.R;

public class StartActivity extends Activity {

    /**
     * A non-null view means a button tap, which sets jumped; the timer passes null.
     */
    public void goToMainActivity(View view){

        if (view != null)
        {
            jumped = true;
        }
        Intent intent = new Intent(this, DrawerActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts at 4, and each tick decrements it once.
     */
    public int countdownSeconds = 4;
    public boolean jumped = false;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start);
        final Button jumpButton = (Button) findViewById(R.id.btnJump);
        handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The post-decrement compares the old value. Ticks at 1–4 s show 3, 2, 1 and 0. At
                // 5 s the comparison sees 0, so DrawerActivity opens about five seconds after
                // onCreate.
                if (countdownSeconds-- <= 0)
                {
                    // jumped stops the timer from opening a second DrawerActivity after a tap.
                    if (!jumped)
                    {
                        goToMainActivity(null);
                    }
                }else
                {
                    jumpButton.setText(StartActivity.this.countdownSeconds+"跳过");
                    handler.postDelayed(this,1000);
                }
            }
        };

        handler.postDelayed(runnable,1000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so leaving it opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

}
