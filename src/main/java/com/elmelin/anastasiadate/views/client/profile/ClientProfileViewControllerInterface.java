package com.elmelin.anastasiadate.views.client.profile;

import com.elmelin.anastasiadate.data.client.ProfileParameter;
import com.elmelin.anastasiadate.widget.picker.CameraImageHolder;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.BackHandler;

import java.util.List;

/**
 * Controller of the client's profile screen; it also takes Back presses, as a BackHandler.
 */
public interface ClientProfileViewControllerInterface extends ViewController, CameraImageHolder, BackHandler {
    void onRemovePhoto();

    /**
     * The rows of the profile, or null until the profile is loaded.
     */
    List<ProfileParameter> parameters();

    /**
     * Drops the picked photo that waits for upload, with its temporary file.
     */
    void resetNeedUpload();

    void onDummyClicked();

    void onPhotoClicked();

    /**
     * The photo slot shown.
     */
    int currentIndex();

    String userName();

    /**
     * Takes the first name as entered.
     */
    void updateFirstName(String name);
}
