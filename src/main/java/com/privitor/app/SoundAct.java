/*
 * Shows the sound screen layout and keeps a reference to its sound view, looked up once right
 * after the layout is set.
 */
package com.privitor.app;

import android.os.Bundle;
import android.view.View;

import com.privitor.qnzs.act.BaseAct;

public class SoundAct extends BaseAct {

    private View soundView;

    private void initViews() {
        soundView = findViewById(R.id.sound);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        initViews();
    }
}
