/*
 * Keeps one lady's profile, her block flag and a map of her chat photos' image descriptions, keyed
 * by photo base name. load fetches the profile and then the block state, stores both together and
 * fires onProfileUpdated. Whenever the profile or the options provider changes, the description
 * map is rebuilt from the profile's chat photos and onCombinedPhotosDataUpdated fires. Because the
 * handler is Serializable, the two subscriptions are transient and are recreated on first access.
 */
package com.elmelin.anastasiadate.dispatch;

import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.userreport.ReportManager;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.subscription.RunnableSubscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A lady's profile as her screens show it: the profile, whether the member blocked her, and her
 * chat photos' descriptions in the image variants the active screen asks for.
 */
public class LadyInfoHandler implements Serializable {
    /**
     * Supplies the image transformation options the descriptions are built with. Each element must
     * be an ImageTransformationOption, because photoDescription copies the raw list into an array
     * of that type.
     */
    public interface TransformationOptionsProvider extends Serializable {
        List options();
    }

    private final long _ladyId;
    private MemberProfile _profile;
    private boolean _blocked;
    private TransformationOptionsProvider _optionsProvider;
    private final HashMap<String, Description> _chatPhotoDescriptions = new HashMap<>();
    /**
     * Transient, so it is null after deserialization. Always reach it through onProfileUpdated(),
     * which recreates it, though earlier subscribers are not restored.
     */
    private transient RunnableSubscription _onProfileUpdated;
    private transient RunnableSubscription _onCombinedPhotosDataUpdated;

    public LadyInfoHandler(long ladyId, MemberProfile profile) {
        _ladyId = ladyId;
        _profile = profile;
    }

    /**
     * Builds the URL resolver from the photo's base name under the given id, plus the photo's own
     * URL. It returns the description the resolver picks for the requested options; an empty list
     * passes an empty array.
     */
    public static Description photoDescription(long ladyId, FullPhotoInfo photo, List options) {
        return new ImageDescriptionResolver(new ImageUrlResolver(new PhotoUrlConstructor(ladyId, photo.baseName()), photo.url()),
                (ImageTransformationOption[]) options.toArray(new ImageTransformationOption[0])).requestedDescription();
    }

    /**
     * Loads her profile, then whether she is blocked; a profile the server doesn't give goes to
     * onUnavailable with the server's code.
     */
    public Operation load(final Receiver<Integer> onUnavailable) {
        final CompositeOperation operation = new CompositeOperation();
        operation.setSlave(ProfileManager.instance().getProfileInForeground(_ladyId, new ApiReceiver<MemberProfile>() {
            @Override
            public void receive(int code, final MemberProfile profile, ErrorList errors) {
                // A non-200 code or a missing profile ends the load here: the block check is never
                // made and the stored profile stays as it was.
                if (code != 200 || profile == null) {
                    onUnavailable.receive(code);
                    return;
                }
                // Replacing the slave makes the returned operation follow the block check from now
                // on.
                operation.setSlave(ReportManager.instance().userIsBlocked(_ladyId, new Receiver<Boolean>() {
                    @Override
                    public void receive(Boolean blocked) {
                        // A null answer counts as not blocked. The profile is stored only now, so
                        // profile() and blocked() change together.
                        _blocked = blocked != null && blocked;
                        _profile = profile;
                        // Profile listeners run before the descriptions are rebuilt, so at that
                        // moment the description map still reflects the previous profile.
                        onProfileUpdated().run();
                        updateChatPhotoDescriptions();
                    }
                }));
            }
        }));
        return operation;
    }

    public long ladyId() {
        return _ladyId;
    }

    public MemberProfile profile() {
        return _profile;
    }

    public boolean blocked() {
        return _blocked;
    }

    public List<FullPhotoInfo> profilePhotosInfo() {
        // Before a profile exists this gives a fresh empty list rather than null.
        return _profile == null ? new ArrayList<FullPhotoInfo>() : _profile.photos();
    }

    public List<FullPhotoInfo> chatPhotosInfo() {
        return _profile == null ? new ArrayList<FullPhotoInfo>() : _profile.chatPhotos();
    }

    public HashMap<String, Description> chatPhotoDescriptions() {
        // Returns the live map, which updateChatPhotoDescriptions clears and refills in place.
        return _chatPhotoDescriptions;
    }

    public void setOptionsProvider(TransformationOptionsProvider provider) {
        _optionsProvider = provider;
        updateChatPhotoDescriptions();
    }

    public RunnableSubscription onProfileUpdated() {
        if (_onProfileUpdated == null) {
            _onProfileUpdated = new RunnableSubscription();
        }
        return _onProfileUpdated;
    }

    public RunnableSubscription onCombinedPhotosDataUpdated() {
        if (_onCombinedPhotosDataUpdated == null) {
            _onCombinedPhotosDataUpdated = new RunnableSubscription();
        }
        return _onCombinedPhotosDataUpdated;
    }

    private void updateChatPhotoDescriptions() {
        // Without a profile the old map is kept and no event fires.
        if (_profile == null) {
            return;
        }
        _chatPhotoDescriptions.clear();
        // With no provider, the descriptions are built with no options.
        final List options = _optionsProvider == null ? new ArrayList() : _optionsProvider.options();
        for (FullPhotoInfo photo : chatPhotosInfo()) {
            // Keys are base names, so two chat photos that share one keep only the later
            // description. The id used is the profile's public id.
            _chatPhotoDescriptions.put(photo.baseName(), photoDescription(_profile.publicId(), photo, options));
        }
        onCombinedPhotosDataUpdated().run();
    }
}
