package com.drarador.zyao.zidian.controller;

import android.os.Bundle;

import androidx.appcompat.app.e_2;

import com.drarador.zyao.zidian.R;

public class ModifiedPasswordActivity extends e_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only sets the layout; no listeners are added and nothing is registered with App.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modified_password);
    }
}
