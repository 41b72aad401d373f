/*
 * Bottom-menu column page that loads news.html from the bundled h5 assets and passes menu index 2.
 */
package com.it.sxdx.fwb.activity;

import android.app.Activity;
import android.content.Intent;

public class NewActivity extends MenuWebActivity {

    public static void actionStart(Activity context) {
        context.startActivity(new Intent(context, NewActivity.class));
    }

    public NewActivity() {
        super("news.html", 2);
    }
}
