/*
 * Builds the live chat screen from a shared layout: a card for the chat partner, a price
 * description, an embedded chat view and a smiley panel. The constructor loads the layout, watches
 * layout passes to track whether the soft keyboard is up, and fills the lady card from the
 * controller's full profile; updateLadyInfo refills it later. The controller supplies the chat and
 * smiley views, drives the smiley panel and the wait indicator, and receives card, options,
 * end-chat and dialog clicks back through its interface. The keyboard flag and smiley height set
 * here are read by the other methods.
 */
package com.elmelin.anastasiadate.views.live.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.functional.features.ThumbnailsUpdatedLogic;
import com.elmelin.anastasiadate.utils.FeaturesUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ThumbnailUrlConstructor;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;
import com.welrotec.mdtlib.views.shift.ShiftDirection;
import com.welrotec.mdtlib.views.shift.ShiftFrameLayout;

public class LiveChatView extends BasicView<LiveChatViewControllerInterface> {

	private ShiftFrameLayout _topFrame;
	/**
	 * Height of the smiley panel in pixels, read once; it sizes the panel in setSmileysView and is
	 * the shift distance in showSmileys.
	 */
	private int _smilesKeyboardHeight;
	private boolean _isKeyboardShown;

	protected LiveChatView(LiveChatViewControllerInterface viewController) {
		super(viewController, ResourcesUtils.getSpecializedResourceID(viewController.activity(),
				R.layout.view_live_chat));

		_topFrame = view().findViewById(R.id.top_frame);
		_smilesKeyboardHeight = (int) controller().activity().getResources()
				.getDimension(R.dimen.smileys_keyboard_height);

		final int actionBarHeight = (int) controller().activity().getResources()
				.getDimension(R.dimen.action_bar_height);

		// Runs on every layout pass, so the flag keeps up as the keyboard opens and closes.
		view().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int rootViewHeight = view().getRootView().getHeight();

				// Height the window takes from this view, not counting the action bar; above 15%
				// of the root it is taken as the keyboard. Example: root 2000, view 1100, bar 100
				// gives 800, over 300, so shown.
				int heightDiff = rootViewHeight - view().getHeight() - actionBarHeight;
				_isKeyboardShown = heightDiff > (rootViewHeight * 0.15);
			}
		});

		// Gives the description a click handler whose click does nothing.
		new ViewClickHandler(controller(), view().findViewById(R.id.live_chat_description)) {
			@Override
			public void handleClick() {
				// intentionally does nothing
			}
		};

		// With no profile yet this returns early, so the card, options and end-chat handlers are
		// only attached once updateLadyInfo runs with a profile.
		initializeLadyCard();
	}

	public void updateLadyInfo() {
		initializeLadyCard();
	}

	/**
	 * Clears the container first, so repeated calls leave one chat view.
	 */
	public void setChatView(View v) {
		ViewGroup chatLayout = view().findViewById(R.id.chat_view);
		chatLayout.removeAllViews();
		chatLayout.addView(v);
	}

	public void setSmileysView(View v) {
		ViewGroup smileysFrame = view().findViewById(R.id.smileys_frame_view);
		smileysFrame.removeAllViews();
		// Pins the panel to the bottom at the smiley height, matching the distance the top frame
		// shifts in showSmileys.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				_smilesKeyboardHeight, Gravity.BOTTOM);
		smileysFrame.addView(v, layoutParams);
	}

	public void showSmileys(boolean needShowSmileys) {
		if (needShowSmileys) {
			// Lifts the top frame by the panel height to reveal the smileys beneath and hides the
			// description to free room; passing 0 in the other branch puts it back.
			_topFrame.shift(ShiftDirection.Up, _smilesKeyboardHeight, true);
			view().findViewById(R.id.live_chat_description).setVisibility(View.GONE);
		} else {
			_topFrame.shift(ShiftDirection.Up, 0, true);
			view().findViewById(R.id.live_chat_description).setVisibility(View.VISIBLE);
		}
	}

	public void showKeyboardWaitDialog() {
		view().findViewById(R.id.keyboard_wait_dialog).setVisibility(View.VISIBLE);
	}

	public void hideKeyboardWaitDialog() {
		view().findViewById(R.id.keyboard_wait_dialog).setVisibility(View.GONE);
	}

	/**
	 * Fills the card from the controller's profile and attaches its click handlers each time it
	 * runs.
	 */
	private void initializeLadyCard() {
		Member mainLady = controller().fullProfile();
		if (mainLady == null) {
			return;
		}

		Context ctx = controller().activity();
		int bgColor = ctx.getResources().getColor(R.color.bg_live_chat_view);
		// Availability 1 switches to the online card background; any other value keeps the chat
		// background.
		if (mainLady.availability() == 1) {
			bgColor = ctx.getResources().getColor(R.color.bg_lady_card_online);
		}

		LazyLoadImageView photoView = view().findViewById(R.id.list_item_photo);
		// Placeholder shown while the remote photo loads.
		photoView.setDefault(ResourcesUtils.getSpecializedResourceID(DateApplication.getContext(),
				R.drawable.photo_default));

		ConfigurationManager configManager = ResourcesUtils.getConfigurationManager(controller().activity());
		// Because && binds tighter than ||, this reads: server transform on and a thumbnail name,
		// or server transform off and a photo URI. Otherwise the default drawable is set directly.
		if (configManager.imageTransformationOnServerEnabled() && (!TextUtils.isEmpty(mainLady.thumbName()))
				|| (!configManager.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(mainLady.photoUri()))) {

			// Picks the thumbnail or photo URL builder according to the thumbnails feature logic.
			ImageUrlConstructor constructor = FeaturesUtils.featured(
					new ThumbnailUrlConstructor(mainLady.publicId(), mainLady.thumbName()),
					new PhotoUrlConstructor(mainLady.publicId(), mainLady.thumbName()),
					new ThumbnailsUpdatedLogic());

			ImageDescriptionResolver descriptionResolver = new ImageDescriptionResolver(new ImageUrlResolver(
					constructor, mainLady.photoUri()), new ImageTransformationOption[] { ImageTransformationOption.Thumbnail });

			// The post-resize transform is set before the image request, so it is in place when
			// loading starts.
			photoView.setPostresizeTransformDescription(descriptionResolver.postResizeTransformationDescription());
			photoView.setRequestedImage(descriptionResolver.requestedDescription());

		} else {
			photoView.setImageResource(ResourcesUtils.getSpecializedResourceID(DateApplication.getContext(),
					R.drawable.photo_default));
		}

		((TextView) view().findViewById(R.id.list_item_id)).setText(ctx.getString(R.string.id) + String.valueOf(mainLady.publicId()));
		((TextView) view().findViewById(R.id.list_item_name)).setText(mainLady.name());
		((TextView) view().findViewById(R.id.list_item_age)).setText(ctx.getString(R.string.age) + String.valueOf(mainLady.age()));
		((TextView) view().findViewById(R.id.list_item_residence)).setText(mainLady.location());
		// Uses the colour chosen above from the availability check.
		view().findViewById(R.id.live_chat_lady_card).setBackgroundColor(bgColor);
		// INVISIBLE rather than GONE keeps the star's space, so the card layout does not move.
		view().findViewById(R.id.mark_favorite).setVisibility(mainLady.starred() ? View.VISIBLE : View.INVISIBLE);

		new ViewClickHandler(controller(), view().findViewById(R.id.live_chat_lady_card)) {

			@Override
			public void handleClick() {
				controller().onLadyCardClick();
			}

		};

		configureEndChatButton();

		new ViewClickHandler(controller(), view().findViewById(R.id.icon_options)) {

			@Override
			public void handleClick() {
				controller().onOptionsClick();
			}

		};
	}

	@SuppressWarnings("deprecation")
	public void configurePriceDescription(boolean isFree, boolean isDiscounted) {
		TextView tvDescription = view().findViewById(R.id.live_chat_description);
		CharSequence description;
		if (isFree && isDiscounted) {
			description = Html.fromHtml(view().getContext().getString(R.string.free_and_discounted_live_chat_description));
			StrikethroughSpan stspan = new StrikethroughSpan();
			// strike through a single character at a fixed offset of the text
			((Spannable) description).setSpan(stspan, 56, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if (isFree) {
			description = Html.fromHtml(view().getContext().getString(R.string.free_live_chat_description));
		}
		else if (isDiscounted) {
			description = Html.fromHtml(view().getContext().getString(R.string.discounted_live_chat_description));
			StrikethroughSpan stspan = new StrikethroughSpan();
			// strike through a single character at a fixed offset of the text
			((Spannable) description).setSpan(stspan, 25, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else {
			description = Html.fromHtml(view().getContext().getString(R.string.live_chat_description));
		}
		if (ConfigurationManager.instance().isPhotoSharingAvailable()) {
			String attachDescription = view().getContext().getString(R.string.photo_sharing_chat_description);
			// Fills the price placeholder in the sharing text.
			attachDescription = attachDescription.replace("__count__", String.valueOf(controller().chatPhotoPrice()));
			// toString drops any HTML styling from the sharing text, so only the first part keeps
			// its spans.
			description = TextUtils.concat(description, Html.fromHtml(attachDescription).toString());
		}
		tvDescription.setText(description);
	}

	/**
	 * Reflects the most recent layout pass, not a live check.
	 */
	public boolean isKeyboardShown() {
		return _isKeyboardShown;
	}

	public void showConnectionErrorDialog() {
		new AlertDialog.Builder(controller().activity())
				.setMessage(R.string.error_server_connection_timeout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button hands control back to the controller to refresh the
						// chat.
						controller().updateChatAfterConnectionError();
					}
				})
				.show();
	}

	private void configureEndChatButton() {
		new ViewClickHandler(controller(), view(), R.id.end_chat) {

			@Override
			public void handleClick() {
				controller().onEndChatClick();
			}
		};

	}

}
