/*
 * Builds the lady's profile header from the controller's data: name, age, residence, blocked
 * banner, contact button text, thumbnail and the conversation buttons. Below the header is a slot
 * into which the controller puts the tabs view. update reads controller().profile() each time, so
 * it is called only once a profile is there. The scroll methods move the one scroll view between
 * its top and the tabs' position.
 */
package com.elmelin.anastasiadate.views.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.ThumbnailUrlConstructor;
import com.elmelin.anastasiadate.widget.buttons.ServiceInfo;
import com.elmelin.anastasiadate.widget.buttons.StartConversationsPanel;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

/**
 * A lady's card with the member's actions on her, above the tabs.
 */
public class ProfileView extends BasicView<ProfileViewControllerInterface> {
    /**
     * Field initializers run after the super constructor has inflated the layout, so view()
     * already holds these children.
     */
    private final ScrollView _scroll = view().findViewById(R.id.profile_scroll);
    private final FrameLayout _tabs = view().findViewById(R.id.profile_tabs);

    protected ProfileView(ProfileViewControllerInterface controller) {
        super(controller, R.layout.view_profile);
        new ViewClickHandler(controller, view(), R.id.profile_contact) {
            @Override
            public void handleClick() {
                controller().onContactPressed();
            }
        };
        new ViewClickHandler(controller, view(), R.id.icon_options) {
            @Override
            public void handleClick() {
                controller().onOptionsPressed();
            }
        };
    }

    public void setTabsView(View tabs) {
        // Clears the slot first, so setting the tabs on each activation leaves only one copy.
        _tabs.removeAllViews();
        _tabs.addView(tabs);
    }

    public void update() {
        final MemberProfile profile = controller().profile();
        ((TextView) view().findViewById(R.id.list_item_name)).setText(profile.name());
        ((TextView) view().findViewById(R.id.list_item_age)).setText(controller().activity()
                .getString(R.string.profile_age).replace("__age__", String.valueOf(profile.age())));
        ((TextView) view().findViewById(R.id.list_item_residence)).setText(profile.location());
        view().findViewById(R.id.profile_blocked).setVisibility(controller().blocked() ? View.VISIBLE : View.GONE);
        ((TextView) view().findViewById(R.id.profile_contact)).setText(profile.starred()
                ? R.string.profile_remove_contact : R.string.profile_add_contact);

        final ImageDescriptionResolver photo = new ImageDescriptionResolver(new ImageUrlResolver(
                new ThumbnailUrlConstructor(profile.publicId(), profile.thumbName()), profile.photoUri()),
                ImageTransformationOption.Thumbnail);
        final LazyLoadImageView photoView = view().findViewById(R.id.list_item_photo);
        photoView.setDefault(R.drawable.photo_default);
        photoView.setPostresizeTransformDescription(photo.postResizeTransformationDescription());
        // With no photo URI nothing is requested and the default drawable stays.
        photoView.setRequestedImage(profile.photoUri() == null ? null : photo.requestedDescription());

        final StartConversationsPanel buttons = view().findViewById(R.id.buttons);
        // A blocked lady gets no service, and the second argument is true when the direct-call
        // feature is off; a null result hides the whole panel.
        final ServiceInfo service = controller().blocked() ? null : ServiceInfo.firstServiceByPriority(profile,
                !ConfigurationManager.instance().isDirectCallFeatureEnabled());
        buttons.setVisibility(service == null ? View.GONE : View.VISIBLE);
        if (service != null) {
            buttons.configure(controller(), controller(), service,
                    controller().activity().getResources().getDimension(R.dimen.text_size_buttons_on_private_frame__amo));
        }
    }

    /**
     * Between the card and the tabs.
     */
    public void changeFocus() {
        // Any scroll offset above 0 returns to the top, and only at exactly 0 does it scroll to
        // the tabs. For example, at 0 it goes to the tabs' top, and at 40 it goes back to 0.
        if (_scroll.getScrollY() > 0) {
            _scroll.smoothScrollTo(0, 0);
        } else {
            focusBottom();
        }
    }

    public void focusBottom() {
        // The target is the top edge of the tabs frame, so the header scrolls out above it as far
        // as the content allows.
        _scroll.smoothScrollTo(0, _tabs.getTop());
    }
}
