/*
 * Backs a full-screen photo slider for one member. The constructor merges the profile photos and
 * the chat photos into one list, and the view starts at the given index, which the view keeps
 * current through updateCurrent. Paying for a photo calls the payment API. A 200 reloads the
 * profile and rebuilds the list; other codes only redraw, or open the purchase screen. Back, the
 * options follow-up and the conversation actions all finish the activity with RESULT_OK, and the
 * conversation actions also put the service's name into the result intent.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.PaymentPhotoInfo;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.LadyInfoHandler;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.profile.ProfileOptions;
import com.elmelin.anastasiadate.views.profile.ProfileViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.buttons.ServiceInfo;
import com.welrotec.mdtlib.images.description.Description;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Her photos full screen, profile photos first. A conversation asked for here is started by the
 * profile screen, to which the slider returns.
 */
public class PhotosSliderViewController extends ADBasicViewController<PhotosSliderView>
        implements PhotosSliderViewControllerInterface {
    /**
     * Index into _photos of the photo on screen; every redraw passes it to update so the same page
     * stays shown.
     */
    private int _current;
    private MemberProfile _profile;
    /**
     * Final and refilled in place by setPhotos, so the list that photosInfo returned earlier is
     * the same object after a refresh.
     */
    private final ArrayList<FullPhotoInfo> _photos = new ArrayList<>();

    /**
     * position indexes the merged list: with 3 profile photos, position 3 is the first chat photo.
     */
    public PhotosSliderViewController(int position, MemberProfile profile, List profilePhotosInfo, List chatPhotosInfo) {
        _current = position;
        _profile = profile;
        setPhotos(profilePhotosInfo, chatPhotosInfo);
    }

    private void setPhotos(List profilePhotosInfo, List chatPhotosInfo) {
        _photos.clear();
        // Order matters: profile photos take indexes 0 to n-1, and chat photos follow them.
        _photos.addAll(profilePhotosInfo);
        _photos.addAll(chatPhotosInfo);
    }

    @Override
    protected PhotosSliderView spawnView() {
        final PhotosSliderView view = new PhotosSliderView(this);
        view.update(_current);
        return view;
    }

    @Override
    public List photosInfo() {
        return _photos;
    }

    @Override
    public void updateCurrent(int position) {
        _current = position;
    }

    @Override
    public void onBackAction() {
        // RESULT_OK with no intent, so the caller gets no service extra, unlike startConversation.
        activity().setResult(Activity.RESULT_OK);
        activity().finish();
    }

    @Override
    public void onOptionsClicked() {
        // Gives onBackAction as the runnable, so when ProfileOptions runs it the slider closes as
        // it does on Back.
        ProfileOptions.show(activity(), _profile.id(), new Runnable() {
            @Override
            public void run() {
                onBackAction();
            }
        });
    }

    @Override
    public String paidPhotoOverview() {
        // Puts the member's name in place of the __name__ placeholder in the string resource.
        return activity().getString(R.string.paid_photo_overview).replace("__name__", _profile.name());
    }

    @Override
    public void onPaidPhotoClicked(FullPhotoInfo photo) {
        // The request is tied to the screen's lifetime by terminateOnDeactivate; the payment names
        // the member's id and the photo's base name.
        terminateOnDeactivate(ApiServer.instance().payPhoto(AuthManager.instance().currentUser().id(),
                new PaymentPhotoInfo(_profile.id(), photo.baseName()), new ApiReceiver<String>() {
                    @Override
                    public void receive(int code, String data, ErrorList errors) {
                        // A 200 reloads the profile so the list is rebuilt from the server's
                        // answer. A 402 redraws the current page and opens the purchase screen
                        // with the no-credits message. Any other code shows the error list as text
                        // and redraws.
                        if (code == 200) {
                            refresh();
                        } else if (code == 402) {
                            view().update(_current);
                            NavigationUtils.goToPurchaseScreen(activity(), R.string.system_message_no_credits_photo);
                        } else {
                            view().showSystemMessage(String.valueOf(errors));
                            view().update(_current);
                        }
                    }
                }).inForeGround());
    }

    private void refresh() {
        terminateOnDeactivate(ProfileManager.instance().getProfileInForeground(_profile.id(), new ApiReceiver<MemberProfile>() {
            @Override
            public void receive(int code, MemberProfile profile, ErrorList errors) {
                // On a failed or null answer the old profile and list stay, but the view is still
                // redrawn at _current.
                if (code == 200 && profile != null) {
                    _profile = profile;
                    setPhotos(profile.photos(), profile.chatPhotos());
                }
                view().update(_current);
            }
        }));
    }

    private void startConversation(ServiceInfo service) {
        // The service's enum name goes back under ProfileViewController.SERVICE for the caller to
        // act on.
        activity().setResult(Activity.RESULT_OK, new Intent().putExtra(ProfileViewController.SERVICE, service.name()));
        activity().finish();
    }

    @Override
    public void onLiveChat() {
        startConversation(ServiceInfo.LiveChat);
    }

    @Override
    public void onFreeChat() {
        startConversation(ServiceInfo.FreeChat);
    }

    @Override
    public void onEmailMe() {
        startConversation(ServiceInfo.EmailMe);
    }

    @Override
    public void onCamShare() {
        startConversation(ServiceInfo.CamShare);
    }

    @Override
    public void onDirectCall() {
        startConversation(ServiceInfo.DirectCall);
    }

    @Override
    public MemberProfile profile() {
        return _profile;
    }

    @Override
    public boolean shouldIgnoreDirectCall() {
        // Inverts the configuration flag: true when the direct call feature is off.
        return !ConfigurationManager.instance().isDirectCallFeatureEnabled();
    }

    @Override
    public long ladyId() {
        // Uses publicId, while payment and options use id().
        return _profile.publicId();
    }

    @Override
    public Description chatPhotoDescription(String baseName) {
        // Searches only the profile's chat photos, not the merged list; null when no base name
        // matches. The description asks for the Gallery transformation.
        for (FullPhotoInfo photo : _profile.chatPhotos()) {
            if (photo.baseName().equals(baseName)) {
                return LadyInfoHandler.photoDescription(ladyId(), photo, Arrays.asList(ImageTransformationOption.Gallery));
            }
        }
        return null;
    }
}
