package com.elmelin.anastasiadate.views.profile;

import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.LadyInfoHandler;
import com.elmelin.anastasiadate.widget.buttons.StartConversationListener;
import com.welrotec.mdtlib.subscription.RunnableSubscription;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.util.List;
import java.util.Map;

/**
 * A lady's profile screen: her profile, photos and the member's actions on her. The conversation
 * starts are the listener's.
 */
public interface ProfileViewControllerInterface extends ViewController, StartConversationListener {
    /**
     * Null until loaded.
     */
    MemberProfile profile();

    boolean blocked();

    /**
     * Fires when the profile is loaded or reloaded; the details tab listens only while it is
     * shown.
     */
    RunnableSubscription onProfileUpdated();

    RunnableSubscription onCombinedPhotosDataUpdated();

    List profilePhotosInfo();

    /**
     * The slider lists these after the profile photos, so its positions for them are offset by the
     * profile photo count.
     */
    List chatPhotosInfo();

    Map chatPhotoDescriptions();

    void setOptionsProvider(LadyInfoHandler.TransformationOptionsProvider provider);

    /**
     * Moves the screen between its header and the tabs.
     */
    void changeFocus();

    /**
     * Scrolls the screen to the tabs.
     */
    void focusBottom();

    void onContactPressed();

    /**
     * Opens the options for this lady.
     */
    void onOptionsPressed();
}
