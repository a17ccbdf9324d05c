/*
 * Activity with no layout and no behaviour beyond the superclass's onCreate.
 */
package com.drarador.zyao.zidian.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UMengActivity extends Activity {

    public UMengActivity() {
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
