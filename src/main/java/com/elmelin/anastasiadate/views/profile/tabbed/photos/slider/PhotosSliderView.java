/*
 * Shows a full-screen, swipeable pager of profile photos with a counter, a toggleable action bar
 * and a system message area. Each page depends on the photo's type: private photos get an overlay
 * with conversation buttons, and paid photos get an unlock button or, while a payment is in
 * process, a spinner. Any other photo gets a zoomable, lazily loaded image. Page-scroll and
 * primary-item callbacks keep a set of on-screen positions and fire one shared subscription, whose
 * per-page listeners re-request their image with the new visibility flag. The controller supplies
 * the activity, the photo list and the action handlers. A dumped state holds the current index and
 * action bar visibility, to be re-applied later.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.WidgetUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.widget.CorrespondenceSystemMessage;
import com.elmelin.anastasiadate.widget.buttons.ServiceInfo;
import com.elmelin.anastasiadate.widget.buttons.StartConversationListener;
import com.elmelin.anastasiadate.widget.buttons.StartConversationsPanel;
import com.elmelin.anastasiadate.widget.photo.PhotoSlider;
import com.elmelin.anastasiadate.widget.photo.ZoomableLazyLoadImageView;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.subscription.RunnableSubscription;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.utils.ScreenUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;
import com.welrotec.mdtlib.views.RestoreStateClosure;
import com.welrotec.mdtlib.views.interfaces.StatefulView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Displays slider with profile photos. Each photo is shown in fullscreen.
 */
public class PhotosSliderView extends BasicView<PhotosSliderViewControllerInterface> implements
        StatefulView<RestoreStateClosure<PhotosSliderView>> {
    private PhotoSlider _photoSlider;
    private TextView _photoCounter;
    /**
     * Starts false, so the action bar begins hidden; taps on any page toggle it and
     * displayActionBar applies it.
     */
    private boolean _actionBarIsVisible;
    private SliderAdapter _photoSliderAdapter;
    /**
     * Last position passed to setPrimaryItem. It starts at 0, so the first focus on page 0 does
     * not fire the subscription.
     */
    private int _lastFocused;
    private CorrespondenceSystemMessage _systemMessageView;

    /**
     * Positions currently on screen: one when settled, two mid-swipe. Pages test membership with
     * their photo's index in the controller's list.
     */
    private Set _visiblePositions = new HashSet(Arrays.asList(0));
    /**
     * Run whenever the visible set changes; each image page subscribes one listener that reloads
     * its photo.
     */
    private RunnableSubscription _onPhotoFocusChangedSubscription = new RunnableSubscription();
    /**
     * Maps each photo to the listener its page subscribed, so that exact listener can be
     * unsubscribed when the page is destroyed or rebuilt.
     */
    private Map _focusChangedListeners = new HashMap();


    /**
     * initialize runs inside the constructor, so the controller must already answer activity()
     * when this view is created.
     */
    protected PhotosSliderView(PhotosSliderViewControllerInterface controller) {
        super(controller, R.layout.view_photos_slider);

        initialize();
    }

    private void initialize() {
        _photoCounter = view().findViewById(R.id.slider_photo_counter);
        _photoSlider = view().findViewById(R.id.photo_slider);

        _photoSlider.setPageMargin((int) controller().activity().getResources()
                .getDimension(R.dimen.photos_slider_horizontal_padding));

        // Only scroll and selection are handled; scroll-state changes are ignored.
        _photoSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example with 5 photos: position 2 at offset 0.4 gives {2, 3}, but position 4
                // stays {4} because there is no next page; offset 0 gives just the position.
                Set newSet = new HashSet();
                newSet.add(position);

                if (positionOffset > 0.0f && position != controller().photosInfo().size() - 1) {
                    newSet.add(position + 1);
                }

                // Fires only when the set actually changes, not on every scrolled pixel; going
                // from {2} to {2, 3} differs in size, so listeners reload.
                if (newSet.size() != _visiblePositions.size() || !newSet.containsAll(_visiblePositions)) {
                    _visiblePositions = newSet;

                    _onPhotoFocusChangedSubscription.run();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The controller learns the new current photo first; refreshCounter then reads the
                // pager's current item.
                controller().updateCurrent(position);
                refreshCounter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A tap on the bar itself forces it visible rather than toggling it, so it cannot hide
        // itself.
        new ViewClickHandler(controller(), view(), R.id.action_bar) {
            @Override
            public void handleClick() {
                _actionBarIsVisible = true;
                displayActionBar();
            }
        };

        new ViewClickHandler(controller(), view(), R.id.slider_close_button) {
            @Override
            public void handleClick() {
                controller().onBackAction();
            }
        };

        new ViewClickHandler(controller(), view(), R.id.icon_options) {
            @Override
            public void handleClick() {
                controller().onOptionsClicked();
            }
        };

        _systemMessageView = view().findViewById(R.id.system_message);
    }

    /**
     * Counter is refreshed after updatePhotos has called setCurrentItem, so it shows the new
     * position.
     */
    public void update(int selected) {
        updatePhotos(selected);
        refreshCounter();
    }

    public void toggleActionBar() {
        _actionBarIsVisible = !_actionBarIsVisible;
        displayActionBar();
    }

    public void displayActionBar() {
        if (_actionBarIsVisible) {
            view().findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
        } else {
            view().findViewById(R.id.action_bar).setVisibility(View.GONE);
        }
    }

    /**
     * The placeholders are replaced textually; for item 0 of 5 photos the template gets "1" and
     * "5".
     */
    private void refreshCounter() {
        String format = controller().activity().getString(R.string.photo_slider_photo_counter)
                .replace("__current__", String.valueOf(_photoSlider.getCurrentItem() + 1))
                .replace("__total__", String.valueOf(controller().photosInfo().size()));
        _photoCounter.setText(format);
    }

    private void updatePhotos(int position) {
        // Reuses the adapter while it is still the pager's adapter, only swapping data; otherwise
        // builds a new adapter and attaches it. Both paths reset the visible set to just the
        // target position.
        if (_photoSliderAdapter != null && _photoSlider.getAdapter() == _photoSliderAdapter) {
            _photoSliderAdapter.updateData(controller().photosInfo());
            _visiblePositions.clear();
            _visiblePositions.add(position);
        } else {
            _photoSliderAdapter = new SliderAdapter<FullPhotoInfo>(controller().photosInfo(),
                    new SliderPageFactory<FullPhotoInfo>() {
                        @Override
                        public View create(FullPhotoInfo photoInfo) {
                            FullPhotoInfo.Type photoType = photoInfo.type();
                            // Private is checked before paid, then payment-in-process, which
                            // reuses the paid overlay with a spinner; anything else becomes an
                            // image page.
                            if (photoType.isPrivate()) {
                                return createPrivatePhotoView();
                            } else if (photoType.isPaid()) {
                                return createPaidPhoto(photoInfo);
                            } else if (photoType.isPaymentProcess()) {
                                return createPaidPhoto(photoInfo, true);
                            }

                            return new PhotoCreator(controller(), photoInfo).view();
                        }
                    }
            ) {
                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {

                    // ViewPager calls this repeatedly for the same page; the guard fires the
                    // subscription only when the focused page changes, narrowing the visible set
                    // to that single settled position.
                    if (_lastFocused != position) {
                        _visiblePositions.clear();
                        _visiblePositions.add(position);
                        _onPhotoFocusChangedSubscription.run();
                        _lastFocused = position;
                    }

                    super.setPrimaryItem(container, position, object);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // The photo the page was made for; the controller's list may have changed since.
                    FullPhotoInfo photoInfo = (FullPhotoInfo) item(object);
                    // Without unsubscribing, the shared subscription would keep reloading images
                    // for pages the pager has already discarded.
                    Runnable listener = (Runnable) _focusChangedListeners.remove(photoInfo);
                    if (listener != null) {
                        _onPhotoFocusChangedSubscription.unSubscribe(listener);
                    }

                    super.destroyItem(container, position, object);
                }

            };

            _photoSlider.setAdapter(_photoSliderAdapter);
            _visiblePositions.clear();
            _visiblePositions.add(position);
        }
        // Applied in both branches, after the visible set has been reset.
        _photoSlider.setCurrentItem(position);
    }

    private View createPaidPhoto(FullPhotoInfo photoInfo) {
        return createPaidPhoto(photoInfo, false);
    }

    /**
     * Inflates the same overlay layout as private photos but retitles it; with inProgress only a
     * spinner is added, with no button.
     */
    private View createPaidPhoto(final FullPhotoInfo photoInfo, boolean inProgress) {
        View privatePhotoView = LayoutUtils.inflateLayout(controller().activity(),
                ResourcesUtils.getSpecializedResourceID(controller().activity(),
                        R.layout.frame_private_photo_overlay));
        ((TextView) privatePhotoView.findViewById(R.id.private_photo_title)).setText(R.string.paid_photo_title);

        // Body text comes from the controller, not from a string resource.
        String overview = controller().paidPhotoOverview();
        ((TextView) privatePhotoView.findViewById(R.id.private_photo_text)).setText(overview);

        final StartConversationsPanel buttons = privatePhotoView.findViewById(R.id.buttons);

        if (inProgress) {
            buttons.addView(WidgetUtils.progressBar(controller().activity()),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            final LinearLayout button = (LinearLayout) LayoutUtils.inflateLayout(controller().activity(),
                    R.layout.button_start_conversation);

            ((TextView) button.findViewById(R.id.text)).setText(R.string.private_photo_attached_button);

            // Button spans the display minus large side padding on each side; for a 1080-pixel
            // display and 48-pixel padding that is 984 pixels wide.
            final int padding = (int) (controller().activity().getResources()
                    .getDimension(R.dimen.side_padding_large));
            int buttonWidth = ScreenUtils.displayWidth(controller().activity()) - padding * 2;
            ((TextView) button.findViewById(R.id.text)).setGravity(Gravity.CENTER);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(ResourcesUtils.getSpecializedResourceID(controller().activity(),
                    R.drawable.button_bg_green));

            // The button is hidden and a spinner appended before the controller is told, so the
            // click cannot be repeated; nothing here removes the spinner again.
            new ViewClickHandler(controller(), button) {
                @Override
                public void handleClick() {
                    button.setVisibility(View.GONE);
                    ProgressBar progressBar = WidgetUtils.progressBar(controller().activity());
                    buttons.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    controller().onPaidPhotoClicked(photoInfo);
                }
            };

            buttons.addView(button, new LinearLayout.LayoutParams(
                    buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // A tap anywhere else on the overlay toggles the action bar, as on image pages.
        new ViewClickHandler(controller(), privatePhotoView) {
            @Override
            public void handleClick() {
                toggleActionBar();
            }
        };

        return privatePhotoView;
    }

    /**
     * One shared listener forwards each conversation choice from private-photo overlays to the
     * controller.
     */
    private StartConversationListener _startConversationListener = new StartConversationListener() {
        @Override
        public void onLiveChat() {
            controller().onLiveChat();
        }

        @Override
        public void onFreeChat() {
            controller().onFreeChat();
        }

        @Override
        public void onEmailMe() {
            controller().onEmailMe();
        }

        @Override
        public void onCamShare() {
            controller().onCamShare();
        }

        @Override
        public void onDirectCall() {
            controller().onDirectCall();
        }
    };

    public View createPrivatePhotoView() {
        View privatePhotoView = LayoutUtils.inflateLayout(controller().activity(),
                ResourcesUtils.getSpecializedResourceID(controller().activity(),
                        R.layout.frame_private_photo_overlay));

        StartConversationsPanel buttons = privatePhotoView.findViewById(R.id.buttons);
        // When no service is found the panel is left unconfigured, so the overlay shows no
        // conversation buttons.
        ServiceInfo serviceInfo = ServiceInfo.firstServiceByPriority(controller().profile(),
                controller().shouldIgnoreDirectCall());
        if (serviceInfo != null) {
            buttons.configure(controller(), _startConversationListener, serviceInfo, controller().activity()
                    .getResources().getDimension(R.dimen.text_size_buttons_on_private_frame__amo));
        }

        new ViewClickHandler(controller(), privatePhotoView) {
            @Override
            public void handleClick() {
                toggleActionBar();
            }
        };

        return privatePhotoView;
    }

    public void showSystemMessage(String message) {
        _systemMessageView.show(message);
    }

    /**
     * Values are copied now, so the closure can be recalled on any instance; setCurrentItem comes
     * before refreshCounter because the counter reads the current item.
     */
    private static RestoreStateClosure dumpState(PhotosSliderView view) {
        final int currentPhotoIndex = view._photoSlider.getCurrentItem();
        final boolean currentActionBarIsVisible = view._actionBarIsVisible;

        return new RestoreStateClosure<PhotosSliderView>() {
            @Override
            public void recall(PhotosSliderView element) {
                element._photoSlider.setCurrentItem(currentPhotoIndex);
                element.refreshCounter();
                element._actionBarIsVisible = currentActionBarIsVisible;
                element.displayActionBar();
            }
        };
    }

    @Override
    public void recallState(RestoreStateClosure state) {
        // The state is applied to this instance through the closure built by dumpState.
        state.recall(this);
    }

    @Override
    public RestoreStateClosure dumpState() {
        return dumpState(this);
    }

    /**
     * Builds one image page for a photo: a frame holding either a placeholder or a zoomable image
     * with a progress bar on top.
     */
    class PhotoCreator {

        private FrameLayout _viewHolder;
        private PhotosSliderViewControllerInterface _controller;
        private FullPhotoInfo _photoInfo;
        Runnable _onClickPhotoRunnable = new Runnable() {
            @Override
            public void run() {
                toggleActionBar();
            }
        };

        public PhotoCreator(PhotosSliderViewControllerInterface controller, FullPhotoInfo photoInfo) {
            _controller = controller;
            _photoInfo = photoInfo;
            // The holder is what the adapter receives as the page view.
            _viewHolder = new FrameLayout(controller().activity());

            ConfigurationManager configurationManager = ResourcesUtils.getConfigurationManager(controller().activity());
            // For a profile photo with server-side transformation enabled and an empty base name,
            // a placeholder is shown at once; no image is requested and no listener is subscribed.
            if (isProfilePhotos() && configurationManager.imageTransformationOnServerEnabled() &&
                    TextUtils.isEmpty(photoInfo.baseName())) {
                View dummyView = LayoutUtils.inflateLayout(controller().activity(), R.layout.gallery_photo_dummy);
                _viewHolder.addView(dummyView);
            } else {
                createHolderWithPhoto();
            }
        }

        private ZoomableLazyLoadImageView createZoomableView() {
            final ZoomableLazyLoadImageView imageView = new ZoomableLazyLoadImageView(controller().activity(), _onClickPhotoRunnable) {
                @Override
                protected void updateLock(boolean isEnabled) {
                    // Swipes are disabled while the image's lock is enabled, so panning the image
                    // does not change pages.
                    _photoSlider.enableSwipes(!isEnabled);
                }
            };
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setRequestObserver(new LazyLoadImageView.RequestObserver() {
                @Override
                public void requestStarted() {

                }

                @Override
                public void requestEnded() {
                    // A photo no longer in the list gets index -1, which is never in the visible
                    // set, so it counts as not visible.
                    boolean visible = _visiblePositions.contains(controller().photosInfo().indexOf(_photoInfo));
                    hideProgressBar();
                    // A failed load is replaced by the placeholder only while the page is visible;
                    // otherwise the empty image view stays in the holder.
                    if (imageView.getDrawable() == null) {
                        if (visible) {
                            View dummyView = LayoutUtils.inflateLayout(controller().activity(), R.layout.gallery_photo_dummy);
                            _viewHolder.removeAllViews();
                            _viewHolder.addView(dummyView);
                        }
                    }
                }
            });
            return imageView;
        }

        private void hideProgressBar() {
            // Found by tag; if no child carries the tag, nothing is hidden.
            View progressBar = _viewHolder.findViewWithTag("progress_bar");
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        private void createHolderWithPhoto() {
            ZoomableLazyLoadImageView imageView = createZoomableView();
            // Requests once now; the listener below requests again each time the visible set
            // changes, with the new visibility.
            updatePhoto(imageView, _photoInfo);

            final ZoomableLazyLoadImageView view = imageView;
            final Runnable listener = new Runnable() {
                @Override
                public void run() {
                    updatePhoto(view, _photoInfo);
                }
            };
            // put returns the listener of an earlier page for an equal photo; unsubscribing it
            // leaves only this page responding.
            Runnable oldListener = (Runnable) _focusChangedListeners.put(_photoInfo, listener);
            if (oldListener != null) {
                _onPhotoFocusChangedSubscription.unSubscribe(oldListener);
            }
            _onPhotoFocusChangedSubscription.subscribe(listener);

            // Added in this order so the progress bar draws above the image until the request
            // ends.
            _viewHolder.addView(imageView);
            _viewHolder.addView(WidgetUtils.progressBar(controller().activity()));

            new ViewClickHandler(_controller, _viewHolder) {
                @Override
                public void handleClick() {
                    toggleActionBar();
                }
            };
            // The holder is tagged with the photo it shows.
            _viewHolder.setTag(_photoInfo);
        }

        public View view() {
            return _viewHolder;
        }


        /**
         * Public and private photos count as profile photos; others, such as paid ones, take the
         * chat description path in updatePhoto.
         */
        private boolean isProfilePhotos() {
            FullPhotoInfo.Type type = _photoInfo.type();
            return type.isPublic() || type.isPrivate();
        }

        /**
         * Visibility is recomputed on every call, so the same photo is requested with a different
         * flag as it enters or leaves the screen.
         */
        private void updatePhoto(LazyLoadImageView imageView, FullPhotoInfo photoInfo) {
            String chatPhotoBaseName = photoInfo.baseName();

            boolean visible = _visiblePositions.contains(controller().photosInfo().indexOf(photoInfo));

            if (isProfilePhotos()) {
                // Profile photos use a URL built from the lady id and base name plus the photo's
                // URL; the resolver also receives the negated visibility flag and the gallery
                // option.
                PhotoUrlConstructor photoUrlConstructor = new PhotoUrlConstructor(controller().ladyId(), chatPhotoBaseName);
                ImageUrlResolver imageUrlResolver = new ImageUrlResolver(photoUrlConstructor, photoInfo.url());
                ImageDescriptionResolver descriptionResolver =
                        new ImageDescriptionResolver(imageUrlResolver, !visible, ImageTransformationOption.Gallery);

                imageView.setPostresizeTransformDescription(descriptionResolver.postResizeTransformationDescription());
                imageView.setRequestedImage(descriptionResolver.requestedDescription());
            } else {
                // Non-profile photos get their image description from the controller, keyed by
                // base name.
                imageView.setRequestedImage(_controller.chatPhotoDescription(chatPhotoBaseName));
            }
        }
    }
}
