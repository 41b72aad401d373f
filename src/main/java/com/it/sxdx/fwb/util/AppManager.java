/*
 * Lazily created single registry of live activities, filled and emptied by BaseActivity's onCreate
 * and onDestroy.
 */
package com.it.sxdx.fwb.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 管理打开的Activity
 */
public class AppManager {

    private static AppManager instance;
    private ArrayList<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 退出应用：结束所有Activity
     */
    public void AppExit() {
        // Iterates over a copy, so the loop stays valid if removeActivity runs while it is
        // finishing the screens.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
