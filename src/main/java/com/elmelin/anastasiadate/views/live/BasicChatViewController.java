/*
 * Ties one lady's chat from ChatHistory to a chat panel and a smileys panel, both rebuilt on each
 * activation; subclasses place them and show errors and the profile. On activation the controller
 * sends queued tracking events, opens the chat and redraws the log on every chat change. It also
 * fetches the profile once and starts polling ChatHistory every POLL_PERIOD_MS. Deactivation
 * removes the next scheduled poll, and terminateOnDeactivate ends requests still in flight.
 */
package com.elmelin.anastasiadate.views.live;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.chat.Chat;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.chat.ChatHistory;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.utils.KeyboardUtils;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.smileys.SmileysPanel;
import com.welrotec.mdtlib.views.interfaces.AppView;

import java.util.List;

/**
 * What a live chat and a cam share share: the chat with one lady (its log, the input and
 * smileys, the news asked of the server every few seconds while shown) and her profile.
 */
public abstract class BasicChatViewController<V extends AppView> extends ADBasicViewController<V>
        implements ChatPanel.Listener, SmileysPanel.OnSmileyClickListener {
    static final long POLL_PERIOD_MS = 3000;

    protected final long _ladyId;
    private final ChatType _type;
    // Tracking events to send once shown.
    private final List _toTrack;
    private boolean _smileysShown;
    private transient MemberProfile _profile;
    private transient Chat _chat;
    private transient ChatPanel _chatPanel;
    private transient SmileysPanel _smileysPanel;
    private transient Handler _handler;
    private transient Runnable _poll;

    protected BasicChatViewController(long ladyId, List toTrack, ChatType type) {
        _ladyId = ladyId;
        _toTrack = toTrack;
        _type = type;
    }

    protected abstract void showChat(View chat, View smileys);

    protected abstract void showSmileysPanel(boolean shown);

    protected abstract void showConnectionError();

    protected abstract void onProfileLoaded();

    @Override
    public void onActivate() {
        super.onActivate();
        // Each queued event is cast to MobileTracker.EventWithData and tracked, then the list is
        // cleared so a later activation does not send it again.
        for (Object event : _toTrack) {
            SharedDomains.getDomain(activity()).getService(MobileTracker.class).track((MobileTracker.EventWithData) event);
        }
        _toTrack.clear();
        _chat = ChatHistory.instance().open(_ladyId, _type);
        _chatPanel = new ChatPanel(activity(), this);
        _smileysPanel = new SmileysPanel(activity(), this);
        // Reset along with the new panels, so the first smileys click shows them.
        _smileysShown = false;
        showChat(_chatPanel.view(), _smileysPanel);
        terminateOnDeactivate(_smileysPanel.load());
        keepSubscribedWhileActive(_chat.onChangedSubscription(), this::showChatLog);
        showChatLog();
        // Fetched only once per controller, but _profile is transient, so it is fetched again
        // after restored state. A null profile leaves the name blank and skips onProfileLoaded.
        if (_profile == null) {
            terminateOnDeactivate(ApiServer.instance().getLadyProfile(_ladyId, (code, profile, errors) -> {
                _profile = profile;
                if (profile != null) {
                    showChatLog();
                    onProfileLoaded();
                }
            }).inForeGround());
        }
        // Created here, so updateChatAfterConnectionError and onDeactivate need an activation
        // first.
        _handler = new Handler(Looper.getMainLooper());
        _poll = this::poll;
        poll();
    }

    @Override
    public void onDeactivate() {
        _handler.removeCallbacks(_poll);
        super.onDeactivate();
    }

    public Member fullProfile() {
        return _profile;
    }

    protected ChatPanel chatPanel() {
        return _chatPanel;
    }

    protected Chat chat() {
        return _chat;
    }

    public boolean smileysShown() {
        return _smileysShown;
    }

    public void hideKeyboardAndSmileys() {
        KeyboardUtils.hideKeyboard(_chatPanel.input());
        // Closing goes through onSmileysClick so the flag and the subclass's panel stay in step.
        if (_smileysShown) {
            onSmileysClick();
        }
    }

    public void updateChatAfterConnectionError() {
        // Drops any pending poll first, so restarting never runs two poll chains.
        _handler.removeCallbacks(_poll);
        poll();
    }

    @Override
    public void onSend(String text) {
        send(text, null);
    }

    @Override
    public void onSmileysClick() {
        _smileysShown = !_smileysShown;
        showSmileysPanel(_smileysShown);
    }

    @Override
    public void onSmileyClick(String name) {
        // Toggles the panel, then sends the smiley with null text, the mirror of onSend, which
        // sends text with a null smiley.
        onSmileysClick();
        send(null, name);
    }

    /**
     * Answers a failed call: no answer at all shows the connection dialog, others the server's
     * errors; true when it failed.
     */
    protected boolean failed(int code, ErrorList errors) {
        // The connection error shows even when inactive. Other codes go to BasicErrorHandler only
        // while active, and false is returned otherwise.
        if (code == 0) {
            showConnectionError();
            return true;
        }
        return isActive() && new BasicErrorHandler(activity()).handleError(code, errors);
    }

    protected void close() {
        activity().finish();
    }

    private void send(String text, String smiley) {
        // The send ends on deactivation; failed only reports errors, so nothing is retried.
        terminateOnDeactivate(_chat.send(text, smiley, (code, details, errors) -> failed(code, errors)));
    }

    private void poll() {
        terminateOnDeactivate(ChatHistory.instance().update((code, events, errors) -> {
            // No further poll is scheduled in this case, so polling stays stopped until
            // updateChatAfterConnectionError.
            if (code == 0) {
                showConnectionError();
            } else {
                _handler.postDelayed(_poll, POLL_PERIOD_MS);
            }
        }));
    }

    private void showChatLog() {
        // The lady's name is blank until the profile has loaded. When the chat has ended the ended
        // notice is shown; otherwise unread messages are marked read and the answer is ignored.
        _chatPanel.show(_chat.log(), _profile == null ? "" : _profile.name(), _smileysPanel);
        if (_chat.isEnded()) {
            _chatPanel.showEnded();
        } else if (_chat.hasUnread()) {
            terminateOnDeactivate(_chat.read((code, data, errors) -> {
            }));
        }
    }
}
