/*
 * Builds status-bar notifications for incoming push messages and hands each one to a
 * caller-supplied Receiver instead of returning it. Online and chat notifications first fetch the
 * sender's profile and thumbnail asynchronously, so their receiver is called later, or not at all
 * if the profile request fails. Common notifications are built straight from the message text.
 * Chat notifications come in two forms: a single auto-cancelling one, or a grouped one per sender
 * that uses the shared PushNotificationInfoProvider for per-author counts and delete-broadcast
 * ids. Every notification opens a screen through a PendingIntent that carries a click-tracking
 * event.
 */
package com.elmelin.anastasiadate.dispatch.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.data.chat.PushNotificationMessage;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.data.tracking.annals.PushEventDataFactory;
import com.elmelin.anastasiadate.dispatch.chat.ChatHistory;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.functional.features.FeaturedAction;
import com.elmelin.anastasiadate.functional.features.PushV3AvailabilityValidator;
import com.elmelin.anastasiadate.functional.features.ThumbnailsUpdatedLogic;
import com.elmelin.anastasiadate.utils.FeaturesUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ThumbnailUrlConstructor;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.live.camshare.CamShareViewController;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.images.engine.ImageObtainer;
import com.welrotec.mdtlib.views.ViewControllerLifecycle;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class NotificationBuilder {
    /**
     * Taken from DateApplication when the builder is created and used for every resource lookup,
     * intent and PendingIntent below.
     */
    private final Context _context;
    /**
     * Shared per-author state: it holds the message count used for grouped chat notifications and
     * the request code used for their delete intents.
     */
    private final PushNotificationInfoProvider _pushNotificationInfoProvider;

    private final Logger log = Logger.getLogger(NotificationBuilder.class.getName());

    public NotificationBuilder(final PushNotificationInfoProvider pushNotificationInfoProvider) {
        _context = DateApplication.getContext();
        _pushNotificationInfoProvider = pushNotificationInfoProvider;
    }

    /**
     * Asynchronous: notificationReceiver fires only after both the profile and the photo arrive,
     * and never fires if getLadyInfo drops the request.
     */
    public void prepareOnlineNotification(final PushNotificationMessage pushNotificationMessage,
                                          final Receiver<Notification> notificationReceiver) {
        getLadyInfo(pushNotificationMessage.senderId(), new LadyInfoReceiver() {
            @Override
            public void receive(MemberProfile memberProfile, Bitmap photo) {
                Notification notification = prepareOnlineNotification(pushNotificationMessage, memberProfile.name(), photo);
                notificationReceiver.receive(notification);
            }
        });
    }

    /**
     * Synchronous, but it silently delivers nothing when the message has no text, so callers must
     * not expect a callback in that case.
     */
    public void prepareCommonNotification(PushNotificationMessage pushNotificationMessage,
                                          Receiver<Notification> notificationReceiver) {
        if (!pushNotificationMessage.text().isValue()) {
            return;
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        PendingIntent pendingIntent = prepareDeepLinkIntent(pushNotificationMessage);

        Notification notification = new NotificationCompat.Builder(_context, "notifications")
                .setSmallIcon(getSmallIconResource())
                .setTicker(pushNotificationMessage.getTitle())
                .setContentTitle(pushNotificationMessage.getTitle())
                .setContentText(pushNotificationMessage.text().value())
                .setContentIntent(pendingIntent)
                .setSound(sound)
                .setAutoCancel(true)
                .setColor(_context.getResources().getColor(ResourcesUtils.getSpecializedResourceID(_context, R.color.primary)))
                .build();

        notificationReceiver.receive(notification);
    }

    /**
     * Opens the basic activity on the message's URI and marks the launch as coming from a push,
     * with a tracking event to report the click.
     */
    private PendingIntent prepareDeepLinkIntent(PushNotificationMessage pushNotificationMessage) {
        Intent intent = new Intent(_context, AnastasiaDateBasicActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pushNotificationMessage.getUri()));
        intent.putExtra("EXTRA_TRACK_EVENT",
                MobileTracker.TrackEvent.NOTIFICATION_CLICK.withData(PushEventDataFactory.getPushEventData(pushNotificationMessage, false, true)));
        intent.putExtra("EXTRA_FROM_PUSH", true);

        // The request code is always 0, so PendingIntents for different URIs stay distinct only
        // because their data differs. Two messages with the same URI share one PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the newer tracking data. The flags are
        // distinct bits, so adding them equals OR-ing them.
        return PendingIntent.getActivity(_context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
    }

    private Notification prepareOnlineNotification(PushNotificationMessage pushNotificationMessage,
                                                   String ladyName, Bitmap photo) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        PendingIntent pendingIntent = prepareStartChatIntent(pushNotificationMessage);

        // The localized templates contain a __name__ placeholder that is replaced with the
        // sender's profile name.
        String contentTitle = _context.getString(R.string.status_bar_online_notification_title).replace("__name__", ladyName);
        String ticker = _context.getString(R.string.status_bar_online_notification_ticker).replace("__name__", ladyName);

        return new NotificationCompat.Builder(_context, "notifications")
                .setSmallIcon(getSmallIconResource())
                .setLargeIcon(photo)
                .setTicker(ticker)
                .setContentTitle(contentTitle)
                .setContentText(_context.getString(R.string.status_bar_online_notification_text))
                .setContentIntent(pendingIntent)
                .setSound(sound)
                .setAutoCancel(true)
                .setColor(_context.getResources().getColor(ResourcesUtils.getSpecializedResourceID(_context, R.color.primary)))
                .build();
    }

    /**
     * After the profile and photo load, FeaturedAction with PushV3AvailabilityValidator decides
     * whether the single (default) or the grouped (featured) form is built. Only one of the two
     * runnables delivers a notification.
     */
    public void prepareChatNotification(final PushNotificationMessage pushNotificationMessage,
                                           final Receiver<Notification> notificationReceiver) {
        getLadyInfo(pushNotificationMessage.senderId(), new LadyInfoReceiver() {
            @Override
            public void receive(final MemberProfile memberProfile, final Bitmap photo) {
                new FeaturedAction(new PushV3AvailabilityValidator())
                        .withDefaultAction(new Runnable() {
                            @Override
                            public void run() {
                                Notification notification = prepareSingleChatNotification(
                                        pushNotificationMessage, memberProfile.name(), photo);
                                notificationReceiver.receive(notification);
                            }
                        })
                        .withFeaturedAction(new Runnable() {
                            @Override
                            public void run() {
                                Notification notification = prepareGroupChatNotification(
                                        pushNotificationMessage, memberProfile.name(), photo);
                                notificationReceiver.receive(notification);
                            }
                        }).perform();
            }
        });
    }

    /**
     * Loads the profile in the foreground, then loads its image and reports both together. On a
     * non-200 status or null data it only logs a warning, and the LadyInfoReceiver is never
     * called.
     */
    private void getLadyInfo(long ladyId, final LadyInfoReceiver receiver) {
        log.info("Get lady info for push notification. Lady id: " + ladyId);

        ProfileManager.instance().getProfileInForeground(ladyId,
                new ApiReceiver<MemberProfile>() {
                    @Override
                    public void receive(int statusCode, final MemberProfile data, ErrorList errors) {
                        if (statusCode != 200 || data == null) {
                            log.warning("Error receiving lady info. Status code: " + statusCode);
                            return;
                        }

                        // Which of the thumbnail or photo URL constructors is used is left to
                        // ThumbnailsUpdatedLogic. Both are built from the same id and thumbnail
                        // name.
                        ImageUrlConstructor urlConstructor = FeaturesUtils.featured(
                                new ThumbnailUrlConstructor(data.id(), data.thumbName()),
                                new PhotoUrlConstructor(data.id(), data.thumbName()),
                                new ThumbnailsUpdatedLogic());

                        // The chosen constructor is combined with the profile's photoUri and
                        // requested with the Thumbnail transformation. The resulting bitmap
                        // becomes the notification's large icon.
                        ImageDescriptionResolver descriptionResolver =
                                new ImageDescriptionResolver(
                                        new ImageUrlResolver(urlConstructor, data.photoUri()), new ImageTransformationOption[]{ImageTransformationOption.Thumbnail});

                        log.info("Get image for push notification. URL: " + urlConstructor.construct());

                        // The profile data is captured by this callback, so the profile and the
                        // image reach the receiver in a single call.
                        ImageObtainer.instance().requestImage(descriptionResolver.requestedDescription(),
                                new Receiver<Bitmap>() {
                                    @Override
                                    public void receive(Bitmap image) {
                                        receiver.receive(data, image);
                                    }
                                });
                    }
                });
    }

    /**
     * Passes the raw name as the title and a count of 0, so the shared builder always adds the
     * sound. Auto-cancel dismisses it on tap.
     */
    private Notification prepareSingleChatNotification(PushNotificationMessage pushNotificationMessage,
                                                      String ladyName, Bitmap photo) {
        NotificationCompat.Builder builder = prepareChatNotificationBuilder(pushNotificationMessage,
                ladyName, 0, photo);
        return builder.setAutoCancel(true).build();
    }

    /**
     * Grouped form: the title and ticker come from chat templates, and a delete intent lets
     * dismissal be reported per author. It is not auto-cancelled.
     */
    private Notification prepareGroupChatNotification(PushNotificationMessage pushNotificationMessage,
                                                      String ladyName, Bitmap photo) {
        PendingIntent deleteIntent = prepareDeleteChatIntent(pushNotificationMessage);
        String contentTitle = _context.getString(R.string.status_bar_chat_notification_title)
                .replace("__name__", ladyName);

        String message = pushNotificationMessage.text().value();
        // String.replace takes a CharSequence, so the Spanned from Html.fromHtml enters the ticker
        // as its plain-text toString(), with markup removed.
        String ticker = _context.getString(R.string.status_bar_chat_notification_ticker)
                .replace("__name__", ladyName)
                .replace("__message__", Html.fromHtml(message));

        long authorId = pushNotificationMessage.senderId();
        // The count must be increased before it is read, so the current message is included. If
        // the provider then reports 3 for this author, the builder shows the number 3 and plays no
        // sound. Only a count of 1 or less produces a sound.
        _pushNotificationInfoProvider.increaseNotificationsCount(authorId);
        NotificationCompat.Builder builder = prepareChatNotificationBuilder(pushNotificationMessage,
                contentTitle, _pushNotificationInfoProvider.notificationsCount(authorId), photo);

        return builder.setDeleteIntent(deleteIntent).setTicker(ticker).build();
    }

    /**
     * Broadcasts the author id when the user dismisses a grouped chat notification.
     */
    private PendingIntent prepareDeleteChatIntent(PushNotificationMessage pushNotificationMessage) {
        long authorId = pushNotificationMessage.senderId();
        int notificationId = _pushNotificationInfoProvider
                .notificationId(pushNotificationMessage.type(), authorId);

        Intent intent = new Intent("com.elmelin.anastasiadate.dispatch.notification.DELETE_NOTIFICATION");
        intent.putExtra("author_id", authorId);

        // The request code is the provider's per-type, per-author notification id. All delete
        // intents share one action, and without distinct codes they would match each other.
        // Because FLAG_UPDATE_CURRENT is not set, the first PendingIntent would then keep its
        // original author_id extra.
        return PendingIntent.getBroadcast(_context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent prepareStartChatIntent(PushNotificationMessage pushNotificationMessage) {
        // The stored chat type for the sender decides which screen the intent restores.
        ChatType chatType = ChatHistory.instance().getChatType(pushNotificationMessage.senderId());
        Intent intent = new Intent(_context, AnastasiaDateActivity.class);
        // The sender id is used as the action, so each sender gets its own PendingIntent even
        // though the request code is always 0.
        intent.setAction(String.valueOf(pushNotificationMessage.senderId()));

        // The NOTIFICATION_CLICK event is passed into the view controller rather than as an extra,
        // so it is handled by whichever screen opens.
        List toTrack = new LinkedList<>();
        toTrack.add(MobileTracker.TrackEvent.NOTIFICATION_CLICK
                .withData(PushEventDataFactory.getPushEventData(pushNotificationMessage, false, true)));

        // Cam-share chats open directly in the cam-share controller. Every other chat type opens
        // live chat through RootViewController with a back stack.
        if (chatType == ChatType.CAM_SHARE) {
            ViewControllerLifecycle.putController(intent,
                    RootViewController.switchedTo(new CamShareViewController(
                            pushNotificationMessage.senderId(), toTrack)));
        } else {
            RootViewController controller = new RootViewController();
            controller.switchToLiveChatWithBackStack(pushNotificationMessage.senderId(), toTrack);
            ViewControllerLifecycle.putController(intent, controller);
        }

        return PendingIntent.getActivity(_context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Common builder for both chat forms. The text is parsed as HTML so markup renders, and the
     * content intent reopens that sender's chat.
     */
    private NotificationCompat.Builder prepareChatNotificationBuilder(PushNotificationMessage pnm,
                                                                      String contentTitle, int notificationCount,
                                                                      Bitmap photo) {
        Spanned message = Html.fromHtml(pnm.text().value());
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        PendingIntent contentIntent = prepareStartChatIntent(pnm);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "notifications")
                .setSmallIcon(getSmallIconResource())
                .setLargeIcon(photo)
                .setContentTitle(contentTitle)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setColor(_context.getResources().getColor(ResourcesUtils.getSpecializedResourceID(_context, R.color.primary)));

        // A count above 1 means a repeat message in a grouped notification: it shows the number
        // and stays silent. A first message gets the default notification sound.
        if (notificationCount > 1) {
            builder.setNumber(notificationCount);
        } else {
            builder.setSound(sound);
        }

        return builder;
    }

    /**
     * Uses the alternate icon only when the app's package name matches the russian_brides_app
     * string resource, and the standard one otherwise.
     */
    private int getSmallIconResource() {
        String russian_brides = _context.getString(R.string.russian_brides_app);

        if (_context.getPackageName().equals(russian_brides)) {
            return R.drawable.ic_stat_onesignal__rb;
        } else {
            return R.drawable.ic_stat_onesignal;
        }

    }

    /**
     * Callback pairing a loaded profile with its image, so both can be used together when building
     * a notification.
     */
    private interface LadyInfoReceiver {
        void receive(MemberProfile memberProfile, Bitmap photo);
    }
}
