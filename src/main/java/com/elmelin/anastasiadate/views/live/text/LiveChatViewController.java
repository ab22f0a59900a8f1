/*
 * Runs a live text chat screen on the shared chat controller base, with a child controller for
 * sent photos whose life follows this screen's. Activation starts the base, sets the price line,
 * activates the child and moves its photo strip into the chat panel; deactivation ends the child
 * before the base. Activity results go to the child. The options dialog offers sending a photo or
 * pausing, while ending the chat waits for the server's reply before closing.
 */
package com.elmelin.anastasiadate.views.live.text;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.live.BasicChatViewController;
import com.elmelin.anastasiadate.views.live.text.attachment.ChatAttachesViewController;

import java.util.List;

/**
 * A live text chat with a lady: her card, the chat, the photos sent into it, and ending or
 * pausing the chat.
 */
public class LiveChatViewController extends BasicChatViewController<LiveChatView>
        implements LiveChatViewControllerInterface {
    /**
     * Built once per controller for the same lady; its view is reattached to the chat panel on
     * each activation.
     */
    private final ChatAttachesViewController _attaches;

    public LiveChatViewController(long ladyId, List toTrack) {
        super(ladyId, toTrack, ChatType.LIVE_CHAT);
        _attaches = new ChatAttachesViewController(ladyId);
    }

    @Override
    protected LiveChatView spawnView() {
        return new LiveChatView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        view().configurePriceDescription(false, false);
        // The child gets the activity before it activates, since its activation loads the photo
        // list and updates its view.
        _attaches.setActivity(activity());
        _attaches.onActivate();
        // setAttachesView detaches the strip from any old parent first, so reattaching on every
        // activation does not throw.
        chatPanel().setAttachesView(_attaches.view().view());
    }

    @Override
    public void onDeactivate() {
        _attaches.onDeactivate();
        super.onDeactivate();
    }

    @Override
    protected void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on; the child ignores requests other than picking or capturing an
        // image.
        _attaches.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLadyCardClick() {
        NavigationUtils.goToProfile(activity(), _ladyId);
    }

    /**
     * Offers sending a photo (when the server allows photo sharing) and pausing the chat.
     */
    @Override
    public void onOptionsClick() {
        final boolean photos = ConfigurationManager.instance().isPhotoSharingAvailable();
        final String busy = activity().getString(R.string.chat_busy);
        // Item indices shift with the photo option: with photos, 0 is send photo and 1 is busy;
        // without, 0 is busy.
        final String[] items = photos ? new String[]{activity().getString(R.string.chat_send_photo), busy}
                : new String[]{busy};
        new AlertDialog.Builder(activity()).setItems(items, (dialog, which) -> {
            // Any choice that is not the photo item pauses the chat and closes at once, ignoring
            // the busy reply.
            if (photos && which == 0) {
                _attaches.pickPhoto();
            } else {
                chat().busy((code, data, errors) -> {
                });
                close();
            }
        }).show();
    }

    @Override
    public long chatPhotoPrice() {
        return ConfigurationManager.instance().chatPhotoPrice();
    }

    @Override
    public void onEndChatClick() {
        // Closes only when the bye reply is not a failure; otherwise the screen stays open.
        terminateOnDeactivate(chat().bye((code, data, errors) -> {
            if (!failed(code, errors)) {
                close();
            }
        }));
    }

    @Override
    protected void showChat(View chat, View smileys) {
        view().setChatView(chat);
        view().setSmileysView(smileys);
    }

    @Override
    protected void showSmileysPanel(boolean shown) {
        view().showSmileys(shown);
    }

    @Override
    protected void showConnectionError() {
        view().showConnectionErrorDialog();
    }

    @Override
    protected void onProfileLoaded() {
        view().updateLadyInfo();
    }
}
