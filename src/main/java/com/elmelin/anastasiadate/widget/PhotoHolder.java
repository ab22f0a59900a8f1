/*
 * Stacks a full-size, lazily loaded photo and a centred placeholder in one frame. From
 * construction the placeholder is visible and the photo is gone, until setPhoto swaps them. The
 * other setters only style one of the two children. isDummyState tells the state by reading the
 * placeholder's visibility, and once setPhoto is called no method here shows the placeholder
 * again.
 */
package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;

/**
 * One slot of the profile's photos: the photo, or until one is set a dummy with a camera icon and
 * an invitation to upload.
 */
public class PhotoHolder extends FrameLayout {
    private final LazyLoadImageView _photo;
    private final LinearLayout _dummy;
    private final ImageView _icon;
    private final TextView _dummyText;

    public PhotoHolder(Context context) {
        super(context);
        _photo = new LazyLoadImageView(context);
        _photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Starts hidden, so the placeholder is what shows until a photo is set.
        _photo.setVisibility(GONE);
        addView(_photo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _dummy = new LinearLayout(context);
        _dummy.setOrientation(LinearLayout.VERTICAL);
        _dummy.setGravity(Gravity.CENTER);
        _icon = new ImageView(context);
        _dummy.addView(_icon);
        _dummyText = new TextView(context);
        _dummyText.setGravity(Gravity.CENTER);
        _dummy.addView(_dummyText);
        // Added after the photo, so it would be drawn on top if both were visible.
        addView(_dummy, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Colours only the placeholder's text.
     */
    public void setReviewColor(int color) {
        _dummyText.setTextColor(color);
    }

    public void setIcon(int drawableRes) {
        _icon.setImageResource(drawableRes);
    }

    public void setPhotoBackgroundColor(int color) {
        _photo.setBackgroundColor(color);
    }

    public void setDummyBackground(int drawableRes) {
        _dummy.setBackgroundResource(drawableRes);
    }

    public void setDummyText(String text) {
        _dummyText.setText(text);
    }

    /**
     * Visibility is switched before the image is requested, so the image view is already shown
     * while it loads.
     */
    public void setPhoto(Description photo) {
        _photo.setVisibility(VISIBLE);
        _dummy.setVisibility(GONE);
        _photo.setRequestedImage(photo);
    }

    /**
     * True until the first setPhoto call.
     */
    public boolean isDummyState() {
        return _dummy.getVisibility() == View.VISIBLE;
    }
}
