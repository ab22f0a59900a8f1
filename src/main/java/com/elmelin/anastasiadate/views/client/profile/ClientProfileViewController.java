/*
 * Drives the signed-in client's profile screen: loading the profile, choosing, uploading and
 * removing photos, and editing profile fields. onActivate loads the profile behind a blocking
 * spinner; on success update() rebuilds the editable parameter list, and each parameter's change
 * listener writes into ClientProfileManager and saves to the server in the background. Photos
 * picked from the gallery or camera come back through onActivityResult into _imageToShow, which
 * savePhoto uploads and resetNeedUpload discards. Read-media permission is checked before any
 * chooser opens, and a denied check is replayed from onRequestPermissionsResult through the
 * pending flags.
 */
package com.elmelin.anastasiadate.views.client.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.OperationResult;
import com.elmelin.anastasiadate.data.client.EditableParametersItemDescription;
import com.elmelin.anastasiadate.data.client.ItemErrorValidator;
import com.elmelin.anastasiadate.data.client.ParametersItemDescription;
import com.elmelin.anastasiadate.data.client.ProfileParameter;
import com.elmelin.anastasiadate.data.client.SimpleParametersItemDescription;
import com.elmelin.anastasiadate.data.profile.ClientProfileManager;
import com.elmelin.anastasiadate.data.profile.HeightWeightListsStorage;
import com.elmelin.anastasiadate.data.profile.UpdateProfile;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.dispatch.ClientProfileUpdater;
import com.elmelin.anastasiadate.dispatch.SaveClientProfilePhoto;
import com.elmelin.anastasiadate.dispatch.SavePhotoWithIndicator;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.server.RunInBackGround;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.LoggedInErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.functional.features.FeaturedAction;
import com.elmelin.anastasiadate.functional.features.webapi.UserProfileAvailabilityValidator;
import com.elmelin.anastasiadate.properties.BirthDateCriterionDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.properties.EditableCriterionDescription;
import com.elmelin.anastasiadate.properties.SingleChoiceCriterionDescription;
import com.elmelin.anastasiadate.utils.MediaUtils;
import com.elmelin.anastasiadate.utils.PermissionManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.views.RootViewControllerInterface;
import com.elmelin.anastasiadate.views.client.profile.items.EditableParameterItemFactory;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItem;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItemFactory;
import com.elmelin.anastasiadate.views.client.profile.items.PickerParameterItemFactory;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.elmelin.anastasiadate.widget.criterions.DateCriterionItemClickHandler;
import com.elmelin.anastasiadate.widget.criterions.EditableCriterionItemClickHandler;
import com.elmelin.anastasiadate.widget.criterions.FocusCleaner;
import com.elmelin.anastasiadate.widget.criterions.ItemClickHandler;
import com.elmelin.anastasiadate.widget.criterions.SingleChoiceItemClickHandler;
import com.elmelin.anastasiadate.widget.picker.BasicCaptureController;
import com.elmelin.anastasiadate.widget.properties.Item;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;
import com.elmelin.shared.android.data.images.ExternalImage;
import com.elmelin.shared.android.utils.images.ImageFromFileRotator;
import com.elmelin.shared.android.utils.images.ImageFromUriRotator;
import com.elmelin.shared.android.utils.images.ImageSaving;
import com.elmelin.shared.android.utils.images.ImageUtils;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.views.traits.BackHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The view calls back into this controller for clicks, for the camera target file and for the list
 * returned by parameters(); the slider index from the view decides which photo slot is written or
 * removed.
 */
public class ClientProfileViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, ClientProfileView>
        implements ClientProfileViewControllerInterface {
    private RootViewControllerInterface _parentController;
    /**
     * Image waiting to be uploaded; it is set only by onActivityResult, and resetNeedUpload
     * deletes its backing file and sets it to null.
     */
    private ExternalImage _imageToShow;
    /**
     * Camera output file. fileToSave must run before a capture result arrives, because
     * onActivityResult reads this field for CAPTURE_IMAGE_REQUEST.
     */
    private File _cameraPhotoStorage;
    /**
     * Set when the plain image chooser was asked for while media permission was missing; consumed
     * once by onRequestPermissionsResult.
     */
    private boolean _havePendingImagePicker = false;
    private boolean _havePendingRemovableImagePicker = false;

    /**
     * Raw list of ProfileParameter entries; it stays null until the first successful load runs
     * update(), so parameters() returns null before then.
     */
    private List _parameters = null;


    /**
     * Transient and looked up again in every onActivate, so the controller never depends on a
     * saved instance of this service.
     */
    private transient AuthManager _authManager;

    public ClientProfileViewController(RootViewControllerInterface rvci) {
        _parentController = rvci;
    }

    @Override
    public void onActivate() {
        // Resolved before super.onActivate and before the title line below, both of which may rely
        // on it.
        _authManager = SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class);
        super.onActivate();
        view().setClientTitle(_authManager.currentUser().name());



        // Exactly one branch runs: replay an interrupted retryable load, close the screen if the
        // user cancelled a reload, or else start a fresh profile load.
        if (hasOperationToRetry()) {
            performRetryOperation();
        } else if (isReloadCancelled()) {
            activity().finish();
        }
        else {
            performRetryable(new RetryableOperation() {
                @Override
                public Operation perform() {
                    // The spinner wraps the UpdateProfile operation; its Runnable finishes the
                    // activity, so leaving the spinner leaves the screen.
                    return BlockingSpinnerWaitDialog.withOperation(activity(),
                            new UpdateProfile(ClientProfileViewController.this,
                                    new Receiver<OperationResult>() {
                                        @Override
                                        public void receive(OperationResult object) {
                                            // Any result other than Success leaves the parameter
                                            // list and the view as they were.
                                            if (object == OperationResult.Success) {
                                                update();
                                                view().update();
                                                // The title is first set from the auth user's name
                                                // in onActivate, then replaced here with the first
                                                // name from the freshly loaded profile.
                                                view().setClientTitle(ClientProfileManager.instance().firstName());
                                                // Before Android 13 a picked photo is uploaded only
                                                // after the profile reload succeeds; from Android 13
                                                // onward onActivityResult uploads it at once, so
                                                // each API level takes exactly one of the two paths.
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && _imageToShow != null) {
                                                    savePhoto(currentIndex());
                                                }
                                            }
                                        }
                                    }), new Runnable() {
                                @Override
                                public void run() {
                                    activity().finish();
                                }
                            });
                }
            });
        }
    }

    /**
     * Uploads _imageToShow into the given slider slot in the background; the index is read by the
     * caller when the upload starts, not when it ends.
     */
    private void savePhoto(int index) {
        new RunInBackGround(new Factory<Operation>() {
            @Override
            public Operation create() {
                return new SaveClientProfilePhoto(ClientProfileViewController.this,
                        index,
                        _imageToShow,
                        view(),
                        new SavePhotoWithIndicator.PhotoSavedListener() {
                            @Override
                            public void photoSaved() {
                                // After a successful upload the temporary file is deleted and the
                                // pending image is cleared, so a later onActivate will not upload
                                // it again.
                                resetNeedUpload();
                                // The upload can finish after the screen has gone; the slider is
                                // refreshed only while the controller is still active.
                                if (isActive()) {
                                    view().updateSliderContent();
                                }
                            }
                            @Override
                            public void errorOccurred() {

                            }
                        });
            }
        });
    }
    @Override
    public BackHandler.BackResult handleBack() {
        // Back always closes the whole activity and reports the event as fully handled, so nothing
        // further handles it.
        activity().finish();
        return BackHandler.BackResult.FullyHandled;
    }

    @Override
    public void onDummyClicked() {
        // If permission is already granted the chooser opens at once; otherwise only the flag is
        // set, and the chooser opens later from onRequestPermissionsResult.
        if (PermissionManager.checkReadMediaPermission(activity())) {
            view().showImageChooser(new BasicCaptureController(activity()), this);
        } else {
            _havePendingImagePicker = true;
        }
    }

    @Override
    public void onPhotoClicked() {
        if (PermissionManager.checkReadMediaPermission(activity())) {
            // Same flow as onDummyClicked, but it opens the chooser that also offers removing the
            // current photo.
            view().showRemovableImageChooser(new BasicCaptureController(activity()), this);
        } else {
            _havePendingRemovableImagePicker = true;
        }
    }

    @Override
    public void onRemovePhoto() {
        // The local profile is changed and the slider redrawn first, so the view updates before
        // the server save runs.
        ClientProfileManager.instance().removePhoto(currentIndex());
        view().updateSliderContent();

        new RunInBackGround(new Factory<Operation>() {
            @Override
            public Operation create() {
                // RunInBackGround needs one operation from this factory, so the composite is
                // returned and whichever branch FeaturedAction runs sets its slave.
                final CompositeOperation operation = new CompositeOperation();

                // The validator decides the branch. The default branch passes this controller to
                // ClientProfileUpdater; the featured branch passes a receiver that sends the
                // response code and error list to handleError.
                new FeaturedAction(new UserProfileAvailabilityValidator())
                        .withDefaultAction(new Runnable() {
                            @Override
                            public void run() {
                                operation.setSlave(
                                        new ClientProfileUpdater(ClientProfileViewController.this).saveProfileInfo());
                            }
                        })
                        .withFeaturedAction(new Runnable() {
                            @Override
                            public void run() {
                                operation.setSlave(
                                        new ClientProfileUpdater(new ApiReceiver<EmptyResponse>() {
                                            @Override
                                            public void receive(int code, EmptyResponse object, ErrorList errors) {
                                                handleError(code, errors);
                                            }
                                        }).saveProfileInfo());
                            }
                        })
                        .perform();

                return operation;
            }
        });
    }

    @Override
    public File fileToSave() {
        // Creates a fresh target path on every call and keeps it in _cameraPhotoStorage for the
        // capture result; the read-media grant is passed along to the path preparation.
        ImageSaving imageSaving = new ImageSaving(activity().getString(R.string.app_name));
        boolean permission = PermissionManager.isReadMediaPermissionsGranted(activity());
        _cameraPhotoStorage = imageSaving.prepareImagePath(activity(), permission);
        return _cameraPhotoStorage;
    }

    @Override
    public void updateFirstName(String name) {
        // The account save runs only when ClientProfileManager reports that the stored first name
        // actually changed, so unchanged input causes no request.
        if (ClientProfileManager.instance().update("first-name", name))
            new RunInBackGround(new Factory<Operation>() {
                @Override
                public Operation create() {
                    return (new ClientProfileUpdater(ClientProfileViewController.this)).saveProfileAccount();
                }
            });
    }

    @Override
    public List parameters() {
        return _parameters;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then only RESULT_OK results for the two capture
        // request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BasicCaptureController.PICK_IMAGE_REQUEST) {
                Uri uri = data.getData();
                if (uri != null) {
                    ImageFromUriRotator image = new ImageFromUriRotator(DateApplication.getContext(), uri);
                    // Any earlier pending image and its file are discarded before the new one
                    // replaces it, so no temporary file is left behind.
                    resetNeedUpload();
                    _imageToShow = ImageUtils.getCorrectOrientedImage(image);
                }
            } else if (requestCode == BasicCaptureController.CAPTURE_IMAGE_REQUEST) {
                // The camera file is added to the gallery before it is read for orientation, and
                // the image is rebuilt with the correct orientation.
                MediaUtils.addToGallery(activity(), _cameraPhotoStorage);
                resetNeedUpload();
                ImageFromFileRotator rotator = new ImageFromFileRotator(DateApplication.getContext(), _cameraPhotoStorage);
                _imageToShow = ImageUtils.getCorrectOrientedImage(rotator);
            }
        }
        // This size check runs on every result, even a cancelled one, whenever an image is
        // pending; an oversized image shows a toast and is discarded along with its file.
        if (_imageToShow != null && !ImageUtils.isPhotoSizeAllowable(DateApplication.getContext(), _imageToShow)) {
            Toast.makeText(activity(), activity().getString(R.string.uploading_large_photo_error),
                    Toast.LENGTH_LONG).show();
            resetNeedUpload();
        }
        // From Android 13 the upload starts right here into the currently selected slot; on older
        // versions the onActivate success path does it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && _imageToShow != null) {
            savePhoto(currentIndex());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (_havePendingImagePicker) {
            view().showImageChooser(new BasicCaptureController(activity()), this);
            _havePendingImagePicker = false;
        }
        if (_havePendingRemovableImagePicker) {
            view().showRemovableImageChooser(new BasicCaptureController(activity()), this);
            _havePendingRemovableImagePicker = false;
        }
    }

    @Override
    public int currentIndex() {
        // Slot index for photo upload and removal, read from the view's slider at the time of the
        // call.
        return view().selectedSliderIndex();
    }


    @Override
    public void resetNeedUpload() {
        // Safe to call repeatedly: with nothing pending it does nothing, and a pending image whose
        // file() is null is still cleared.
        if (_imageToShow != null) {
            File file = _imageToShow.file();
            if (file != null) file.delete();
            _imageToShow = null;
        }
    }
    @Override
    public String userName() {
        return _authManager.currentUser().name();
    }

    @Override
    protected ClientProfileView spawnView() {
        return new ClientProfileView(this);
    }

    @Override
    protected BasicErrorHandler createDefaultErrorHandler() {
        return new LoggedInErrorHandler(activity());
    }

    // A birth date lying exactly 42 years before the registration date is treated as not set
    private boolean equalsDates(){
        // The registration date is read even when the feature branch does not use it.
        Calendar birthDate = ClientProfileManager.instance().birthDate();
        Calendar regDate = ClientProfileManager.instance().registerDate();
        boolean isFeatureAvailable = (new UserProfileAvailabilityValidator()).isFeatureAvailable();
        // When the profile availability feature is on, only a missing birth date counts as unset,
        // and the existing rule is skipped.
        if (isFeatureAvailable)
            return birthDate == null;
        // Otherwise day and month must match and the registration year must be the birth year plus
        // 42. For example, birth 15 March 1978 with registration 15 March 2020 gives true, so
        // update() shows the birth date as empty. If either date is null the result is false.
        return (birthDate != null && regDate != null) && (regDate.get(Calendar.DAY_OF_MONTH) == birthDate.get(Calendar.DAY_OF_MONTH) &&
                    regDate.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH) &&
                    regDate.get(Calendar.YEAR) == birthDate.get(Calendar.YEAR) + 42);
    }

    private void update() {
        // The list is rebuilt from scratch on every successful load. Items appear in the order of
        // the addParameter calls below, and each key given is the ClientProfileManager field that
        // the item reads and writes.
        _parameters = new ArrayList();
        // A birth date that counts as unset is passed to the picker as null rather than as the
        // stored placeholder date.
        Calendar birthDate = equalsDates() ? null : ClientProfileManager.instance().birthDate();
        addParameter(new PickerParameterItemFactory(),
                new SimpleParametersItemDescription(activity().getString(R.string.client_profile_birthday),
                        ResourcesUtils.getSpecializedResourceID(activity(),
                                R.drawable.icon_birthday), ""),
                new BirthDateCriterionDescription(activity().getString(
                        R.string.client_profile_birthday_picker_title),
                        birthDate), new DateCriterionItemClickHandler(),
                "birth-date");

        // Height and weight are single-choice pickers over the stored men's lists, with a "not
        // set" label shown when no value exists.
        addParameter(new PickerParameterItemFactory(),
                new SimpleParametersItemDescription(activity().getString(R.string.client_profile_height),
                        ResourcesUtils.getSpecializedResourceID(activity(),
                                R.drawable.icon_height), activity().getString(R.string.client_profile_not_set)),
                new SingleChoiceCriterionDescription(activity().getString(R.string.client_profile_title_prefix) + " " + activity().getString(R.string.client_profile_height),
                        activity().getString(R.string.client_profile_not_set),
                        HeightWeightListsStorage.instance().manHeightList(),
                        ClientProfileManager.instance().height()), new SingleChoiceItemClickHandler(),
                "height");

        addParameter(new PickerParameterItemFactory(),
                new SimpleParametersItemDescription(activity().getString(R.string.client_profile_weight),
                        ResourcesUtils.getSpecializedResourceID(activity(),
                                R.drawable.icon_weight), activity().getString(R.string.client_profile_not_set)),
                new SingleChoiceCriterionDescription(activity().getString(R.string.client_profile_title_prefix) + " " + activity().getString(R.string.client_profile_weight),
                        activity().getString(R.string.client_profile_not_set),
                        HeightWeightListsStorage.instance().manWeightList(),
                        ClientProfileManager.instance().weight()), new SingleChoiceItemClickHandler(),
                "weight");

        // The hometown item shows hometown() but writes under the "city" key, and that key is
        // saved through saveProfileAccount, not saveProfileInfo.
        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(activity().getString(R.string.client_profile_hometown),
                        ResourcesUtils.getSpecializedResourceID(activity(),
                                R.drawable.icon_hometown), new ItemErrorValidator(activity().getString(R.string.client_profile_city_error), new ItemErrorValidator.ErrorCondition() {
                    @Override
                    public boolean isError(String value) {
                        String city = ClientProfileManager.instance().city();
                        // Clearing the field counts as an error only when a city is already
                        // stored; an empty field for a profile with no city is accepted.
                        return TextUtils.isEmpty(value) && !TextUtils.isEmpty(city);
                    }
                })),
                new EditableCriterionDescription(activity().getString(R.string.client_profile_hometown),
                        ClientProfileManager.instance().hometown()), new EditableCriterionItemClickHandler(),
                "city");

        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(activity().getString(R.string.client_profile_profession),
                        ResourcesUtils.getSpecializedResourceID(activity(),
                                R.drawable.icon_profession)),
                new EditableCriterionDescription(activity().getString(R.string.client_profile_profession),
                        ClientProfileManager.instance().profession()), new EditableCriterionItemClickHandler(),
                "occupation");

        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(activity().getString(R.string.client_profile_interests),
                        ResourcesUtils.getSpecializedResourceID(activity(),
                                R.drawable.icon_interests)),
                new EditableCriterionDescription(activity().getString(R.string.client_profile_interests),
                        ClientProfileManager.instance().interests()), new EditableCriterionItemClickHandler(),
                "interests");

        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(activity().getString(R.string.client_profile_about_myself),
                        ResourcesUtils.getSpecializedResourceID(activity(),
                                R.drawable.icon_about_myself)),
                new EditableCriterionDescription(activity().getString(R.string.client_profile_about_myself),
                        ClientProfileManager.instance().aboutMyself()), new EditableCriterionItemClickHandler(),
                "character");

        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(activity().getString(R.string.client_profile_about_her),
                        ResourcesUtils.getSpecializedResourceID(activity(),
                                R.drawable.icon_about_her)),
                new EditableCriterionDescription(activity().getString(R.string.client_profile_about_her),
                        ClientProfileManager.instance().aboutHer()), new EditableCriterionItemClickHandler(),
                "lady-looking-for.description");

        // The view is refreshed here, and onActivate's success path calls view().update() again
        // right after this method returns.
        view().update();
    }


    @Override
    public void onDeactivate() {
        // The upload progress is hidden before the base class deactivates, so it is not still
        // showing when the screen comes back.
        view().hideUploadingProgress();
        // setEnabled is called on the class, so this turns item click handling back on in shared
        // state, whatever state an open picker left it in.
        ItemClickHandler.setEnabled(true);
        super.onDeactivate();
    }

    /**
     * Wraps one profile field as a ProfileParameter and appends it to _parameters. It relies on
     * update() having created the list, and update() is its only caller.
     */
    private void addParameter(ParameterItemFactory parameterItemFactory,
                              ParametersItemDescription parametersItemDescription,
                              final CriterionDescription description,
                              final ItemClickHandler clickHandler, final String key) {
        OnItemClickListener itemClickListener = new OnItemClickListener<ParametersItemDescription>() {
            @Override
            public void onItemClick(Item item) {
                // Focus is cleared and the tapped item is scrolled into view before the handler
                // opens its picker or editor. The FocusCleaner lets the handler clear focus again
                // when it finishes.
                view().clearFocus();
                view().scrollToItem(item.getView());
                clickHandler.handle(activity(), item, description, new FocusCleaner() {
                    @Override
                    public void clearFocus() {
                        view().clearFocus();
                    }
                });
            }
        };

        ParameterItem.DataChangeListener dataChangeListener = new ParameterItem.DataChangeListener() {
            @Override
            public void onDataChanged() {
                // The description turns its current value into key/value pairs. Only the value of
                // the first pair is stored, and an empty list stores null, which clears the field.
                List<SerializablePair<String, String>> list = description.requestParameters(key);
                boolean isUpdated;
                if (list.size() > 0) {
                    isUpdated = ClientProfileManager.instance().update(key, list.get(0).second());
                } else {
                    isUpdated = ClientProfileManager.instance().update(key, null);
                }
                Factory saveFactory;
                // "city" belongs to the account data and every other key to the profile info, so
                // the two are saved through different ClientProfileUpdater calls.
                if ("city".equals(key)) {
                    saveFactory = new Factory<Operation>() {
                        @Override
                        public Operation create() {
                            return new ClientProfileUpdater(ClientProfileViewController.this).saveProfileAccount();
                        }
                    };
                } else {
                    saveFactory = new Factory<Operation>() {
                        @Override
                        public Operation create() {
                            return new ClientProfileUpdater(ClientProfileViewController.this).saveProfileInfo();
                        }
                    };
                }
                // The background save is created only when ClientProfileManager reports a real
                // change, so re-selecting the same value sends nothing.
                if (isUpdated)
                    new RunInBackGround(saveFactory);
            }
        };

        // The entry keeps the description, factory, click listener, key and change listener
        // together, so the view can build the row and send its edits back to this controller.
        _parameters.add(new ProfileParameter(
                description, parameterItemFactory, parametersItemDescription,
                itemClickListener, key, dataChangeListener));
    }
}
