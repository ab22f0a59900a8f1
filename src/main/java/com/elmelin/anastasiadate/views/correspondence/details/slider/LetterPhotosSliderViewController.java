/*
 * Shows a letter's attachments in a full-screen slider. The view reports the shown position
 * through updateCurrent. Viewing a photo asks the server for it, and the returned data replaces
 * the old attachment data in place before that page is redrawn. Back closes the activity, and so
 * does the profile options menu through its callback.
 */
package com.elmelin.anastasiadate.views.correspondence.details.slider;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.profile.ProfileOptions;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;

import java.util.List;

/**
 * A letter's photos full screen. A closed (paid) photo opens once the server took its price; with
 * too few credits the purchase screen opens.
 */
public class LetterPhotosSliderViewController
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, LetterPhotosSliderView>
        implements LetterPhotosSliderViewControllerInterface {
    private final Letter _letter;
    /**
     * Position of the shown photo. It starts at the chosen one and follows updateCurrent, so a
     * view spawned again opens at the photo the user last saw.
     */
    private int _current;

    public LetterPhotosSliderViewController(int selectedImage, Letter letter) {
        _current = selectedImage;
        _letter = letter;
    }

    @Override
    protected LetterPhotosSliderView spawnView() {
        return new LetterPhotosSliderView(this, _current);
    }

    @Override
    public List<Attachment> attachments() {
        return _letter.attachments();
    }

    @Override
    public int dataCount() {
        return attachments().size();
    }

    @Override
    public void updateCurrent(int position) {
        _current = position;
    }

    @Override
    public void onOptionsClick() {
        ProfileOptions.show(activity(), _letter.lady().id(), new Runnable() {
            @Override
            public void run() {
                onBackAction();
            }
        });
    }

    @Override
    public void onBackAction() {
        activity().finish();
    }

    @Override
    public void onViewPhoto(final int index) {
        // index must lie in 0..dataCount()-1, or get throws.
        final Attachment attachment = attachments().get(index);
        terminateOnDeactivate(ApiServer.instance().getAttachmentLetter(_letter.id(), attachment.id(),
                new ApiReceiver<Attachment>() {
                    @Override
                    public void receive(int code, Attachment data, ErrorList errors) {
                        // 402 is HTTP Payment Required, meaning too few credits. The purchase
                        // screen opens and the attachment stays as it was.
                        if (code == 402) {
                            NavigationUtils.goToPurchaseScreen(activity(), R.string.system_message_no_credits_photo);
                        } else if (!handleError(code, errors)) {
                            // The attachment is updated only when handleError reports no error.
                            // The letter's own attachment object is changed, and only that page is
                            // redrawn.
                            attachment.update(data);
                            view().updatePhotos(index);
                        }
                    }
                }).inForeGround());
    }
}
