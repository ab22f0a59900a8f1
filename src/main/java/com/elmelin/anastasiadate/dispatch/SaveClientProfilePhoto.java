/*
 * Uploads an image through the base class. Once the server names the stored photo, it writes that
 * name into one slot of the client profile, saves the whole profile and reports the outcome to the
 * listener.
 */
package com.elmelin.anastasiadate.dispatch;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.profile.ClientProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.shared.android.data.images.ExternalImage;
import com.welrotec.mdtlib.operation.Operation;

/**
 * Uploads a photo into a slot of the client's profile and saves the profile.
 */
public class SaveClientProfilePhoto extends SavePhotoWithIndicator {
    /**
     * The profile photo slot that receives the uploaded photo.
     */
    private final int _index;

    public SaveClientProfilePhoto(ErrorHandler errorHandler, int index, ExternalImage image,
                                  ProgressIndicator progressIndicator, PhotoSavedListener listener) {
        super(errorHandler, image, progressIndicator, listener);
        _index = index;
    }

    @Override
    protected Operation savePhoto(String photo) {
        // The slot is set before saving, so the save call sends the profile with the new photo
        // already in it.
        ClientProfileManager.instance().setPhoto(_index, photo);
        return new ClientProfileUpdater(new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                // A handled error goes to the listener's errorOccurred; anything else counts as
                // saved.
                reportResult(code, errors);
            }
        }).saveProfileInfo();
    }
}
