package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.widget.FrameLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;

/**
 * The member's name, id and photo at the top of the side menu.
 */
public class SideMenuProfileView extends FrameLayout {
    public SideMenuProfileView(Context context) {
        super(context);
        // Tagged like the menu rows.
        setTag(SideMenuTabType.Profile);
        // The layout id goes through ResourcesUtils first, and the result is inflated as children
        // of this frame.
        inflate(context, ResourcesUtils.getSpecializedResourceID(context, R.layout.side_menu_profile), this);
    }
}
