package com.elmelin.anastasiadate.dispatch.correspondence;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.subscription.RunnableSubscription;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The member's mail as a whole: the count of unread letters, which screens follow through
 * {@link #onCountChangedSubscription()}, and sending a letter.
 */
public class CorrespondenceManager {
    /**
     * Created when the class loads, so every screen shares this one count and subscription.
     */
    private static final CorrespondenceManager _instance = new CorrespondenceManager();

    private final RunnableSubscription _onCountChanged = new RunnableSubscription();
    private int _unreadMailsCount;

    public static CorrespondenceManager instance() {
        return _instance;
    }

    public RunnableSubscription onCountChangedSubscription() {
        return _onCountChanged;
    }

    public int unreadMailsCount() {
        return _unreadMailsCount;
    }

    /**
     * Asks the server for the unread letters (one notification each) and tells the subscribers.
     */
    public Operation updateUnreadMailsCount() {
        return ApiServer.instance().getUnreadMailsCount(new ApiReceiver<ArrayList<Notification>>() {
            @Override
            public void receive(int code, ArrayList<Notification> data, ErrorList errors) {
                // Only a 200 with a list changes the count. A failed call keeps the old count and
                // runs no subscriber.
                if (code == HttpURLConnection.HTTP_OK && data != null) {
                    // The count is the list's size, one notification per unread letter: 3
                    // notifications give 3.
                    _unreadMailsCount = data.size();
                    _onCountChanged.run();
                }
            }
        }).inBackGround();
    }

    /**
     * Sends a letter to the lady (replyToId 0 when it answers none). A refusal for want of credits
     * runs onNoCredits; other errors go to the handler.
     */
    public Operation composeLetter(long ladyId, long replyToId, String body, final Runnable onNoCredits,
                                   final Runnable onSent, final ErrorHandler errorHandler) {
        return ApiServer.instance().composeLetter(ladyId, replyToId, body, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                // A 402 never reaches the error handler and never runs onSent; only onNoCredits
                // runs.
                if (code == 402) {
                    onNoCredits.run();
                } else if (!errorHandler.handleError(code, errors)) {
                    onSent.run();
                }
            }
        }).inForeGround();
    }
}
