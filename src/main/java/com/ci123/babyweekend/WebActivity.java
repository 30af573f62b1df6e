/*
 * Shows a layout with a title and back view. onCreate sets the layout, calls init, then reads the
 * KEY_URL extra, and any click goes to back navigation.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class WebActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Intent extra key under which callers pass a URL to this screen.
     */
    public static final String KEY_URL = "KEY_URL";
    private TextView title;
    private ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
        Intent int1 = getIntent();
        if(int1 != null){
            int1.getStringExtra(KEY_URL);
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    private void init(){
    }
}
