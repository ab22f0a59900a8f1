package com.elmelin.anastasiadate.dispatch.chat;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's open chats, one a lady, kept while the app runs (a service of the app's domain).
 */
public class ChatHistory {
    /**
     * A LinkedHashMap, so ladies() lists the chats in the order they were opened.
     */
    private final Map<Long, Chat> _chats = new LinkedHashMap<>();

    public static ChatHistory instance() {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(ChatHistory.class);
    }

    /**
     * The type of the open chat with the lady, or null when there is none.
     */
    public synchronized ChatType getChatType(long ladyId) {
        final Chat chat = _chats.get(ladyId);
        return chat == null ? null : chat.type();
    }

    /**
     * The open chat with the lady, now of the given type, or a new one.
     */
    public synchronized Chat open(long ladyId, ChatType type) {
        Chat chat = _chats.get(ladyId);
        if (chat == null) {
            chat = new Chat(ladyId, type);
            _chats.put(ladyId, chat);
        }
        // An existing chat also takes the new type.
        chat.setType(type);
        return chat;
    }

    /**
     * The ladies of the open chats, in the order they were opened.
     */
    public synchronized List<Long> ladies() {
        return new ArrayList<>(_chats.keySet());
    }

    synchronized void remove(long ladyId, Chat chat) {
        // Two-argument remove: nothing happens when the lady's entry is now a different chat.
        _chats.remove(ladyId, chat);
    }

    /**
     * Asks the server what the ladies wrote in the open chats and hands each event to its chat.
     */
    public Operation update(final ApiReceiver<ArrayList<Notification>> receiver) {
        final List<String> tokens = new ArrayList<>();
        final Map<String, String> servers = new HashMap<>();
        final Map<String, Chat> byToken = new HashMap<>();
        // The chats are copied under the lock, and the request is sent outside it, so the answer's
        // handling never holds the lock.
        synchronized (this) {
            for (Chat chat : _chats.values()) {
                tokens.add(chat.token());
                servers.put(chat.token(), chat.serverId());
                byToken.put(chat.token(), chat);
            }
        }
        return ApiServer.instance().getNotifications(tokens, servers,
                (int code, ArrayList<Notification> events, ErrorList errors) -> {
                    // A null answer counts as no events. The receiver still gets the null.
                    for (Notification event : events == null ? new ArrayList<Notification>() : events) {
                        final Chat chat = byToken.get(event.token());
                        // Events with unknown tokens, or for chats that ended since the request,
                        // are dropped.
                        if (chat != null && !chat.isEnded()) {
                            chat.receive(event);
                        }
                    }
                    receiver.receive(code, events, errors);
                }).inBackGround();
    }
}
