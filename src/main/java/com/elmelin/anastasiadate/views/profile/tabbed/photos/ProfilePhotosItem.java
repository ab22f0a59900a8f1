/*
 * Renders one FullPhotoInfo as a gallery thumbnail in a list. A public photo is requested lazily
 * through an ImageDescriptionResolver with the GalleryPreview option. A dummy image with a hidden
 * border is shown when the photo can't be named or when loading yields no drawable. A non-public
 * photo shows a paid placeholder with a hidden border.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos;

import android.text.TextUtils;
import android.view.View;

import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.lists.ListItem;

class ProfilePhotosItem extends ListItem<FullPhotoInfo> {

    public ProfilePhotosItem(long profileId, ConfigurationManager configurationManager) {
        _profileId = profileId;
        _configurationManager = configurationManager;
    }

    @Override
    protected void update() {
        final LazyLoadImageView photoView = getView().findViewById(R.id.photo);
        // Each update starts from the dummy default and a visible border, and the branches below
        // override only what differs.
        photoView.setDefault(R.drawable.gallery_preview_dummy);
        getView().findViewById(R.id.border).setVisibility(View.VISIBLE);

        if(getData().type().isPublic()) {
            // Only when server-side transformation is enabled is an empty or null baseName treated
            // as unloadable. Otherwise the resolver still gets the photo's url().
            if (_configurationManager.imageTransformationOnServerEnabled() &&
                TextUtils.isEmpty(getData().baseName()))
            {
                setDummyFor(photoView);
            } else {
                // The resolver combines a URL built from the profile id and baseName with the
                // photo's own url.
                final ImageDescriptionResolver descriptionResolver =
                    new ImageDescriptionResolver(
                        new ImageUrlResolver(
                            new PhotoUrlConstructor(_profileId, getData().baseName()),
                            getData().url()),
                        new ImageTransformationOption[]{ ImageTransformationOption.GalleryPreview });

                photoView.setPostresizeTransformDescription(descriptionResolver.postResizeTransformationDescription());

                // The observer is registered before setRequestedImage, so it sees the end of this
                // request.
                photoView.setRequestObserver(new LazyLoadImageView.RequestObserver() {
                    @Override
                    public void requestStarted() { }

                    @Override
                    public void requestEnded() {
                        getView().findViewById(R.id.border).setVisibility(View.VISIBLE);
                        // No drawable after the request ends is taken as a failed load, so the
                        // dummy replaces it and the border is hidden again.
                        if (photoView.getDrawable() == null) {
                            setDummyFor(photoView);
                        }
                    }
                });
                photoView.setRequestedImage(descriptionResolver.requestedDescription());
            }
        }
        else {
            // Both the default and the current image are set to the paid placeholder, so no photo
            // request is made for a non-public photo.
            photoView.setDefault(ResourcesUtils.getSpecializedResourceID(getContext(), R.drawable.attached_photo_paid));
            photoView.setImageResource(ResourcesUtils.getSpecializedResourceID(getContext(), R.drawable.attached_photo_paid));
            getView().findViewById(R.id.border).setVisibility(View.INVISIBLE);
        }
    }

    private void setDummyFor(LazyLoadImageView imageView) {
        imageView.setDefault(ResourcesUtils.getSpecializedResourceID(getContext(), R.drawable.gallery_preview_dummy));
        imageView.setImageResource(ResourcesUtils.getSpecializedResourceID(getContext(), R.drawable.gallery_preview_dummy));
        getView().findViewById(R.id.border).setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getItemLayoutId() { return R.layout.view_profile_photos_item; }

    private final ConfigurationManager _configurationManager;
    /**
     * This id is passed to PhotoUrlConstructor to build the photo URL.
     */
    long _profileId;
}
