/*
 * Actions and state the cam-share view asks of its controller: back, smileys and keyboard,
 * recovery after a connection error, the lady's profile and input height.
 */
package com.elmelin.anastasiadate.views.live.camshare;

import com.elmelin.anastasiadate.data.member.Member;
import com.welrotec.mdtlib.views.interfaces.ViewController;

public interface CamShareViewControllerInterface extends ViewController {
    void hideKeyboardAndSmileys();

    void updateChatAfterConnectionError();

    void onBackAction();

    /**
     * The lady's profile, or null until it is loaded.
     */
    Member fullProfile();

    boolean smileysShown();

    int inputViewHeight();
}
