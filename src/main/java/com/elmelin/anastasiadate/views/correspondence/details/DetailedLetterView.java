/*
 * Fills the detailed letter screen from the letter, profile and settings its controller returns:
 * the lady card with an availability icon, the subject and date, an HTML letter body in a WebView,
 * a slider of attached photos, and the delete and reply buttons. The public updateLetterBody,
 * updateLadyCard and updateAttaches each read fresh data through controller() on every call, and
 * the first two both end by rebinding the bottom menu. The body is built by filling placeholder
 * templates with plain string replacement. The concatenated markup is loaded into the WebView.
 * Taps on "mobile:" links in it are routed back to controller methods through
 * LetterBodyWebViewClient.
 */
package com.elmelin.anastasiadate.views.correspondence.details;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailSender;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.functional.features.CamShareAvailabilityValidator;
import com.elmelin.anastasiadate.functional.features.FeaturedAction;
import com.elmelin.anastasiadate.functional.features.ThumbnailsUpdatedLogic;
import com.elmelin.anastasiadate.utils.FeaturesUtils;
import com.elmelin.anastasiadate.utils.LettersUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ThumbnailUrlConstructor;
import com.elmelin.anastasiadate.widget.HorizontalViewSlider;
import com.elmelin.anastasiadate.widget.scroll.ScrollStateListener;
import com.welrotec.mdtlib.images.description.CropTopLeftImage;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.FitByMinSideImage;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.description.ResizeToFitInRect;
import com.welrotec.mdtlib.images.description.ShadowImage;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The view keeps no letter state of its own, so calling an update method again redraws that part
 * from whatever the controller holds at that moment.
 */
public class DetailedLetterView extends BasicView<DetailedLetterViewControllerInterface> {
    protected DetailedLetterView(DetailedLetterViewControllerInterface controller) {
        // The layout id is passed through getSpecializedResourceID, so a specialized variant of
        // view_letter_detailed can take the place of the default one.
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_letter_detailed));
    }

    /**
     * Refreshes subject, date, body, menu handlers and attachments, but leaves the lady card as it
     * is.
     */
    public void updateLetterBody() {
        updateLetterContent();
        updateBottomMenu();
        updateAttaches();
    }

    /**
     * The bottom menu is rebuilt here too because reply visibility depends on isLadyEnabled, which
     * belongs to the lady's side of the data.
     */
    public void updateLadyCard() {
        configureLadyCard();
        updateBottomMenu();
    }

    /**
     * Any previous list is removed first, so the parent holds one list at a time, full width,
     * pinned to the bottom at the letters_slider_height dimension.
     */
    public void setLettersList(View lettersList) {
        ViewGroup container = view().findViewById(R.id.letters_slider_parent);
        container.removeAllViews();
        container.addView(lettersList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) controller().activity()
                .getResources().getDimension(R.dimen.letters_slider_height), Gravity.BOTTOM));
    }

    /**
     * A lady id of 0 hides the whole card and returns early, so no name, photo, click handler,
     * availability icon or favourite mark is set in that case.
     */
    private void configureLadyCard() {
        final Letter letter = controller().letter();
        final Context context = controller().activity();
        final long ladyID = letter.lady().id();
        if (ladyID == 0) {
            view().findViewById(R.id.lady_card).setVisibility(View.GONE);
            return;
        }
        MailSender ladyInfo = letter.lady();

        TextView nameField = view().findViewById(R.id.list_item_name);
        nameField.setText(ladyInfo.name());

        TextView ageField = view().findViewById(R.id.list_item_age);
        // The resource string is prefixed exactly as stored, so any space or colon between label
        // and number has to be part of R.string.age.
        String ageText = context.getString(R.string.age) + String.valueOf(ladyInfo.age());
        ageField.setText(ageText);

        TextView cityField = view().findViewById(R.id.list_item_residence);
        cityField.setText(ladyInfo.location());

        LazyLoadImageView photo = view().findViewById(R.id.list_item_photo);
        photo.setDefault(ResourcesUtils.getSpecializedResourceID(context, R.drawable.photo_default));

        ConfigurationManager config = ResourcesUtils.getConfigurationManager(controller().activity());
        // Which field must be present depends on the server-transformation setting: with it
        // enabled a non-empty thumbName is needed, with it disabled a non-empty thumbnailUri; for
        // example, enabled with an empty thumbName shows the default photo even if a URI exists.
        if ((config.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(ladyInfo.thumbName()))
                || (!config.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(ladyInfo.thumbnailUri(ApiServer.instance().currentSettings())))) {
            ImageUrlConstructor constructor = new PhotoUrlConstructor(ladyID, ladyInfo.thumbName());
            // FeaturesUtils.featured is given the thumbnail constructor, the photo constructor and
            // ThumbnailsUpdatedLogic, and the constructor it returns replaces the photo one.
            constructor = FeaturesUtils.featured(new ThumbnailUrlConstructor(ladyID, ladyInfo.thumbName()), constructor,
                    new ThumbnailsUpdatedLogic());
            // The post-resize transform and the requested image both come from this one resolver,
            // so they follow the same Thumbnail option and URL.
            ImageDescriptionResolver resolver = new ImageDescriptionResolver(new ImageUrlResolver(constructor,
                    ladyInfo.thumbnailUri(ApiServer.instance().currentSettings())), ImageTransformationOption.Thumbnail);
            photo.setPostresizeTransformDescription(resolver.postResizeTransformationDescription());
            photo.setRequestedImage(resolver.requestedDescription());
        } else {
            photo.setImageResource(ResourcesUtils.getSpecializedResourceID(context, R.drawable.photo_default));
        }

        // No reference to the handler is kept; it is created only for its binding to the lady_card
        // view.
        new ViewClickHandler(controller(), view(), R.id.lady_card) {
            @Override
            public void handleClick() {
                controller().onLadyCardClick();
            }
        };

        // A null profile skips both the availability icon and the favourite mark, leaving them as
        // the layout or an earlier call set them.
        Member profile = controller().profile();

        if(profile != null)
            updateAvailabilityIcon(profile.availability());

        if(profile != null && profile.starred())
            view().findViewById(R.id.mark_favorite).setVisibility(View.VISIBLE);
    }

    /**
     * Image, background and click listener are cleared first so nothing from an earlier call
     * survives; if the lady is not enabled, neither branch below runs and the icon stays empty.
     */
    private void updateAvailabilityIcon(final int availability) {
        final ImageView availableIcon = view().findViewById(R.id.button_start_conversation);
        availableIcon.setImageBitmap(null);
        availableIcon.setBackgroundResource(android.R.color.transparent);
        availableIcon.setOnClickListener(null);

        TextView nameField = view().findViewById(R.id.list_item_name);

        final MemberProfile profile = controller().profile();
        // Both drawables are loaded up front and captured as finals so either runnable below can
        // use them.
        final Drawable camShareIcon = DateApplication.getContext().getResources().getDrawable(ResourcesUtils.getSpecializedResourceID(DateApplication.getContext(), R.drawable.icon_cam_share_list));
        final Drawable onlineIcon = DateApplication.getContext().getResources().getDrawable(ResourcesUtils.getSpecializedResourceID(DateApplication.getContext(), R.drawable.icon_live_chat_list));

        ConfigurationManager config = SharedDomains.getDomain(controller().activity()).getService(ConfigurationManager.class);

        // The direct-call icon and its click handler, when offered, stay on the view; only
        // otherwise does the availability branch below choose the icon.
        if(controller().profile().isAvailableForDirectCall() && config.isDirectCallFeatureEnabled() && controller().isLadyEnabled()) {
            availableIcon.setImageResource(R.drawable.icon_direct_call_list);
            // This handler gets a null controller and the icon itself as its view; a tap passes
            // the profile id captured above to onDirectCall.
            new ViewClickHandler(null, availableIcon) {
                @Override
                public void handleClick() {
                    controller().onDirectCall(profile.id());
                }
            };
        } else if(controller().isLadyEnabled()) {
            // availability value 1 marks a lady who is online
            (new FeaturedAction(new CamShareAvailabilityValidator()))
                    .withFeaturedAction(new Runnable() {
                        @Override
                        public void run() {
                            // Runs when the cam-share validator allows the feature: an online lady
                            // with cam share gets the cam-share icon, an online lady without it
                            // the online icon, anyone else no icon.
                            if(availability == 1) {
                                if(profile.isAvailableForCamShare())
                                    availableIcon.setImageDrawable(camShareIcon);
                                else
                                    availableIcon.setImageDrawable(onlineIcon);
                            } else
                                availableIcon.setImageDrawable(null);
                        }
                    })
                    .withDefaultAction(new Runnable() {
                        @Override
                        public void run() {
                            // Without the cam-share feature, cam share is ignored, so an online
                            // lady who offers cam share still only gets the online icon.
                            if(availability == 1)
                                availableIcon.setImageDrawable(onlineIcon);
                            else
                                availableIcon.setImageDrawable(null);
                        }
                    })
                    .perform();
        }
    }

    /**
     * Subject, date and body are independent, so this order only sets which view is filled first.
     */
    private void updateLetterContent() {
        configureLetterSubject();
        configureLetterDate();
        configureLetterBody();
    }

    private void configureLetterSubject() {
        TextView subject = view().findViewById(R.id.subject);
        String subjectText = LettersUtils.subjectForLetter(controller().activity(), controller().letter(), controller().templates());
        subject.setText(subjectText);
    }

    /**
     * The month name comes from R.array.months indexed by Calendar.MONTH, which runs 0 to 11, so
     * the array needs twelve entries starting with January; day and year come from the "dd yyyy"
     * format, so day 5 of month index 2 reads as months[2] followed by " 05 " and the four-digit
     * year.
     */
    private void configureLetterDate() {
        long timestamp = controller().letter().date();
        TextView date = view().findViewById(R.id.date);
        // Calendar.getInstance and SimpleDateFormat both use the device's default time zone, so
        // the month and the day are taken from the same local date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        String monthName = view().getResources().getStringArray(R.array.months)[calendar.get(Calendar.MONTH)];
        java.text.DateFormat df = new SimpleDateFormat("dd yyyy");
        String dateText = df.format(new Date(timestamp));
        date.setText(monthName + " " + dateText);
    }

    /**
     * The photo, the body paragraph and the gift paragraph are joined in that order; the photo
     * floats left so the body text wraps beside it.
     */
    private void configureLetterBody() {
        String image = letterBodyImage();
        String body = LettersUtils.updateLinksToScreens(letterBodyText());
        String gift = letterBodyVirtualGift();

        WebView webView = view().findViewById(R.id.letter_body);
        // Each link callback only forwards to the controller method of the same name.
        LetterBodyWebViewClient client = new LetterBodyWebViewClient(new OnLinkClickListener() {
            @Override
            public void onOnlineLadiesClick() {
                controller().onOnlineLadiesClick();
            }

            @Override
            public void onSearchLadiesClick() {
                controller().onSearchLadiesClick();
            }

            @Override
            public void onInboxClick() {
                controller().onInboxClick();
            }

            @Override
            public void onSiteClick() {
                controller().onSiteClick();
            }

            @Override
            public void onProfileClick() {
                controller().onProfileClick();
            }
        });

        webView.setWebViewClient(client);

        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The image and gift helpers return an empty string when they have nothing to show, so
        // those parts simply drop out of the markup.
        String content = "<html><body style=\"height: auto; word-wrap:break-word;\">" + image + body + gift + "</body></html>";
        // The content is given as is, not URL-encoded, so '#' and '%' in the letter text are kept,
        // and it is decoded as UTF-8 so non-ASCII letter text shows.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Client-birthday and client-registration system letters get no photo; every other type gets
     * the controller's photoUrl as a left-floated image.
     */
    private String letterBodyImage() {
        if (controller().letter().type().equalsIgnoreCase("system:client-birthday")
                || controller().letter().type().equalsIgnoreCase("system:client-registration")) {
            return "";
        } else {
            Context context = controller().activity();
            Resources resources = context.getResources();

            // The image width is converted from pixels to dp with LayoutUtils.dpFromPx before it
            // is written into the template, while the paddings below are written as raw pixel
            // values.
            final String IMG_TAG = resizedImageTemplate(
                    "<img width=\"__img_width__\" style='float:left;" + "margin: __top_padding__ __right_padding__ __bottom_padding__ __left_padding__; '"
                            + "src=\"__image_source__\"></img>", LayoutUtils.dpFromPx(context, resources.getDimension(R.dimen.letter_body_image_width)));

            String result = withPaddingsImageTemplate(IMG_TAG, (int) resources.getDimension(R.dimen.letter_body_image_padding_top), (int) resources
                    .getDimension(R.dimen.letter_body_image_padding_right), (int) resources.getDimension(R.dimen.letter_body_image_padding_bottom),
                    (int) resources.getDimension(R.dimen.letter_body_image_padding_left));

            // The source is filled last, so the earlier placeholder replacements never touch any
            // part of the photo URL.
            return updatedSourceImageTemplate(result, controller().photoUrl());
        }
    }

    /**
     * The text from LettersUtils.bodyForLetter is inserted as is, so any markup it contains is
     * rendered by the WebView.
     */
    private String letterBodyText() {
        final String BODY_TAG = "<p style=\"word-wrap: break-word;\">__body_text__</p>";
        return BODY_TAG.replace("__body_text__",
                LettersUtils.bodyForLetter(controller().activity(), controller().userName(), controller().letter(), controller().templates(),
                        controller().smallestCreditsAmount()));
    }

    /**
     * The gift is shown only when the letter, its data, the gift and a non-empty gift URI are all
     * present; otherwise nothing is added to the body.
     */
    private String letterBodyVirtualGift() {
        if (controller().letter() != null && controller().letter().data() != null && controller().letter().data().virtualGift() != null
                && !TextUtils.isEmpty(controller().letter().data().virtualGift().uri())) {
            final String GIFT_TAG = "<p style=\"text-align: center;\"><img src=\"__virtual_gift_uri__\"></img></p>";
            return GIFT_TAG.replace("__virtual_gift_uri__", controller().letter().data().virtualGift().uri());
        }
        return "";
    }

    /**
     * String.replace swaps every occurrence of the placeholder and returns a new string, leaving
     * the template argument unchanged.
     */
    private String resizedImageTemplate(String template, int width) {
        return template.replace("__img_width__", String.valueOf(width));
    }

    private String updatedSourceImageTemplate(String template, String source) {
        return template.replace("__image_source__", source);
    }

    /**
     * The four paddings are substituted in top, right, bottom, left order, matching the order of
     * the CSS margin shorthand in the template.
     */
    private String withPaddingsImageTemplate(String template, int top, int right, int bottom, int left) {
        return template.replace("__top_padding__", String.valueOf(top)).replace("__right_padding__", String.valueOf(right))
                .replace("__bottom_padding__", String.valueOf(bottom)).replace("__left_padding__", String.valueOf(left));
    }

    /**
     * With no attachments the frame is not touched here, so it keeps whatever visibility the
     * layout or an earlier call gave it.
     */
    public void updateAttaches() {
        if (controller().letter().attachments().size() > 0) {
            view().findViewById(R.id.frame_attached_photo_parent).setVisibility(View.VISIBLE);
            configureAttachedPhotoSlider();
        }
    }

    /**
     * Each slot is the photo size plus padding_small, while the photo inside stays at the photo
     * size, leaving a gap; for example 80 plus 8 gives 88-pixel slots holding 80-pixel photos.
     */
    private void configureAttachedPhotoSlider() {
        HorizontalViewSlider slider = view().findViewById(R.id.attached_photo_slider);
        int itemWidth = (int) controller().activity().getResources().getDimension(R.dimen.profile_photos_item_size)
                + (int) controller().activity().getResources().getDimension(R.dimen.padding_small);
        slider.configure(itemWidth);
        // setSwipeEnabled(false) is called when the slider starts scrolling and
        // setSwipeEnabled(true) when it stops.
        slider.setScrollStateListener(new ScrollStateListener() {
            @Override
            public void onScrollStart() {
                controller().setSwipeEnabled(false);
            }

            @Override
            public void onScrollStopped() {
                controller().setSwipeEnabled(true);
            }
        });

        LinearLayout container = view().findViewById(R.id.attached_photo_slider_content);
        // Clearing first means a repeated call rebuilds the slider instead of appending duplicate
        // photos.
        container.removeAllViews();

        for (Attachment photo : controller().letter().attachments()) {
            // The child count before each add gives indexes 0, 1, 2 in attachment order, which is
            // the index passed to onPhotoClick.
            int index = container.getChildCount();
            int height = (int) controller().activity().getResources().getDimension(R.dimen.profile_photos_item_size);
            container.addView(createPhotoView(index, photo), new LinearLayout.LayoutParams(itemWidth, height));
        }
    }

    /**
     * Builds one square photo frame; a photo with a URL is loaded lazily, and one without gets the
     * paid overlay and no request.
     */
    private FrameLayout createPhotoView(final int index, Attachment photo) {
        FrameLayout frame = (FrameLayout) LayoutUtils.inflateLayout(controller().activity(), R.layout.frame_attached_photo);
        final LazyLoadImageView photoView = frame.findViewById(R.id.photo);

        Point size = new Point((int) controller().activity().getResources().getDimension(R.dimen.profile_photos_item_size), (int) controller()
                .activity().getResources().getDimension(R.dimen.profile_photos_item_size));
        photoView.setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y));

        final ImageView overlay = frame.findViewById(R.id.attached_closed_photo_overlay);
        photoView.setPostresizeTransformDescription(new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect scaled) {
                int width = scaled.width;
                int height = scaled.height;
                // The scaled image is fitted by its shorter side, cropped from the top-left corner
                // to the scaled size, then given a shadow of 2.
                return new ShadowImage(2, new CropTopLeftImage(width, height, new FitByMinSideImage(width, height, scaled.originalImage())));
            }
        });

        if (photo.url(ApiServer.instance().currentSettings()) != null) {
            photoView.setRequestedImage(new ImageFromUrl(photo.url(ApiServer.instance().currentSettings())));
            photoView.setRequestObserver(new LazyLoadImageView.RequestObserver() {

                @Override
                public void requestStarted() {
                }

                @Override
                public void requestEnded() {
                    // An empty drawable once the request ends shows the gallery dummy; a loaded
                    // photo gets the gray bordered overlay instead.
                    if (photoView.getDrawable() == null) {
                        photoView.setImageResource(ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.gallery_preview_dummy));
                    } else {
                        overlay.setBackgroundResource(R.drawable.gray_transparent_overlay_with_border);
                    }
                }
            });
        } else {
            overlay.setBackgroundResource(ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.attached_photo_paid));
        }

        // The click handler is bound whether or not the photo has a URL, so paid photos also
        // report their index.
        new ViewClickHandler(controller(), photoView) {
            @Override
            public void handleClick() {
                controller().onPhotoClick(index);
            }
        };
        return frame;
    }

    /**
     * Delete is always bound; reply is hidden when the letter has no sender or was sent by the
     * user, is one of the three system types, or the lady is not enabled.
     */
    private void updateBottomMenu() {
        new ViewClickHandler(controller(), view(), R.id.delete_letter) {
            @Override
            public void handleClick() {
                controller().onDeleteClick();
            }
        };

        Letter letter = controller().letter();
        boolean sentByUser = letter.from() == null || letter.from().id() == controller().userId();
        // Lady-birthday letters are in this list but not in letterBodyImage's, so they show the
        // photo but offer no reply.
        boolean isSystemLetter = controller().letter().type().equalsIgnoreCase("system:lady-birthday")
                || controller().letter().type().equalsIgnoreCase("system:client-birthday")
                || controller().letter().type().equalsIgnoreCase("system:client-registration");
        boolean isLadyEnabled = controller().isLadyEnabled();

        // For example, a letter from sender id 42 read by user id 7, of an ordinary type with the
        // lady enabled, shows the reply button and binds it.
        if (sentByUser || isSystemLetter || !isLadyEnabled) {
            view().findViewById(R.id.reply_letter).setVisibility(View.GONE);
        } else {
            view().findViewById(R.id.reply_letter).setVisibility(View.VISIBLE);
            new ViewClickHandler(controller(), view(), R.id.reply_letter) {
                @Override
                public void handleClick() {
                    controller().onReplyClick();
                }
            };
        }
    }

    /**
     * Returning true for every URL means the WebView never navigates by itself; a URL matching
     * none of the five names is dropped without any action.
     */
    class LetterBodyWebViewClient extends WebViewClient {

        private OnLinkClickListener _listener;

        public LetterBodyWebViewClient(OnLinkClickListener listener) {
            _listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Each check compares the whole URL ignoring case, so a link such as "mobile:profile"
            // with anything appended matches none of them.
            if (url.equalsIgnoreCase("mobile:search-result-online"))
                _listener.onOnlineLadiesClick();
            else if (url.equalsIgnoreCase("mobile:search"))
                _listener.onSearchLadiesClick();
            else if (url.equalsIgnoreCase("mobile:mail-inbox"))
                _listener.onInboxClick();
            else if (url.equalsIgnoreCase("mobile:site-link"))
                _listener.onSiteClick();
            else if (url.equalsIgnoreCase("mobile:profile"))
                _listener.onProfileClick();
            return true;
        }
    }
}
