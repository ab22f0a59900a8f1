/*
 * Saves the signed-in client's profile by handing FeaturedAction two runnables, one calling the
 * legacy ApiServer and one taking the web API path, with UserProfileAvailabilityValidator deciding
 * between them. Both public save methods return a CompositeOperation whose slave is set inside
 * whichever runnable runs. Every path reports through the single _responseReceiver, and web API
 * results reach it as an EmptyResponse carrying only the status code and errors. On the web API
 * path, updateProfileWebApi either posts the whole converted profile or, when the admin panel
 * feature is available, sends only what differs from the origin profile. Profile data is read from
 * the ClientProfileManager singleton at the moment each request is built.
 */
package com.elmelin.anastasiadate.dispatch;

import android.text.TextUtils;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.profile.ClientProfileManager;
import com.elmelin.anastasiadate.data.profile.ClientProfileSearchFormWebApi;
import com.elmelin.anastasiadate.data.profile.ClientProfileWebApi;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.events.UserPhotosLoaded;
import com.elmelin.anastasiadate.functional.features.FeaturedAction;
import com.elmelin.anastasiadate.functional.features.webapi.AdminPanelAvailabilityValidator;
import com.elmelin.anastasiadate.functional.features.webapi.UserProfileAvailabilityValidator;
import com.elmelin.anastasiadate.utils.merge.MergeTool;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;

import cz.msebera.android.httpclient.HttpStatus;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientProfileUpdater {

    /**
     * Receives the outcome of every save path; on the review path a 201 status arrives here as
     * 200.
     */
    private final ApiReceiver _responseReceiver;

    /**
     * Convenience constructor: the receiver it builds passes only the status code and error list
     * to the error handler and ignores the response body.
     */
    public ClientProfileUpdater(final ErrorHandler errorHandler) {
        this(new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int statusCode, EmptyResponse response, ErrorList errors) {
                errorHandler.handleError(statusCode, errors);
            }
        });
    }

    public ClientProfileUpdater(final ApiReceiver responseReceiver) {
        _responseReceiver = responseReceiver;
    }

    /**
     * The default runnable posts the manager's account parameters in the background through the
     * legacy server. The featured runnable goes through updateProfileWebApi, which builds its
     * request from the whole profile state, not from the account parameters alone.
     */
    public Operation saveProfileAccount() {
        final CompositeOperation operation = new CompositeOperation();
        new FeaturedAction(new UserProfileAvailabilityValidator())
                .withDefaultAction(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> parameters = ClientProfileManager.instance().profileAccountParameters();
                        operation.setSlave(ApiServer.instance().postClientProfileAccount(parameters, _responseReceiver).inBackGround());
                    }
                }).withFeaturedAction(new Runnable() {
                    @Override
                    public void run() {
                        operation.setSlave(updateProfileWebApi());
                    }
                }).perform();
        return operation;
    }

    public Operation saveProfileInfo() {
        final CompositeOperation operation = new CompositeOperation();
        // The id comes from the AuthManager service of the app-wide domain, so a user must be
        // signed in before this method is called.
        long userId = SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class).currentUser().id();

        // publish the current profile photos of the user
        EventBus.getDefault().post(new UserPhotosLoaded(String.valueOf(userId), ClientProfileManager.instance().photos()));

        // Makes the same choice as saveProfileAccount, except that the default path posts the
        // profile info parameters; the photos event above is posted before either request starts.
        new FeaturedAction(new UserProfileAvailabilityValidator())
                .withDefaultAction(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> parameters = ClientProfileManager.instance().profileInfoParameters();
                        operation.setSlave(ApiServer.instance().postClientProfileInfo(parameters, _responseReceiver).inBackGround());
                    }
                }).withFeaturedAction(new Runnable() {
                    @Override
                    public void run() {
                        operation.setSlave(updateProfileWebApi());
                    }
                }).perform();

        return operation;
    }

    /**
     * With the admin panel feature on, UpdateProfileWithReview sends a diff against the origin
     * profile. Otherwise the complete converted profile is posted, and the profile the server
     * returns is dropped.
     */
    private Operation updateProfileWebApi() {
        CompositeOperation operation = new CompositeOperation();

        if (new AdminPanelAvailabilityValidator().isFeatureAvailable()) {
            operation.setSlave(new UpdateProfileWithReview());
        } else {
            operation.setSlave(com.elmelin.anastasiadate.dispatch.webapi.ApiServer.instance().postClientProfile(
                                    convertedProfileInfo(),
                                    new ApiReceiver<ClientProfileWebApi>() {
                            @Override
                            public void receive(int statusCode, ClientProfileWebApi clientProfileWebApi, ErrorList errors) {
                                ClientProfileUpdater.this._responseReceiver.receive(statusCode, new EmptyResponse(), errors);
                            }
                        }
                    ).inBackGround());
        }

        return operation;
    }

    /**
     * The first photo path becomes the main photo and is removed, so the remaining paths form the
     * gallery. Example with user 7, admin panel off and photos [a.jpg, /x/b.jpg]: main photo
     * /users/7/photos/a.jpg, gallery [/x/b.jpg]. With no photos the main photo is null and the
     * gallery is empty.
     */
    private ClientProfileWebApi convertedProfileInfo() {
        ClientProfileManager clientProfileManager = ClientProfileManager.instance();

        List<String> photos = createPhotosUrls(clientProfileManager);

        String mainPhotoUrl = !photos.isEmpty() ? photos.remove(0) : null;
        // An empty or null city is sent as null, not as an empty string.
        String city = !TextUtils.isEmpty(clientProfileManager.city()) ? clientProfileManager.city() : null;
        // The VIP flag is copied from the origin profile, so originProfileWebApi() must be
        // non-null here.
        Boolean isClientVip = clientProfileManager.originProfileWebApi().vip();

        return new ClientProfileWebApi(
                AuthManager.instance().currentUser().id(),
                clientProfileManager.firstName(),
                clientProfileManager.birthDateValue(),
                clientProfileManager.heightValue(),
                clientProfileManager.weightValue(),
                city,
                clientProfileManager.interests(),
                clientProfileManager.aboutMyself(),
                clientProfileManager.profession(),
                mainPhotoUrl,
                photos,
                new ClientProfileSearchFormWebApi(
                        clientProfileManager.aboutHer()
                ),
                isClientVip
        );
    }

    /**
     * Turns stored photo entries into server paths in their original order. Entries that contain a
     * slash are kept unchanged. For bare names, user 7 and a.jpg, the result is /tempfiles/7/a.jpg
     * when the admin panel feature is available and /users/7/photos/a.jpg when it is not. Entries
     * must be non-null, because contains is called on each one.
     */
    private List createPhotosUrls(ClientProfileManager clientProfileManager) {
        List<String> photos = new ArrayList<>();
        long userId = AuthManager.instance().currentUser().id();
        for (String photoUrl : clientProfileManager.photos()) {
            if (photoUrl.contains("/")) {
                photos.add(photoUrl);
            } else {
                StringBuilder builder = new StringBuilder();
                if (new AdminPanelAvailabilityValidator().isFeatureAvailable()) {
                    builder
                            .append("/tempfiles/")
                            .append(String.valueOf(userId))
                            .append("/")
                            .append(photoUrl);
                } else {
                    builder
                            .append("/users/")
                            .append(String.valueOf(userId))
                            .append("/photos/")
                            .append(photoUrl);
                }

                photos.add(builder.toString());
            }
        }

        return photos;
    }

    /**
     * The request is started from the constructor, so the diff reflects the manager's state at the
     * moment updateProfileWebApi creates this object. MergeTool.diff fills the empty
     * modifiedOnlyFields from the old and new profiles. That object, not the full profile, is sent
     * under the origin profile's id.
     */
    private class UpdateProfileWithReview extends CompositeOperation {

        public UpdateProfileWithReview() {
            ClientProfileWebApi oldProfile = ClientProfileManager.instance().originProfileWebApi();
            ClientProfileWebApi newProfile = convertedProfileInfo();

            ClientProfileWebApi modifiedOnlyFields = new ClientProfileWebApi();

            MergeTool.diff(oldProfile,newProfile,modifiedOnlyFields);

            sendModifications(String.valueOf(oldProfile.id()), modifiedOnlyFields);
        }

        private void sendModifications(String userId, ClientProfileWebApi modifiedOnlyProfile) {
            // The object returned by withThumbnailAppliedToPhotos is what gets sent, not the raw
            // diff.
            ClientProfileWebApi modifiedOnlyProfileWithThumbnails = modifiedOnlyProfile.withThumbnailAppliedToPhotos();

            setSlave(
                    com.elmelin.anastasiadate.dispatch.webapi.ApiServer.instance().sendClientProfileModifications(userId, modifiedOnlyProfileWithThumbnails, new ApiReceiver<ClientProfileWebApi>() {
                            @Override
                            public void receive(int statusCode, ClientProfileWebApi clientProfileWebApi, ErrorList errors) {

                                // a 201 response is passed on to the receiver as 200
                                int responseStatusCode = statusCode;
                                // Only 201 is rewritten; every other status, error codes included,
                                // reaches the receiver unchanged.
                                if (statusCode == HttpStatus.SC_CREATED) {
                                    responseStatusCode = HttpStatus.SC_OK;
                                }

                                ClientProfileUpdater.this._responseReceiver.receive(responseStatusCode, new EmptyResponse(), errors);
                            }
                        }
                    ).inBackGround()
            );
        }
    }

}
