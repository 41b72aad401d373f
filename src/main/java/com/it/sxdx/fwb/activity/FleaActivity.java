/*
 * Bottom-menu column page that loads flea.html from the bundled h5 assets and gives menu index 4
 * to the menu setup.
 */
package com.it.sxdx.fwb.activity;

import android.app.Activity;
import android.content.Intent;

public class FleaActivity extends MenuWebActivity {

    public static void actionStart(Activity context) {
        context.startActivity(new Intent(context, FleaActivity.class));
    }

    public FleaActivity() {
        super("flea.html", 4);
    }
}
