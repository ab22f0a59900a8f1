package com.elmelin.anastasiadate.views.live.text;

import com.elmelin.anastasiadate.data.member.Member;
import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * What the live chat view asks of its controller.
 */
public interface LiveChatViewControllerInterface extends ViewController {
    /**
     * The lady's profile, or null until it is loaded.
     */
    Member fullProfile();

    void onLadyCardClick();

    void onOptionsClick();

    /**
     * Price of one photo sent into the chat, as configured.
     */
    long chatPhotoPrice();

    void updateChatAfterConnectionError();

    void onEndChatClick();
}
