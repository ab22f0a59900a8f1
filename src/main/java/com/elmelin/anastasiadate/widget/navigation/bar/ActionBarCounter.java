package com.elmelin.anastasiadate.widget.navigation.bar;

/**
 * Keeps the action bar's mail and chat counters up to date.
 */
public interface ActionBarCounter {
    /**
     * Refreshes the mail counter; updateChatsCount() does the same for chats.
     */
    void updateUnreadCount();

    void updateChatsCount();
}
