package com.elmelin.anastasiadate.dispatch.chat;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.billing.CheckoutDetails;
import com.elmelin.anastasiadate.data.chat.ChatMessage;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.subscription.RunnableSubscription;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A chat with one lady: its log and the calls that move it on. On the server the chat's id is the
 * lady's id (its "server id" the same as text); its token asks the notifications call for what
 * she wrote since the last ask.
 */
public class Chat {
    private final long _ladyId;
    /**
     * Random for each Chat object, so a chat opened again after it ended gets a new token.
     */
    private final String _token = UUID.randomUUID().toString();
    private final List<ChatMessage> _log = new ArrayList<>();
    private final RunnableSubscription _onChanged = new RunnableSubscription();
    private ChatType _type;
    private boolean _ended;
    private boolean _unread;

    /**
     * Package-private: chats are made by ChatHistory.open.
     */
    Chat(long ladyId, ChatType type) {
        _ladyId = ladyId;
        _type = type;
    }

    public ChatType type() {
        return _type;
    }

    void setType(ChatType type) {
        _type = type;
    }

    public List<ChatMessage> log() {
        return _log;
    }

    public boolean isEnded() {
        return _ended;
    }

    public boolean hasUnread() {
        return _unread;
    }

    /**
     * Runs on the main thread whenever a line is added or the chat ends.
     */
    public RunnableSubscription onChangedSubscription() {
        return _onChanged;
    }

    String token() {
        return _token;
    }

    /**
     * The lady's id as decimal text, e.g. 12345 gives "12345".
     */
    String serverId() {
        return String.valueOf(_ladyId);
    }

    /**
     * Sends a text or a smiley (the other is null); the line is logged once the server took it.
     */
    public Operation send(final String text, final String smiley, final ApiReceiver<CheckoutDetails> receiver) {
        // The line is logged only on 200, and before the receiver runs, so the receiver already
        // sees it in the log.
        return ApiServer.instance().chatMessage(_ladyId, text, _token, serverId(), smiley,
                (code, details, errors) -> {
                    if (code == 200) {
                        add(new ChatMessage(true, text, smiley));
                    }
                    receiver.receive(code, details, errors);
                }).inForeGround();
    }

    /**
     * Tells the server that the member has seen the lady's lines.
     */
    public Operation read(final ApiReceiver<EmptyResponse> receiver) {
        // Cleared before the request. A failed request sets it again, and a line arriving
        // meanwhile keeps it set through the ||.
        _unread = false;
        return ApiServer.instance().chatRead(_ladyId, (code, data, errors) -> {
            _unread = _unread || code != 200;
            receiver.receive(code, data, errors);
        }).inBackGround();
    }

    /**
     * Pauses the chat: the member is away until he writes again.
     */
    public Operation busy(ApiReceiver<EmptyResponse> receiver) {
        return ApiServer.instance().chatBusy(_ladyId, receiver).inBackGround();
    }

    /**
     * Ends the chat on the server; an ended chat leaves the history.
     */
    public Operation bye(final ApiReceiver<EmptyResponse> receiver) {
        return ApiServer.instance().chatBye(_ladyId, (code, data, errors) -> {
            if (code == 200) {
                end();
            }
            receiver.receive(code, data, errors);
        }).inForeGround();
    }

    void receive(Notification notification) {
        // "bye" ends the chat. Any other type is taken as a line from the lady.
        if ("bye".equals(notification.type())) {
            end();
        } else {
            _unread = true;
            add(new ChatMessage(false, notification.text(), notification.smiley()));
        }
    }

    private void add(ChatMessage message) {
        _log.add(message);
        _onChanged.run();
    }

    private void end() {
        _ended = true;
        // Removes this chat object only, so a newer chat with the same lady stays open.
        ChatHistory.instance().remove(_ladyId, this);
        _onChanged.run();
    }
}
