/*
 * Activity that only shows the config_canvas layout; any behaviour comes from what that layout
 * contains.
 */
package com.garbelio.webcam.configpages;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garbelio.webcam.pro.R;

public class ConfigCanvas extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_canvas);
    }
}
