package com.welrotec.mdtlib.views.shift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose content can be moved away from its place; a shift of 0 puts it back.
 */
public class ShiftFrameLayout extends FrameLayout {
    /**
     * Duration of an animated shift, in milliseconds.
     */
    private static final int ANIMATION_MS = 200;

    public ShiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the content to px pixels from its place in the given direction.
     */
    public void shift(ShiftDirection direction, int px, boolean animated) {
        // Up and Left move toward smaller coordinates. For example, Up by 30 sets translationY to
        // -30 and Down by 30 sets it to +30.
        final int offset = direction == ShiftDirection.Up || direction == ShiftDirection.Left ? -px : px;
        final boolean vertical = direction == ShiftDirection.Up || direction == ShiftDirection.Down;
        // Translation is absolute and not added up. Shifting by 30 twice leaves the content at 30,
        // and 0 puts it back in place.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (animated) {
                if (vertical) {
                    // A later animate() call on the same property of this child replaces the
                    // running one.
                    child.animate().translationY(offset).setDuration(ANIMATION_MS);
                } else {
                    child.animate().translationX(offset).setDuration(ANIMATION_MS);
                }
            } else if (vertical) {
                child.setTranslationY(offset);
            } else {
                child.setTranslationX(offset);
            }
        }
    }
}
