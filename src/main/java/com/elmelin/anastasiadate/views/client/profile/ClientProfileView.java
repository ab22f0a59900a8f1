/*
 * Builds the client's own profile screen: an editable first-name field, a swipeable photo slider
 * and a list of profile parameter rows. The controller supplies the activity, the parameters and
 * the handlers for clicks, uploads and name changes. The view rebuilds its parts from
 * ClientProfileManager and the controller in update() and updateSliderContent(). It also shows an
 * upload progress dialog driven through the ProgressIndicator callbacks, and can save and restore
 * the slider position through a closure.
 */
package com.elmelin.anastasiadate.views.client.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.ProfileParameter;
import com.elmelin.anastasiadate.data.profile.ClientProfileManager;
import com.elmelin.anastasiadate.dispatch.SavePhotoWithIndicator;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.utils.KeyboardUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ClientPhotoUrlConstructor;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItem;
import com.elmelin.anastasiadate.widget.GridControl;
import com.elmelin.anastasiadate.widget.PhotoHolder;
import com.elmelin.anastasiadate.widget.UploadingProgressDialog;
import com.elmelin.anastasiadate.widget.picker.CameraImageHolder;
import com.elmelin.anastasiadate.widget.picker.CaptureController;
import com.elmelin.anastasiadate.widget.picker.PhotoSourcePicker;
import com.elmelin.anastasiadate.widget.properties.Item;
import com.elmelin.anastasiadate.widget.slider.OnItemClickListener;
import com.elmelin.anastasiadate.widget.slider.SliderWithIndicatorView;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.utils.ScreenUtils;
import com.welrotec.mdtlib.views.BasicView;
import com.welrotec.mdtlib.views.RestoreStateClosure;
import com.welrotec.mdtlib.views.interfaces.StatefulView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientProfileView extends BasicView<ClientProfileViewControllerInterface> implements SavePhotoWithIndicator.ProgressIndicator, StatefulView<RestoreStateClosure<ClientProfileView>> {

    /**
     * Field initializers run after the BasicView constructor, so view() already holds the inflated
     * layout here; this field must stay above _viewSlider because the slider's click listener
     * reads it.
     */
    private final EditText _clientNameEdit = configuredClientNameEdit();
    /**
     * Index in this list matches the slider position, which lets the click listener map a tapped
     * position back to its holder.
     */
    private final List<PhotoHolder> _photoHolders = new ArrayList<PhotoHolder>();
    /**
     * Stays null until the first showUploadingProgress call; the hide and update callbacks check
     * for that.
     */
    private UploadingProgressDialog _progressDialog;
    private final SliderWithIndicatorView _viewSlider = initializedPhotoSlider();

    /**
     * Reads the index now and captures it in the closure, so a later recall puts the slider of any
     * target view back to the position selected at dump time.
     */
    private static RestoreStateClosure<ClientProfileView> dumpState(final ClientProfileView view) {
        final int selectedSliderIndex = view.selectedSliderIndex();
        return new RestoreStateClosure<ClientProfileView>() {
            @Override
            public void recall(ClientProfileView target) {
                target._viewSlider.setSelection(selectedSliderIndex);
            }
        };
    }

    public void setClientTitle(String userName) {
        _clientNameEdit.setText(userName);
    }

    public void showImageChooser(CaptureController controller, CameraImageHolder imageHolder) {
        // The picker is built on the controller's activity, not on this view's context.
        Activity activity = controller().activity();
        new PhotoSourcePicker(activity, controller, imageHolder).show();
    }

    public void showRemovableImageChooser(CaptureController controller, CameraImageHolder imageHolder) {
        Activity activity = controller().activity();
        // Same picker as showImageChooser, plus a remove option that forwards to the controller.
        new PhotoSourcePicker(activity, controller, imageHolder, new PhotoSourcePicker.OnRemovePhotoListener() {
            @Override
            public void onRemovePhoto() {
                controller().onRemovePhoto();
            }
        }).show();
    }

    public void update() {
        // A new GridControl with one column is built over R.id.parameters on each call, and one
        // row is added for each parameter.
        GridControl criteriaList = new GridControl(controller().activity(), view(), 1, R.id.parameters);
        criteriaList.setVerticalDividerDrawable(R.drawable.search_criteria_divider);

        // Tracks the newest row marked Bottom, so it can be turned into Middle when another row
        // follows; with three parameters the rows end as Top, Middle, Bottom, and a single
        // parameter stays Top.
        Item lastItem = null;
        for (ProfileParameter param : controller().parameters()) {
            ParameterItem criteriaItem = param.createView(controller().activity());
            if (criteriaList.count() == 0) {
                criteriaItem.setType(Item.Type.Top);
            } else {
                if (lastItem != null) {
                    lastItem.setType(Item.Type.Middle);
                }
                criteriaItem.setType(Item.Type.Bottom);
                lastItem = criteriaItem;
            }
            criteriaList.addItem(criteriaItem.getView());
        }
        // The photo slider is refreshed as part of every full update.
        updateSliderContent();
    }

    @Override
    public void showUploadingProgress(final UploadingProgressDialog.OnCancelListener onCancelListener) {
        // A fresh dialog replaces any earlier one each time an upload starts.
        _progressDialog = new UploadingProgressDialog(controller().activity());
        // The wrapper clears the controller's pending-upload state before passing the cancel on to
        // the caller's listener.
        _progressDialog.setOnCancelListener(new UploadingProgressDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                controller().resetNeedUpload();
                onCancelListener.onCancel();
            }
        });
        // With a maximum of 100, the percent given to updateUploadingProgress maps straight onto
        // the bar.
        _progressDialog.setMax(100);
        _progressDialog.setProgress(0);
        _progressDialog.show();
    }

    @Override
    public void hideUploadingProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    @Override
    public void updateUploadingProgress(int percent) {
        if (_progressDialog != null) {
            _progressDialog.setProgress(percent);
        }
    }

    public int selectedSliderIndex() {
        return _viewSlider.selectedIndex();
    }

    public void scrollToItem(View view) {
        // Expects the layout to contain a view with id scroll that is an ancestor of the given
        // view.
        View scrollView = view().findViewById(R.id.scroll);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int[] scrollLocation = new int[2];
        scrollView.getLocationOnScreen(scrollLocation);
        // The item's on-screen y, taken relative to the scroll view and added to its current
        // scroll, gives the item's offset inside the scroll content.
        scrollView.scrollTo(scrollView.getLeft(), scrollView.getScrollY() + location[1] - scrollLocation[1]);
    }

    protected ClientProfileView(ClientProfileViewControllerInterface controller) {
        // The layout id may be swapped for a specialized variant by ResourcesUtils before
        // inflation.
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_client_profile));
        configureParametersHolder();
        configureTopFrame();
        // Starts with one empty placeholder; its key is 0, so it gets no invitation text until
        // updateSliderContent rebuilds the list.
        _photoHolders.add(createPhotoSliderItem(null, _photoHolders.size()));
        _viewSlider.setViews(_photoHolders);
    }

    private void configureParametersHolder() {
        final View parametersHolder = view().findViewById(R.id.parameters_holder);
        parametersHolder.setFocusable(true);
        parametersHolder.setFocusableInTouchMode(true);
        // Touching the container pulls focus away from the name field, which runs its lost-focus
        // save; returning false leaves the touch to normal handling.
        parametersHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parametersHolder.requestFocus();
                return false;
            }
        });
    }

    private void configureTopFrame() {
        final View topFrame = view().findViewById(R.id.top_frame);
        topFrame.setFocusable(true);
        topFrame.setFocusableInTouchMode(true);
        // Same focus-stealing touch handling as the parameters holder, applied to the top frame.
        topFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                topFrame.requestFocus();
                return false;
            }
        });
    }

    private SliderWithIndicatorView initializedPhotoSlider() {
        final SliderWithIndicatorView viewSlider = view().findViewById(R.id.view_slider);
        viewSlider.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // While the name is being edited, a tap on a photo only ends the edit and is not
                // passed on as a photo click.
                if (_clientNameEdit.isFocused()) {
                    _clientNameEdit.clearFocus();
                    return;
                }

                PhotoHolder photoHolder = null;
                // Positions outside the holder list are ignored.
                if ((position >= 0) && (position < _photoHolders.size())) {
                    photoHolder = _photoHolders.get(position);
                }

                if (photoHolder != null) {
                    if (photoHolder.isDummyState()) {
                        controller().onDummyClicked();
                    } else {
                        controller().onPhotoClicked();
                    }
                }
            }
        });
        return viewSlider;
    }

    public void updateSliderContent() {
        _photoHolders.clear();

        // Empty entries are skipped, so they take no slider slot.
        for (final String photo : ClientProfileManager.instance().photos()) {
            if (TextUtils.isEmpty(photo)) {
                continue;
            }
            // Default for entries containing a dot: the client host joined with the entry, e.g. an
            // entry "a.jpg" loads from the host followed by "a.jpg".
            Description description = new ImageFromUrl(ApiServer.instance().currentSettings().clientHost() + photo);
            if (!photo.contains(".")) {
                long userID = AuthManager.instance().currentUser().id();
                // Entries without a dot go through ClientPhotoUrlConstructor with the Gallery
                // option; if the entry also contains a slash, postfix() is overridden to return
                // the whole entry.
                description = !photo.contains("/") ? new ClientPhotoUrlConstructor(userID, photo).descriptionWithOption(Arrays.asList(ImageTransformationOption.Gallery)) : new ClientPhotoUrlConstructor(userID, photo) {
                    @Override
                    protected String postfix() {
                        return photo;
                    }
                }.descriptionWithOption(Arrays.asList(ImageTransformationOption.Gallery));
            }
            // The key passed is the holder's index, so only a holder at index 0 goes without the
            // invitation text.
            _photoHolders.add(createPhotoSliderItem(description, _photoHolders.size()));
        }

        // an empty slot for uploading a new photo is added while there is room
        if (_photoHolders.size() < 4) {
            // Indicators are shown only when real photos exist: 0 photos gives a single empty slot
            // without indicators, 2 photos give 3 slots with indicators, and 4 or more give no
            // empty slot.
            _viewSlider.setNeedShowIndicators(_photoHolders.size() != 0);
            _photoHolders.add(createPhotoSliderItem(null, _photoHolders.size()));
        } else
            _viewSlider.setNeedShowIndicators(true);

        _viewSlider.setViews(_photoHolders);

        // The selection is applied after the next layout pass, once the slider has been laid out
        // with its new views, and the listener then removes itself so it runs only once.
        _viewSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                _viewSlider.setSelection(controller().currentIndex());
                try {
                    _viewSlider.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (NoSuchMethodError e) {
                    // Falls back to the newer removal method where the older one is missing at
                    // runtime.
                    _viewSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private EditText configuredClientNameEdit() {
        final EditText clientNameEdit = view().findViewById(R.id.client_name);
        clientNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onClientNameEditLostFocus();
                } else {
                    // The pen icon is hidden while editing and the cursor is put after the last
                    // character.
                    view().findViewById(R.id.icon_pen).setVisibility(View.GONE);
                    clientNameEdit.setSelection(clientNameEdit.length());
                }
            }
        });
        clientNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves the field empty shows a prompt to enter a name; the stored
                // name is only restored when focus is lost.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(controller().activity(), R.string.client_profile_enter_name, Toast.LENGTH_SHORT).show();
                    _clientNameEdit.setCursorVisible(true);
                }
            }
        });
        return clientNameEdit;
    }

    private PhotoHolder createPhotoSliderItem(Description photo, long key) {
        Context context = controller().activity();
        PhotoHolder photoHolder = new PhotoHolder(controller().activity());
        // Width is the display width minus the padding on both sides; height comes from a
        // dimension resource.
        photoHolder.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.displayWidth(context) - (int) context.getResources().getDimension(R.dimen.client_profile_photos_padding) * 2, (int) context.getResources().getDimension(R.dimen.client_photo_holder_height)));
        photoHolder.setReviewColor(controller().activity().getResources().getColor(android.R.color.white));
        photoHolder.setIcon(R.drawable.icon_camera_light);
        photoHolder.setPhotoBackgroundColor(Color.TRANSPARENT);
        photoHolder.setDummyBackground(R.drawable.client_profile_dummy_background);

        // A holder with a photo returns here, so invitation text is set only on empty
        // placeholders.
        if (photo != null) {
            photoHolder.setPhoto(photo);
            return photoHolder;
        }

        // The placeholder at key 0 shows no invitation text, so an empty slider shows only the
        // dummy background and icon.
        if (key != 0)
            photoHolder.setDummyText(context.getString(R.string.client_upload_photo_invitation));
        return photoHolder;
    }

    private void onClientNameEditLostFocus() {
        view().findViewById(R.id.icon_pen).setVisibility(View.VISIBLE);
        KeyboardUtils.hideKeyboard(_clientNameEdit);
        // Runs each time the field loses focus, including through clearFocus() and the touch
        // handlers on the containers.
        final String clientName = _clientNameEdit.getText().toString();
        // An empty name is not saved: the field is reset to the first name held by
        // ClientProfileManager.
        if (TextUtils.isEmpty(clientName)) {
            _clientNameEdit.setText(ClientProfileManager.instance().firstName());
            return;
        }
        // The controller is called only when the text differs from its current user name, so
        // leaving the field unchanged sends nothing.
        if (!controller().userName().equals(clientName)) {
            controller().updateFirstName(clientName);
        }
    }

    public void clearFocus() {
        // Moving focus to the parameters holder makes the name field lose focus, which runs its
        // save path.
        view().findViewById(R.id.parameters_holder).requestFocus();
    }

    @Override
    public void recallState(RestoreStateClosure<ClientProfileView> closure) {
        // The closure restores only the slider selection onto this view.
        closure.recall(this);
    }

    @Override
    public RestoreStateClosure<ClientProfileView> dumpState() {
        return dumpState(this);
    }

}
