/*
 * Sets up the login top bar with three tabs found by resource name (ll1 to ll3, with titles tv1 to
 * tv3 and underline bars v1 to v3), plus an optional tip on the right. Every call first resets all
 * three tabs to a hidden bar and the gray result color. It then marks only the tab picked by the
 * 1-based show_index with a visible bar and the title color. The tip is shown, and opens
 * SDKAppService.tipLink in FloatWebActivity, only when that link is non-empty. The three tab
 * containers are returned in tab order for the caller.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.ui.mainUI.FloatWebActivity;

public class LoginTopBar {

    public static View[]  top_bar(final Activity activity, int show_index) {
        final View phone_login = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_ll1"));
        final View pwd_login = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_ll2"));
        final View quick_registe = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_ll3"));
        // Array order matches show_index minus one: show_index 1 selects views[0], and show_index
        // 3 selects views[2].
        View[] views = {phone_login,pwd_login, quick_registe};
        final TextView phone_login_title = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_tv1"));
        final TextView pwd_login_title = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_tv2"));
        final TextView quick_registe_title = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_tv3"));
        final View phone_login_bar = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_v1"));
        final View pwd_login_bar = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_v2"));
        final View quick_registe_bar = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_v3"));
        final View login_topbar_right_ti = activity.findViewById(
                MResource.getIdentifier(activity, "id", "login_topbar_right_tip"));
        // An empty or null tipLink hides the tip entirely, so no click listener is attached in
        // that case.
        if (TextUtils.isEmpty(SDKAppService.tipLink)) {
            login_topbar_right_ti.setVisibility(View.GONE);
        } else {
            login_topbar_right_ti.setVisibility(View.VISIBLE);
            login_topbar_right_ti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().orientation("s").isCenter("false");
                    // The link is opened as stored, with no host prefix, unlike jump's link types
                    // 2 to 4.
                    FloatWebActivity.jump(activity, SDKAppService.tipLink,settings,false);
                }
            });
        }

        // Resetting all three tabs first lets repeated calls move the selection, because the
        // previously selected tab is cleared.
        phone_login_bar.setVisibility(View.INVISIBLE);
        pwd_login_bar.setVisibility(View.INVISIBLE);
        quick_registe_bar.setVisibility(View.INVISIBLE);
        phone_login_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_result"));
        pwd_login_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_result"));
        quick_registe_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_result"));
        // For example, show_index 2 leaves bars 1 and 3 invisible and gray and turns bar 2 visible
        // with the title color. An index outside 1 to 3 leaves every tab unselected.
        switch (show_index) {
            case 1:
                phone_login_bar.setVisibility(View.VISIBLE);
                phone_login_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_title"));
                break;
            case 2:
                pwd_login_bar.setVisibility(View.VISIBLE);
                pwd_login_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_title"));
                break;
            case 3:
                quick_registe_bar.setVisibility(View.VISIBLE);
                quick_registe_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_title"));
                break;
        }
        return views;
    }


}
