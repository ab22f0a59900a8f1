/*
 * Fills two three-column grids, her profile photos and her chat photos, through one helper. fill
 * builds a list adapter over the photo list, asks it for every cell view up front, and adds each
 * cell to the grid with a click handler that passes the cell's position to the controller. Chat
 * photos show their image only when their type is public; otherwise the paid mark stays and
 * nothing loads. The chat title carries her name and is hidden when she has no chat photos.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.GridControl;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.lists.ListItem;
import com.welrotec.mdtlib.lists.ListSettings;
import com.welrotec.mdtlib.lists.dataset.ListDataSet;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

import java.util.List;

/**
 * Grids of her profile photos and of the photos she offers in chat; a photo opens the slider.
 */
public class ProfilePhotosView extends BasicView<ProfilePhotosViewControllerInterface> {
    private static final int COLUMNS = 3;

    protected ProfilePhotosView(ProfilePhotosViewControllerInterface controller) {
        super(controller, R.layout.view_profile_photos);
    }

    public void updateProfilePhotos() {
        fill(R.id.profile_photos, controller().profilePhotosInfo(), new Factory() {
            @Override
            public Object create() {
                // Each profile cell gets the profile id and the configuration it needs to build
                // its image request.
                return new ProfilePhotosItem(controller().profileId(),
                        ResourcesUtils.getConfigurationManager(controller().activity()));
            }
        }, new Receiver<Integer>() {
            @Override
            public void receive(Integer position) {
                controller().onProfilePhotoSelected(position);
            }
        });
    }

    public void updateChatPhotos() {
        final TextView title = view().findViewById(R.id.chat_photos_title);
        // Her name replaces the __name__ placeholder of the localized title.
        title.setText(controller().activity().getString(R.string.profile_chat_photos_title)
                .replace("__name__", controller().name()));
        // An empty chat list hides the title; the grid is still filled, with no cells.
        title.setVisibility(controller().chatPhotosInfo().isEmpty() ? View.GONE : View.VISIBLE);
        fill(R.id.chat_photos, controller().chatPhotosInfo(), new Factory() {
            @Override
            public Object create() {
                return new ListItem<FullPhotoInfo>() {
                    @Override
                    protected int getItemLayoutId() {
                        return R.layout.view_profile_photos_item;
                    }

                    @Override
                    protected void update() {
                        // Until bought, a chat photo shows the paid mark.
                        final boolean bought = getData().type().isPublic();
                        final LazyLoadImageView photo = getView().findViewById(R.id.photo);
                        photo.setDefault(bought ? R.drawable.gallery_preview_dummy : R.drawable.attached_photo_paid);
                        // Only a public photo requests an image, by its base name; a null request
                        // leaves the default drawable.
                        photo.setRequestedImage(bought ? controller().chatDescription(getData().baseName()) : null);
                    }
                };
            }
        }, new Receiver<Integer>() {
            @Override
            public void receive(Integer position) {
                controller().onChatPhotoSelected(position);
            }
        });
    }

    private void fill(int gridId, List photos, Factory factory, final Receiver<Integer> onSelected) {
        // The grid is made anew on each fill, over the container with this id.
        final GridControl grid = new GridControl(controller().activity(), view(), COLUMNS, gridId);
        final ViewGroup container = view().findViewById(gridId);
        final BaseAdapter adapter = ListSettings.create(new ListDataSet(photos), factory);
        // Every cell is built up front with no recycled view, so all photos get views at once.
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i, so each click handler keeps its own position.
            final int position = i;
            final View item = adapter.getView(i, null, container);
            new ViewClickHandler(controller(), item) {
                @Override
                public void handleClick() {
                    onSelected.receive(position);
                }
            };
            grid.addItem(item);
        }
    }
}
