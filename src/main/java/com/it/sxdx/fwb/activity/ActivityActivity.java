/*
 * Bottom-menu column page: MenuWebActivity loads activity.html from the bundled h5 assets and
 * hands index 3 to the menu setup.
 */
package com.it.sxdx.fwb.activity;

import android.app.Activity;
import android.content.Intent;

public class ActivityActivity extends MenuWebActivity {

    public static void actionStart(Activity context) {
        context.startActivity(new Intent(context, ActivityActivity.class));
    }

    public ActivityActivity() {
        super("activity.html", 3);
    }
}
