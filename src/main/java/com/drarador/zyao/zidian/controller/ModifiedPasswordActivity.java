/*
 * Inflates the activity_modified_password layout and adds no fields, listeners or other behavior
 * of its own.
 */
package com.drarador.zyao.zidian.controller;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drarador.zyao.zidian.R;

public class ModifiedPasswordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modified_password);
    }
}
