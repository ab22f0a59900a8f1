/*
 * Shows a letter's attachments as a swipeable, zoomable photo pager with a "current of total"
 * counter, a toggleable action bar and a placeholder page for private photos. The controller
 * supplies the attachment list, the count and the action callbacks. updatePhotos builds or
 * refreshes the adapter, whose page factory calls createPhotoView or createPrivatePhotoView. The
 * set of visible page positions is shared state: the page-change listener and the adapter's
 * setPrimaryItem replace it and then fire a subscription that reruns updatePhoto for each
 * subscribed photo page. State dumps capture the current page and the action-bar flag so they can
 * be replayed onto a view.
 */
package com.elmelin.anastasiadate.views.correspondence.details.slider;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.slider.SliderAdapter;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.slider.SliderPageFactory;
import com.elmelin.anastasiadate.widget.photo.PhotoSlider;
import com.elmelin.anastasiadate.widget.photo.ZoomableLazyLoadImageView;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.ImageCachedFromUrl;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.description.ResizeToFitInRect;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.subscription.RunnableSubscription;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;
import com.welrotec.mdtlib.views.RestoreStateClosure;
import com.welrotec.mdtlib.views.interfaces.StatefulView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LetterPhotosSliderView extends BasicView<LetterPhotosSliderViewControllerInterface> implements StatefulView<RestoreStateClosure<LetterPhotosSliderView>> {

    private TextView _photoCounter;
    private PhotoSlider _photoSlider;
    private SliderAdapter _photoSliderAdapter;
    /**
     * Whether the action bar is shown; toggleActionBar flips it and dumpState captures it.
     */
    private boolean _actionBarIsVisible;

    /**
     * Pager positions currently on screen: one position at rest, or two while a drag shows part of
     * the next page. updatePhoto and requestEnded compare attachment indexes against it.
     */
    private Set _visiblePositions;
    /**
     * Maps each attachment to the Runnable subscribed for its page, so a recreated page replaces
     * its old listener and destroyItem removes exactly that one.
     */
    private Map _focusChangedListeners = new HashMap();
    /**
     * Fired whenever _visiblePositions changes and runs every page listener registered through
     * createPhotoView.
     */
    private RunnableSubscription _onPhotoFocusChangedSubscription = new RunnableSubscription();
    /**
     * Last position passed to setPrimaryItem. It starts at 0, so the first primary call for page 0
     * does not fire a refresh.
     */
    private int _lastFocused;

    protected LetterPhotosSliderView(LetterPhotosSliderViewControllerInterface controller, int currentPosition) {
        super(controller, R.layout.view_photos_slider);
        // Page 0 counts as visible before any scroll callback arrives.
        _visiblePositions = new HashSet(Arrays.asList(0));
        initialize(currentPosition);
    }

    private void initialize(int currentPosition) {
        _photoCounter = view().findViewById(R.id.slider_photo_counter);
        _photoSlider = view().findViewById(R.id.photo_slider);
        int PAGER_PADDING = (int) controller().activity().getResources().getDimension(R.dimen.photos_slider_horizontal_padding);
        _photoSlider.setPageMargin(PAGER_PADDING);

        // Runs before the page-change listener is attached, so the initial setCurrentItem does not
        // reach controller().updateCurrent.
        updatePhotos(currentPosition);

        _photoSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: dragging from page 2 toward page 3 at offset 0.4 gives {2, 3}, and at
                // rest (offset 0) gives {2}. The last page never adds a following position.
                Set<Integer> visiblePositions = new HashSet<>();

                visiblePositions.add(position);
                if (positionOffset > 0 && position != controller().attachments().size() -1)
                    visiblePositions.add(position + 1);

                // Fires only when the set of pages really changes, so the stream of scroll
                // callbacks for the same pages does not reload photos each time.
                if (visiblePositions.size() != _visiblePositions.size() || !visiblePositions.containsAll(_visiblePositions)){

                    _visiblePositions = visiblePositions;
                    _onPhotoFocusChangedSubscription.run();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The controller learns the new position before the counter is redrawn.
                controller().updateCurrent(position);
                refreshCounter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // A tap on the action bar always shows it rather than toggling it.
        new ViewClickHandler(controller(), view(), R.id.action_bar) {
            public void handleClick() {
                _actionBarIsVisible = true;
                displayActionBar();
            }
        };

        new ViewClickHandler(controller(), view(), R.id.icon_options) {
            public void handleClick() {
                controller().onOptionsClick();
            }
        };

        new ViewClickHandler(controller(), view(), R.id.slider_close_button) {
            public void handleClick() {
                controller().onBackAction();
            }
        };

        refreshCounter();
    }

    public void toggleActionBar() {
        _actionBarIsVisible = !_actionBarIsVisible;
        displayActionBar();
    }

    public void displayActionBar() {
        if (_actionBarIsVisible) view().findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
        else view().findViewById(R.id.action_bar).setVisibility(View.GONE);
    }

    private void refreshCounter() {
        // Replaces the __current__ and __total__ placeholders with the one-based pager item and
        // controller().dataCount(). For example, item index 2 of 5 attachments gives "3" and "5".
        _photoCounter.setText(controller().activity().getString(R.string.photo_slider_photo_counter)
                .replace("__current__", String.valueOf(_photoSlider.getCurrentItem() + 1))
                .replace("__total__", String.valueOf(controller().dataCount())));
    }

    public void updatePhotos(int currentItem){
        // A new adapter is built only when none exists or the pager holds a different one.
        // Otherwise the existing adapter just receives the controller's current attachment list.
        if (_photoSliderAdapter == null || _photoSlider.getAdapter() != _photoSliderAdapter) {
            _photoSliderAdapter = new SliderAdapter<Attachment>(controller().attachments(), new SliderPageFactory<Attachment>()
                    {
                        @Override
                        public View create(Attachment attach) {
                            // An attachment with no URL under the current server settings is shown
                            // as the private-photo page instead of an image.
                            if (TextUtils.isEmpty(attach.url(ApiServer.instance().currentSettings())))
                                return createPrivatePhotoView();
                            else
                                return createPhotoView(attach);
                        }
                    }) {
                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    // When the primary page changes, the visible set shrinks to that page alone
                    // and the photo pages reload, so settled pages use the visible-page handling
                    // in updatePhoto.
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
                    // Looks the attachment up by position in the controller's current list,
                    // because the map of listeners is keyed by attachment.
                    Attachment attachment = (Attachment) controller().attachments().get(position);
                    Runnable listener = (Runnable) _focusChangedListeners.remove(attachment);
                    if (listener != null)
                        _onPhotoFocusChangedSubscription.unSubscribe(listener);

                    super.destroyItem(container, position, object);
                }
            };

            _photoSlider.setAdapter(_photoSliderAdapter);
        } else {
            _photoSliderAdapter.updateData(controller().attachments());
        }

        // Resets the visible set to the target page before moving there, so photos loaded for it
        // are treated as visible.
        _visiblePositions.clear();
        _visiblePositions.add(currentItem);
        _photoSlider.setCurrentItem(currentItem);
    }

    public View createPhotoView(final Attachment attachment) {
        // Handed to the zoomable view so that its taps flip the action bar too.
        final Runnable toggleActionBar= new Runnable() {

            @Override
            public void run() {
                toggleActionBar();
            }
        };

        final FrameLayout viewHolder = new FrameLayout(controller().activity());

        // An empty URL gets the dummy gallery layout and no image loading or focus listener.
        if (TextUtils.isEmpty(attachment.url(ApiServer.instance().currentSettings()))){
            viewHolder.addView(LayoutUtils.inflateLayout(controller().activity(), R.layout.gallery_photo_dummy));
        } else {
                final ZoomableLazyLoadImageView view = new ZoomableLazyLoadImageView(controller().activity(), toggleActionBar) {
                    @Override
                    protected void updateLock(boolean isLocked) {
                        // While the zoomable view reports itself locked, pager swipes are disabled
                        // so gestures act on the image.
                        _photoSlider.enableSwipes(!isLocked);
                    }
                };
                view.setBackgroundColor(Color.BLACK);


                updatePhoto(view, attachment);

                Runnable listener = new Runnable() {
                    public void run() {
                        updatePhoto(view, attachment);
                    }
                };

                // If this attachment already had a listener from an earlier page, that one is
                // unsubscribed so each attachment keeps a single listener.
                Runnable replaced = (Runnable) _focusChangedListeners.put(attachment, listener);
                if (replaced != null)
                    _onPhotoFocusChangedSubscription.unSubscribe(replaced);

                _onPhotoFocusChangedSubscription.subscribe(listener);

                view.setRequestObserver(new LazyLoadImageView.RequestObserver() {
                    @Override
                    public void requestStarted() {
                    }

                    @Override
                    public void requestEnded() {
                        // indexOf gives -1 for an attachment no longer in the list, so such a page
                        // never counts as visible. A finished load with no drawable on a visible
                        // page replaces the image with the dummy layout.
                        boolean isVisible = _visiblePositions.contains(controller().attachments().indexOf(attachment));
                        if (view.getDrawable() == null && isVisible) {
                            View dummyView = LayoutUtils.inflateLayout(controller().activity(), R.layout.gallery_photo_dummy);
                            viewHolder.removeAllViews();
                            viewHolder.addView(dummyView);
                        }
                    }
                });

                viewHolder.addView(view);
        }

        viewHolder.setTag(attachment);
        // Tapping the holder toggles the action bar, as taps on the zoomable image do.
        new ViewClickHandler(controller(), viewHolder) {
            public void handleClick() {
                toggleActionBar();
            }
        };

        return viewHolder;
    }

    private void updatePhoto(LazyLoadImageView view, final Attachment attachment){
        // The request is cleared while the transform descriptions change; the URL request is set
        // again at the end.
        view.setRequestedImage(null);

        LazyLoadImageView.TransformDescription original = new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect rect) {
                return rect.originalImage();
            }
        };

        // Visible pages get the plain original-image description, and off-screen pages get the
        // same description wrapped in ImageCachedFromUrl.
        if (_visiblePositions.contains(controller().attachments().indexOf(attachment))){
            view.setPostresizeTransformDescription(original);
        } else {
            final LazyLoadImageView.TransformDescription transform = original;
            view.setPostresizeTransformDescription(new LazyLoadImageView.TransformDescription() {
                @Override
                public Description transform(ResizeToFitInRect rect) {
                    return new ImageCachedFromUrl(transform.transform(rect));
                }
            });
        }

        view.setPostresizeTransformDescription(new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect rect) {
                return rect.originalImage();
            }
        });

        // The URL is resolved against the current server settings each time, so a reload follows
        // any change in those settings.
        view.setRequestedImage(new ImageFromUrl(attachment.url(ApiServer.instance().currentSettings())));
    }

    public View createPrivatePhotoView(){
        // Inflates the variant of the private-photo layout that ResourcesUtils selects for this
        // activity.
        View privatePhotoView = LayoutUtils.inflateLayout(controller().activity(), ResourcesUtils.getSpecializedResourceID(controller().activity(), R.layout.letters_private_photo));
        TextView title = privatePhotoView.findViewById(R.id.private_photo_title);
        title.setText(R.string.private_photo_attached_title);
        TextView descr = privatePhotoView.findViewById(R.id.private_photo_text);
        descr.setText(R.string.private_photo_attached_review);
        new ViewClickHandler<LetterPhotosSliderViewControllerInterface>(controller(), privatePhotoView.findViewById(R.id.button_view)) {
            @Override
            public void handleClick() {
                // The view button reports the pager's current item rather than this page's own
                // position; these match whenever this page is the one shown.
                onViewPhotoClickListener().onItemClick(_photoSlider.getCurrentItem());
            }
        };
        new ViewClickHandler<LetterPhotosSliderViewControllerInterface>(controller(), privatePhotoView) {
            @Override
            public void handleClick() {
                toggleActionBar();
            }
        };
        return privatePhotoView;
    }


    /**
     * Wraps controller().onViewPhoto so the button handler works with an index only.
     */
    private OnClickListener onViewPhotoClickListener() {
        return new OnClickListener() {
            @Override
            public void onItemClick(int index) {
                controller().onViewPhoto(index);
            }
        };
    }

    public interface OnClickListener {
        public void onItemClick(int index);
    }

    // ----------------------------------------------
    // STATE
    // ----------------------------------------------

    private static RestoreStateClosure dumpState(final LetterPhotosSliderView view) {
        // Reads the page and flag now. The returned closure writes them back onto whichever view
        // recalls it.
        final int currentPhotoIndex = view._photoSlider.getCurrentItem();
        final boolean currentActionBarIsVisible = view._actionBarIsVisible;
        return new RestoreStateClosure<LetterPhotosSliderView>() {
            @Override
            public void recall(LetterPhotosSliderView view) {
                // The item is set before refreshCounter because the counter reads getCurrentItem.
                view._photoSlider.setCurrentItem(currentPhotoIndex);
                view.refreshCounter();
                view._actionBarIsVisible = currentActionBarIsVisible;
                view.displayActionBar();
            }
        };
    }

    @Override
    public void recallState(RestoreStateClosure closure) {
        // The closure does all the restoring; this view only passes itself in.
        closure.recall(this);
    }

    @Override
    public RestoreStateClosure dumpState() {
        // Delegates to the static helper, which reads this view's fields directly.
        return dumpState(this);
    }
}
