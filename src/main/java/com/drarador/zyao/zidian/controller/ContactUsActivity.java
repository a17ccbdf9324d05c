package com.drarador.zyao.zidian.controller;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.drarador.zyao.zidian.R;

/**
 * Shows how to reach the makers. The layout's close button finishes it.
 */
public class ContactUsActivity extends AppCompatActivity {

    public void onCloseButtonClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }
}
