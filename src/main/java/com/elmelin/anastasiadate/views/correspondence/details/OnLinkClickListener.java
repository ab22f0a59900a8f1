package com.elmelin.anastasiadate.views.correspondence.details;

/**
 * The app's screens that links in a letter's text ("mobile:...") open.
 */
public interface OnLinkClickListener {
    void onOnlineLadiesClick();

    void onSearchLadiesClick();

    void onInboxClick();

    void onSiteClick();

    void onProfileClick();
}
