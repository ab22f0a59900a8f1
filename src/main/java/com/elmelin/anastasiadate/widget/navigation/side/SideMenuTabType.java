package com.elmelin.anastasiadate.widget.navigation.side;

/**
 * The side menu's rows; each row is tagged with its type.
 */
public enum SideMenuTabType {
    Profile,
    Inbox,
    OnlineLadies,
    ContactList,
    /**
     * Tags the spinner row shown while purchase packages are unknown.
     */
    Progress,
    SubscribeError,
    Subscribe,
    PurchaseCredits
}
