/*
 * Drives a lady's profile screen. A LadyInfoHandler owns her data and reports updates, ProfileView
 * draws the header, and a ProfileTabbedViewController supplies the tabs, activated and deactivated
 * with this controller. Each activation subscribes to profile updates, draws any profile already
 * held, sets up the tabs and reloads. The member's actions start here: toggling the contact, the
 * block and report options, conversations, direct calls with a permission round trip, and
 * composing letters, where a letter refused for lack of credits waits for a purchase result.
 */
package com.elmelin.anastasiadate.views.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateComposeMailActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.SendLetter;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.DirectCall;
import com.elmelin.anastasiadate.dispatch.LadyInfoHandler;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.errorhandler.LoggedInErrorHandler;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.PermissionManager;
import com.elmelin.anastasiadate.views.correspondence.compose.ComposeMailViewController;
import com.elmelin.anastasiadate.views.live.camshare.CamShareViewController;
import com.elmelin.anastasiadate.views.live.text.LiveChatViewController;
import com.elmelin.anastasiadate.views.profile.tabbed.ProfileTabbedViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.elmelin.anastasiadate.widget.buttons.ServiceInfo;
import com.elmelin.anastasiadate.widget.dialog.ProfileUnavailableDialog;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.subscription.RunnableSubscription;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A lady's profile: her card and actions above the details, photos and interview tabs. Her data
 * is loaded again on each activation, so a change made elsewhere shows on return.
 */
public class ProfileViewController extends ADBasicViewController<ProfileView> implements ProfileViewControllerInterface {
    /** The photos slider's request; its result may name a conversation to start. */
    public static final int SLIDER_REQUEST = 14;
    /**
     * Extra key holding a ServiceInfo constant name, which onReceivedActivityResult turns back
     * with valueOf.
     */
    public static final String SERVICE = "service";

    /**
     * Request code of the compose screen, checked for the no-credits result.
     */
    private static final int COMPOSE_REQUEST = 5;

    /**
     * Holds the lady id and her loaded profile, photos and blocked state; most interface getters
     * delegate here.
     */
    private final LadyInfoHandler _info;
    /**
     * Made once and reused across activations, so the tab last chosen stays selected.
     */
    private final ProfileTabbedViewController _tabs = new ProfileTabbedViewController(this);
    /**
     * Set on the first profile update, so the profile is marked watched only once per controller.
     */
    private boolean _watched;
    /**
     * True between a direct call refused for want of permission and the next permission result.
     */
    private boolean _callPending;
    /**
     * The letter waiting for a purchase to finish; null when none waits.
     */
    private SendLetter _failedLetter;

    public ProfileViewController(long ladyId) {
        _info = new LadyInfoHandler(ladyId, null);
    }

    /**
     * With a known profile, the header can be drawn at activation before the reload finishes.
     */
    public ProfileViewController(MemberProfile profile) {
        _info = new LadyInfoHandler(profile.id(), profile);
    }

    @Override
    protected ProfileView spawnView() {
        return new ProfileView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Subscribed only while active; each update redraws the header, and the first one also
        // sends watchProfile.
        keepSubscribedWhileActive(_info.onProfileUpdated(), new Runnable() {
            @Override
            public void run() {
                if (!_watched) {
                    _watched = true;
                    ApiServer.instance().watchProfile(_info.ladyId());
                }
                view().update();
            }
        });
        if (profile() != null) {
            view().update();
        }
        // The tabs get the activity before their own activation, and their root view goes into the
        // header's slot.
        _tabs.setActivity(activity());
        _tabs.onActivate();
        view().setTabsView(_tabs.view().view());
        reload();
    }

    @Override
    public void onDeactivate() {
        // Tabs are deactivated before this controller, the reverse of activation.
        _tabs.onDeactivate();
        super.onDeactivate();
    }

    private void reload() {
        // The load is tied to deactivation through terminateOnDeactivate. Whenever it reports a
        // code to this receiver, the unavailable dialog shows and its dismissal closes the
        // activity.
        terminateOnDeactivate(_info.load(new Receiver<Integer>() {
            @Override
            public void receive(Integer code) {
                final Activity activity = activity();
                final ProfileUnavailableDialog dialog = new ProfileUnavailableDialog(activity);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        activity.finish();
                    }
                });
                dialog.show();
            }
        }));
    }

    /**
     * A letter refused for want of credits is kept, the purchase screen opens, and the letter is
     * sent once the purchase succeeds.
     */
    @Override
    protected void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
        // Without the service extra, the slider result is ignored.
        if (requestCode == SLIDER_REQUEST && data != null && data.hasExtra(SERVICE)) {
            ServiceInfo.valueOf(data.getStringExtra(SERVICE)).start(this);
        } else if (requestCode == COMPOSE_REQUEST && resultCode == ComposeMailViewController.NO_CREDITS) {
            // The compose screen puts the refused letter under failed_letter; here data is taken
            // as non-null.
            _failedLetter = (SendLetter) data.getSerializableExtra("failed_letter");
            NavigationUtils.goToPurchaseScreen(activity(), R.string.system_message_no_credits_send);
        } else if (requestCode == NavigationUtils.PURCHASE_REQUEST && _failedLetter != null) {
            if (resultCode == Activity.RESULT_OK) {
                resendLetter(_failedLetter);
            }
            _failedLetter = null;
        }
    }

    private void resendLetter(final SendLetter letter) {
        BlockingSpinnerWaitDialog.withOperation(activity(), CorrespondenceManager.instance().composeLetter(
                letter.ladyId(), letter.replyTo(), letter.body(),
                () -> {
                    _failedLetter = letter;
                    NavigationUtils.goToPurchaseScreen(activity(), R.string.system_message_no_credits_send);
                },
                () -> { },
                new LoggedInErrorHandler(activity())));
    }

    @Override
    public MemberProfile profile() {
        return _info.profile();
    }

    @Override
    public boolean blocked() {
        return _info.blocked();
    }

    @Override
    public RunnableSubscription onProfileUpdated() {
        return _info.onProfileUpdated();
    }

    @Override
    public RunnableSubscription onCombinedPhotosDataUpdated() {
        return _info.onCombinedPhotosDataUpdated();
    }

    @Override
    public List profilePhotosInfo() {
        return _info.profilePhotosInfo();
    }

    @Override
    public List chatPhotosInfo() {
        return _info.chatPhotosInfo();
    }

    @Override
    public Map chatPhotoDescriptions() {
        return _info.chatPhotoDescriptions();
    }

    @Override
    public void setOptionsProvider(LadyInfoHandler.TransformationOptionsProvider provider) {
        _info.setOptionsProvider(provider);
    }

    @Override
    public void changeFocus() {
        view().changeFocus();
    }

    @Override
    public void focusBottom() {
        view().focusBottom();
    }

    @Override
    public void onContactPressed() {
        // Any answer, success or error, reloads the profile so the starred state and button text
        // follow the server.
        final ApiReceiver<EmptyResponse> receiver = new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                reload();
            }
        };
        final long ladyId = _info.ladyId();
        // Needs a loaded profile: its starred flag picks removal or addition, and the request is
        // tied to deactivation.
        BlockingSpinnerWaitDialog.withOperation(activity(), terminateOnDeactivate(profile().starred()
                ? ApiServer.instance().removeContact(ladyId, receiver).inForeGround()
                : ApiServer.instance().addContact(ladyId, receiver).inForeGround()));
    }

    @Override
    public void onOptionsPressed() {
        // After a block, the profile reloads only while this screen is still active.
        ProfileOptions.show(activity(), _info.ladyId(), new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    reload();
                }
            }
        });
    }

    @Override
    public void onLiveChat() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new LiveChatViewController(_info.ladyId(), new LinkedList()), activity());
    }

    @Override
    public void onFreeChat() {
    }

    @Override
    public void onEmailMe() {
        // Does nothing until the profile is loaded; the compose result comes back under
        // COMPOSE_REQUEST.
        if (profile() != null) {
            AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateComposeMailActivity.class,
                    new ComposeMailViewController(profile(), 0), COMPOSE_REQUEST, activity());
        }
    }

    @Override
    public void onCamShare() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new CamShareViewController(_info.ladyId(), new LinkedList()), activity());
    }

    @Override
    public void onDirectCall() {
        // Without the permission nothing is called now; the flag lets onRequestPermissionsResult
        // place the call.
        if (PermissionManager.checkDirectCallPermission(activity())) {
            makeDirectCall();
        } else {
            _callPending = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is cleared on any result, so only the result that follows a refused call can
        // place it.
        if (_callPending && PermissionManager.isDirectCallPermissionsAccepted(requestCode, grantResults)) {
            makeDirectCall();
        }
        _callPending = false;
    }

    private void makeDirectCall() {
        // Calls from the signed-in member to this lady, with a blocking spinner while the call is
        // set up.
        BlockingSpinnerWaitDialog.withOperation(activity(), new DirectCall(activity(),
                AuthManager.instance().currentUser().id(), _info.ladyId(), new LoggedInErrorHandler(activity()),
                ApiServer.instance()));
    }
}
