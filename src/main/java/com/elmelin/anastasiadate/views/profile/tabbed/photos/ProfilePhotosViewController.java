/*
 * Controls the photos tab. It exposes the parent's profile id, name, profile photos, chat photos
 * and chat photo descriptions to the view. On activation, it subscribes the view's two refresh
 * methods to the parent's update events and refreshes at once for any data already present. It
 * also registers a GalleryPreview transformation provider with the parent. A selected photo opens
 * the slider activity for a result. Positions index one combined list with profile photos first,
 * so chat positions are shifted by the profile photo count.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateRotatableActivity;
import com.elmelin.anastasiadate.data.Widget;
import com.elmelin.anastasiadate.dispatch.LadyInfoHandler;
import com.elmelin.anastasiadate.events.WidgetDisplayed;
import com.elmelin.anastasiadate.utils.ControllerLifecycleLogger;
import com.elmelin.anastasiadate.views.profile.ProfileViewController;
import com.elmelin.anastasiadate.views.profile.ProfileViewControllerInterface;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.slider.PhotosSliderViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.welrotec.mdtlib.images.description.Description;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class ProfilePhotosViewController
        extends ADBasicViewController<ProfilePhotosView>
        implements ProfilePhotosViewControllerInterface {
    private ProfileViewControllerInterface _parent;

    public ProfilePhotosViewController(ProfileViewControllerInterface parent) {
        _parent = parent;
        ControllerLifecycleLogger.logCreating(ControllerLifecycleLogger.getClassInfo(this));
    }

    @Override
    protected ProfilePhotosView spawnView() {
        return new ProfilePhotosView(this);
    }

    @Override
    public long profileId() { return _parent.profile().publicId(); }

    @Override
    public String name() { return _parent.profile().name(); }


    @Override
    public void onActivate() {
        super.onActivate();
        ControllerLifecycleLogger.logActivating(ControllerLifecycleLogger.getClassInfo(this));

        // Profile updates refresh only the profile photos, and combined photo data updates refresh
        // only the chat photos.
        keepSubscribedWhileActive(_parent.onProfileUpdated(), new Runnable() {
            @Override
            public void run() {
                view().updateProfilePhotos();
            }
        });

        keepSubscribedWhileActive(_parent.onCombinedPhotosDataUpdated(), new Runnable() {
            @Override
            public void run() {
                view().updateChatPhotos();
            }
        });

        if (_parent.profile() != null) view().updateProfilePhotos();
        // chatPhotosInfo() must return a list here, since its size is read. An empty list skips
        // the chat refresh.
        if (_parent.chatPhotosInfo().size() > 0) view().updateChatPhotos();

        // The provider's list holds only GalleryPreview, the same option ProfilePhotosItem uses
        // for thumbnails.
        _parent.setOptionsProvider(
                new LadyInfoHandler.TransformationOptionsProvider() {
                    @Override
                    public List options() {
                        return Arrays.asList(ImageTransformationOption.GalleryPreview);
                    }
                });
    }

    @Override
    public List profilePhotosInfo() { return _parent.profilePhotosInfo(); }


    @Override
    public void onDeactivate() {
        ControllerLifecycleLogger.logDeactivating(ControllerLifecycleLogger.getClassInfo(this));
        super.onDeactivate();
    }

    @Override
    public List chatPhotosInfo() {
        return _parent.chatPhotosInfo();
    }

    @Override
    public Description chatDescription(String key) {
        // The description is looked up by key in the parent's map and cast to Description.
        return (Description) _parent.chatPhotoDescriptions().get(key);
    }

    /**
     * Opens the slider with the parent's profile and both photo lists under SLIDER_REQUEST, then
     * posts a WidgetDisplayed LadyPhoto event.
     */
    private void onPhotoSelected(int position) {
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateRotatableActivity.class,
            new PhotosSliderViewController(position, _parent.profile(), _parent.profilePhotosInfo(), _parent.chatPhotosInfo()),
            ProfileViewController.SLIDER_REQUEST, activity());

        EventBus.getDefault().post(new WidgetDisplayed(Widget.LadyPhoto));
    }


    @Override
    public void onProfilePhotoSelected(int position) {
        onPhotoSelected(position);
    }

    @Override
    public void onChatPhotoSelected(int position) {
        // For example, with 5 profile photos, chat photo 2 opens the slider at position 7.
        onPhotoSelected(profilePhotosInfo().size() + position);
    }
}
