/*
 * Action bar buttons, each tied to the drawable resource id that iconId returns for drawing it.
 */
package com.elmelin.anastasiadate.widget.styles;

import com.elmelin.anastasiadate.R;

public enum ActionBarButtonIcon {
    MENU(R.drawable.action_bar_menu),
    INBOX(R.drawable.action_bar_inbox),
    ACTIVE_CHATS(R.drawable.action_bar_active_chats),
    ONLINE(R.drawable.action_bar_online),
    BACK(R.drawable.action_bar_back),
    SEARCH(R.drawable.action_bar_search),
    SETTINGS(R.drawable.action_bar_settings),
    LOGO(R.drawable.view_join_header_logo);

    /**
     * A resource id from R.drawable, fixed per constant.
     */
    private final int _iconId;

    ActionBarButtonIcon(int iconId) {
        _iconId = iconId;
    }

    public int iconId() {
        return _iconId;
    }
}
