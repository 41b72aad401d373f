/*
 * Bottom-menu column page that loads my.html from the bundled h5 assets with menu index 5.
 */
package com.it.sxdx.fwb.activity;

import android.app.Activity;
import android.content.Intent;

public class MyActivity extends MenuWebActivity {

    public static void actionStart(Activity context) {
        context.startActivity(new Intent(context, MyActivity.class));
    }

    public MyActivity() {
        super("my.html", 5);
    }
}
