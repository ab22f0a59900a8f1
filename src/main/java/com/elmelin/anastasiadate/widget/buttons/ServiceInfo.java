package com.elmelin.anastasiadate.widget.buttons;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.MemberProfile;

/**
 * A way to start a conversation with a lady, with its button's title.
 */
public enum ServiceInfo {
    LiveChat(R.string.service_live_chat),
    FreeChat(R.string.service_free_chat),
    EmailMe(R.string.service_email_me),
    CamShare(R.string.service_cam_share),
    DirectCall(R.string.service_direct_call);

    private final int _title;

    ServiceInfo(int title) {
        _title = title;
    }

    /**
     * A string resource id.
     */
    public int title() {
        return _title;
    }

    /**
     * The first of the ways she offers now: live chat while she is online, cam share, a call, then
     * a letter; null for no profile or a disabled one.
     */
    public static ServiceInfo firstServiceByPriority(MemberProfile profile, boolean ignoreDirectCall) {
        if (profile == null || !profile.isEnabled()) {
            return null;
        }
        // The checks run in priority order. FreeChat is never returned here.
        if (profile.availability() == 1) {
            return LiveChat;
        }
        if (profile.isAvailableForCamShare()) {
            return CamShare;
        }
        // If direct call is ignored, the choice falls through to a letter.
        if (profile.isAvailableForDirectCall() && !ignoreDirectCall) {
            return DirectCall;
        }
        return EmailMe;
    }

    public void start(StartConversationListener listener) {
        switch (this) {
            case LiveChat:
                listener.onLiveChat();
                break;
            case FreeChat:
                listener.onFreeChat();
                break;
            case EmailMe:
                listener.onEmailMe();
                break;
            case CamShare:
                listener.onCamShare();
                break;
            // DirectCall lands here, as would any constant added without its own case.
            default:
                listener.onDirectCall();
        }
    }
}
