/*
 * Sends free-text feedback through LoadingActivity, reusing the login keys: the text goes under
 * "username", the fixed value "0" goes under "password", and the tag is 2.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;

public class SuggestActivity extends AppCompatActivity {
    /**
     * The text is sent as typed, neither trimmed nor checked, so an empty suggestion is also sent.
     */
    private void submitSuggestion()
    {
        EditText editText = (EditText)findViewById(R.id.suggest_edit_text);
        String suggestion = editText.getText().toString();
        Intent intent = new Intent(this,LoadingActivity.class);
        Bundle bd = new Bundle();
        bd.putString("username",suggestion);
        bd.putString("password","0");
        bd.putInt("tag",2);
        intent.putExtras(bd);

        startActivity(intent);
    }

    public void onCloseButtonClicked(View view)
    {
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggest);
        App.getInstance().addActivity(this);

        Button btnSuggest = (Button) findViewById(R.id.btn_suggest);
        btnSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSuggestion();
            }
        });
    }
}
