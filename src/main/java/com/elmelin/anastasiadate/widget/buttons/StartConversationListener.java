/*
 * One callback per ServiceInfo value; ServiceInfo.start calls the one that matches.
 */
package com.elmelin.anastasiadate.widget.buttons;

public interface StartConversationListener {
    void onLiveChat();

    void onFreeChat();

    void onEmailMe();

    void onCamShare();

    void onDirectCall();
}
