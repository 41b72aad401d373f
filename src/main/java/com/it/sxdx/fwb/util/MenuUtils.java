/*
 * Sets up a five-tab bottom bar shared by several screens. It finds each tab's container, icon and
 * label by fixed view ids and resets every label to black. For each tab it then either highlights
 * it as the current one (selected icon, blue label) or attaches a click listener that opens that
 * tab's activity and finishes the current one. menuIndex 1 to 5 picks the current tab, following
 * the table below. The activity's layout must hold all fifteen ids, or the calls on a missing view
 * throw.
 */
package com.it.sxdx.fwb.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.sxdx.fwb.R;
import com.it.sxdx.fwb.activity.ActivityActivity;
import com.it.sxdx.fwb.activity.FleaActivity;
import com.it.sxdx.fwb.activity.MainActivity;
import com.it.sxdx.fwb.activity.MyActivity;
import com.it.sxdx.fwb.activity.NewActivity;

public class MenuUtils {

    /*
    *   1	Home
        2	News
        3	Activity
        4	Flea
        5	My
     */
    public static void initMenu(final Activity activity, int menuIndex) {
        // Ids follow one pattern: bN0 is tab N's clickable container, bN1 its icon and bN2 its
        // label.
        LinearLayout b10 = (LinearLayout) activity.findViewById(R.id.b10);
        LinearLayout b20 = (LinearLayout) activity.findViewById(R.id.b20);
        LinearLayout b30 = (LinearLayout) activity.findViewById(R.id.b30);
        LinearLayout b40 = (LinearLayout) activity.findViewById(R.id.b40);
        LinearLayout b50 = (LinearLayout) activity.findViewById(R.id.b50);
        ImageView b11 = (ImageView) activity.findViewById(R.id.b11);
        ImageView b21 = (ImageView) activity.findViewById(R.id.b21);
        ImageView b31 = (ImageView) activity.findViewById(R.id.b31);
        ImageView b41 = (ImageView) activity.findViewById(R.id.b41);
        ImageView b51 = (ImageView) activity.findViewById(R.id.b51);
        TextView b12 = (TextView) activity.findViewById(R.id.b12);
        TextView b22 = (TextView) activity.findViewById(R.id.b22);
        TextView b32 = (TextView) activity.findViewById(R.id.b32);
        TextView b42 = (TextView) activity.findViewById(R.id.b42);
        TextView b52 = (TextView) activity.findViewById(R.id.b52);
        // Labels are reset first so that only the chosen tab ends up blue; icons are not reset, so
        // unselected tabs keep the icon set in the layout.
        b12.setTextColor(activity.getResources().getColorStateList(R.color.system_black));
        b22.setTextColor(activity.getResources().getColorStateList(R.color.system_black));
        b32.setTextColor(activity.getResources().getColorStateList(R.color.system_black));
        b42.setTextColor(activity.getResources().getColorStateList(R.color.system_black));
        b52.setTextColor(activity.getResources().getColorStateList(R.color.system_black));
        // One switch per tab lets each tab choose on its own between highlight and listener; for
        // example, menuIndex 3 highlights tab 3 and gives tabs 1, 2, 4 and 5 listeners.
        switch (menuIndex) {
            case 1:
                b11.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_baojia_yes));
                b12.setTextColor(activity.getResources().getColorStateList(R.color.system_blue));
                break;
            default:
                // The current tab gets no listener, so tapping it does nothing. Finishing after
                // the start replaces the screen instead of stacking tab activities.
                b10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.actionStart(activity);
                        activity.finish();
                    }
                });
        }
        switch (menuIndex) {
            case 2:
                b21.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_xinwen_yes));
                b22.setTextColor(activity.getResources().getColorStateList(R.color.system_blue));
                break;
            default:
                b20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewActivity.actionStart(activity);
                        activity.finish();
                    }
                });
        }
        switch (menuIndex) {
            case 3:
                b31.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_gongyi_yes));
                b32.setTextColor(activity.getResources().getColorStateList(R.color.system_blue));
                break;
            default:
                b30.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityActivity.actionStart(activity);
                        activity.finish();
                    }
                });
        }
        switch (menuIndex) {
            case 4:
                b41.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_tiaozao_yes));
                b42.setTextColor(activity.getResources().getColorStateList(R.color.system_blue));
                break;
            default:
                b40.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FleaActivity.actionStart(activity);
                        activity.finish();
                    }
                });
        }
        switch (menuIndex) {
            case 5:
                b51.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_my_yes));
                b52.setTextColor(activity.getResources().getColorStateList(R.color.system_blue));
                break;
            default:
                // No case matches values outside 1–5, so such an index highlights no tab and
                // leaves all five clickable.
                b50.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyActivity.actionStart(activity);
                        activity.finish();
                    }
                });
        }
    }
}
