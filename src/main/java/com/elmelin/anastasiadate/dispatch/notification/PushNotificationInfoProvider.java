package com.elmelin.anastasiadate.dispatch.notification;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the chat notifications shown per lady (reset when the member dismisses them) and gives
 * each kind of notification of a lady its own id.
 */
public class PushNotificationInfoProvider {
    private final Map<Long, Integer> _counts = new ConcurrentHashMap<>();

    public void increaseNotificationsCount(long authorId) {
        // merge on a ConcurrentHashMap is atomic, so increases from several threads are not lost.
        // The first increase makes 1.
        _counts.merge(authorId, 1, Integer::sum);
    }

    public int notificationsCount(long authorId) {
        return _counts.getOrDefault(authorId, 0);
    }

    public void resetNotificationsCount(long authorId) {
        // Removing the entry makes the count read 0 again.
        _counts.remove(authorId);
    }

    public int notificationId(String type, long authorId) {
        // The same type and author give the same id, so a new notification of that kind replaces
        // the shown one. Other pairs may share an id by chance.
        return Objects.hash(type, authorId);
    }
}
