/*
 * Shows the guide layout. Tapping the start view opens MainActivity and finishes this screen, so
 * Back from the main page does not return to the guide.
 */
package com.it.sxdx.fwb.activity;

import android.os.Bundle;
import android.view.View;

import com.it.sxdx.fwb.R;

/**
 * 引导页，首次安装或升级后显示一次
 */
public class GuidActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.actionStart(GuidActivity.this);
                finish();
            }
        });
    }
}
