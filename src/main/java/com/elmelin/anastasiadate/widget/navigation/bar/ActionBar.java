/*
 * A custom top bar view that inflates a layout resource picked by ResourcesUtils into itself,
 * caches its child views and offers setters that fill and reveal single slots: a logo, a title and
 * subtitle, left and right action buttons, two checkable center actions with counters, and middle
 * and right side actions. All cached views start hidden through reset, which a caller can also
 * invoke to clear the bar before configuring it again, and each setter turns on only what it
 * touches. Plain actions run their handler on every click, while checkable ones toggle a selected
 * state and run only when turned on; both hand focus back to the bar.
 */
package com.elmelin.anastasiadate.widget.navigation.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.interfaces.ViewController;

public class ActionBar extends FrameLayout {
    private ImageView _leftLogo;

    private ImageView _centerLeftAction;
    private FrameLayout _centerLeftActionParent;
    private ImageView _centerRightAction;
    private FrameLayout _centerRightActionParent;

    private ImageView _leftAction;
    private FrameLayout _leftActionParent;
    private ImageView _rightActionButton;
    private TextView _centerLeftActionCounter;
    private TextView _centerRightActionCounter;
    private FrameLayout _rightActionParent;
    private LinearLayout _titlesParent;

    private TextView _title;
    private TextView _subTitle;

    private LazyLoadImageView _leftSideLogo;
    private TextView _leftSideText;

    private FrameLayout _middleSideActionParent;
    private ImageView _middleSideAction;

    private FrameLayout _rightSideActionParent;
    private ImageView _rightSideAction;

    private LinearLayout _leftSideActionParent;

    /**
     * All three constructors finish with initialize, so every field is assigned before any public
     * method can be called.
     */
    public ActionBar(final Context context) {
        super(context);

        initialize();
    }

    public ActionBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public ActionBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    /**
     * Shows both the container and the icon, then wires the click and the icon through
     * setActionButton; both stay visible until reset.
     */
    public void setMiddleSideAction(ViewController viewController, final ActionInfo actionInfo) {
        _middleSideActionParent.setVisibility(VISIBLE);
        _middleSideAction.setVisibility(VISIBLE);

        setActionButton(viewController, actionInfo, _middleSideActionParent, _middleSideAction);
    }

    public void setRightSideAction(ViewController viewController, final ActionInfo actionInfo) {
        _rightSideActionParent.setVisibility(VISIBLE);
        _rightSideAction.setVisibility(VISIBLE);

        setActionButton(viewController, actionInfo, _rightSideActionParent, _rightSideAction);
    }

    /**
     * @param resourceId - drawable resource identifier
     */
    public void setLeftLogo(final int resourceId) {
        _leftLogo.setImageResource(resourceId);
        _leftLogo.setVisibility(VISIBLE);
    }

    public void setLeftAction(ViewController viewController, final ActionInfo actionInfo) {
        setActionButton(viewController, actionInfo, _leftActionParent, _leftAction);
    }

    /**
     * Checkable actions take no controller, so their click handler is built with null. The
     * selection state lives on the parent container, which the select and unselect methods below
     * also change without running the handler.
     */
    public void setCenterLeftAction(final ActionInfo actionInfo) {
        setCheckableAction(actionInfo, _centerLeftActionParent, _centerLeftAction);
    }

    public void setCenterRightAction(final ActionInfo actionInfo) {
        setCheckableAction(actionInfo, _centerRightActionParent, _centerRightAction);
    }

    public void setRightAction(ViewController viewController, final ActionInfo actionInfo) {
        setActionButton(viewController, actionInfo, _rightActionParent, _rightActionButton);
    }

    /**
     * Both the titles container and the title view are made visible because reset hides them
     * separately; showing only the title would leave it inside a gone parent.
     */
    public void setTitle(final String title) {
        _titlesParent.setVisibility(VISIBLE);
        _title.setVisibility(VISIBLE);
        _title.setText(title);
    }

    public void setTitle(final int titleResId) {
        _titlesParent.setVisibility(VISIBLE);
        _title.setVisibility(VISIBLE);
        _title.setText(titleResId);
    }

    public void setSubTitle(final String subTitle) {
        _titlesParent.setVisibility(VISIBLE);
        _subTitle.setVisibility(VISIBLE);
        _subTitle.setText(subTitle);
    }

    /**
     * A positive value shows the number, so 3 shows "3". Zero or a negative value hides the view
     * as INVISIBLE, so it keeps its space and the layout does not shift.
     */
    private void setCounter(final TextView textView, final int value) {
        if (value > 0) {
            textView.setVisibility(VISIBLE);
            textView.setText(String.valueOf(value));
        } else {
            textView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Changes the enabled state of the right action's container only; the icon view keeps its own
     * state.
     */
    public void setEnabledRightButton(boolean enabled) {
        _rightActionParent.setEnabled(enabled);
    }

    public void setCenterLeftCounterValue(final int value) {
        setCounter(_centerLeftActionCounter, value);
    }

    public void setCenterRightCounterValue(final int value) {
        setCounter(_centerRightActionCounter, value);
    }

    public void unselectCenterRightAction() {
        _centerRightActionParent.setSelected(false);
    }

    public void unselectCenterLeftAction() {
        _centerLeftActionParent.setSelected(false);
    }

    public void selectCenterRightAction() {
        _centerRightActionParent.setSelected(true);
    }

    public void selectCenterLeftAction() {
        _centerLeftActionParent.setSelected(true);
    }

    /**
     * Returns the view's left edge in window coordinates, read from the first slot of the array
     * that getLocationInWindow fills.
     */
    private int getXLocationInWindow(final View view) {
        final int[] location = { 0, 0 };
        view.getLocationInWindow(location);

        return location[0];
    }

    /**
     * The horizontal center of the icon: a left edge of 100 and a width of 48 give 124. Before
     * layout the width is 0, so the result is just the left edge.
     */
    public int getCenterRightButtonCenterPosition() {
        return getXLocationInWindow(_centerRightAction) + _centerRightAction.getWidth() / 2;
    }

    public int getCenterLeftButtonCenterPosition() {
        return getXLocationInWindow(_centerLeftAction) + _centerLeftAction.getWidth() / 2;
    }

    private void initialize() {
        // Inflates directly into this view, so the child ids looked up below come from that
        // layout.
        LayoutInflater.from(getContext()).inflate(ResourcesUtils.getSpecializedResourceID(getContext(), R.layout.action_bar), this);

        // Touches on the bar itself are consumed and pull focus here, which takes focus away from
        // whichever view held it.
        setFocusableInTouchMode(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                requestFocus();
                return true;
            }
        });

        // The background depends on which of four app name strings matches the resources
        // configuration, ignoring case; if none matches, the existing background stays.
        if (ResourcesUtils.getResourcesConfiguration(getContext()).equalsIgnoreCase(getContext().getResources().getString(R.string.asian_beauties_app))) {
            setBackgroundResource(R.drawable.bar_bg_red);
        } else if (ResourcesUtils.getResourcesConfiguration(getContext()).equalsIgnoreCase(getContext().getResources().getString(R.string.anastasia_date_app))) {
            setBackgroundResource(R.drawable.action_bar_blue);
        } else if (ResourcesUtils.getResourcesConfiguration(getContext()).equalsIgnoreCase(getContext().getResources().getString(R.string.amo_latina_app))) {
            setBackgroundResource(R.drawable.action_bar_orange);
        } else if (ResourcesUtils.getResourcesConfiguration(getContext()).equalsIgnoreCase(getContext().getResources().getString(R.string.russian_brides_app))) {
            setBackgroundResource(R.drawable.action_bar_red);
        }

        _leftLogo = findViewById(R.id.left_logo);

        _leftAction = findViewById(R.id.left_action);
        _leftActionParent = findViewById(R.id.left_action_parent);
        _rightActionButton = findViewById(R.id.right_action_button);
        _centerLeftActionCounter = findViewById(R.id.center_left_action_counter);
        _centerRightActionCounter = findViewById(R.id.center_right_action_counter);
        _rightActionParent = findViewById(R.id.right_action_parent);
        _titlesParent = findViewById(R.id.titles_parent);

        _centerLeftAction = findViewById(R.id.center_left_action);
        _centerLeftActionParent = findViewById(R.id.center_left_action_parent);
        _centerRightAction = findViewById(R.id.center_right_action);
        _centerRightActionParent = findViewById(R.id.center_right_action_parent);

        _title = findViewById(R.id.title);
        _subTitle = findViewById(R.id.sub_title);

        _leftSideLogo = findViewById(R.id.left_side_logo);
        _leftSideText = findViewById(R.id.left_side_text);

        _middleSideActionParent = findViewById(R.id.middle_side_action_parent);
        _middleSideAction = findViewById(R.id.middle_side_action);

        _rightSideActionParent = findViewById(R.id.right_side_action_parent);
        _rightSideAction = findViewById(R.id.right_side_action);

        _leftSideActionParent = findViewById(R.id.left_side_action_parent);

        // reset must run after all the lookups, since it touches every cached view; a view missing
        // from the inflated layout would make it fail here with a NullPointerException.
        reset();
    }

    /**
     * Returns the bar to its blank state. Most slots become GONE, but the right action and both
     * counters become INVISIBLE so they keep their space.
     */
    public void reset() {
        _leftLogo.setVisibility(GONE);

        _leftAction.setVisibility(GONE);
        _leftActionParent.setVisibility(GONE);
        _rightActionButton.setVisibility(INVISIBLE);
        _rightActionParent.setVisibility(INVISIBLE);

        _centerLeftActionCounter.setVisibility(INVISIBLE);
        _centerRightActionCounter.setVisibility(INVISIBLE);

        _titlesParent.setVisibility(GONE);

        _centerLeftAction.setVisibility(GONE);
        _centerLeftActionParent.setVisibility(GONE);
        _centerRightAction.setVisibility(GONE);
        _centerRightActionParent.setVisibility(GONE);

        _title.setVisibility(GONE);
        _subTitle.setVisibility(GONE);

        _leftSideText.setVisibility(GONE);
        _leftSideLogo.setVisibility(GONE);

        _middleSideActionParent.setVisibility(GONE);
        _middleSideAction.setVisibility(GONE);

        _rightSideActionParent.setVisibility(GONE);
        _rightSideAction.setVisibility(GONE);

        _leftSideActionParent.setVisibility(GONE);
    }

    /**
     * The handler object is not stored; its handleClick runs the action and then requests focus
     * for the bar. An icon id of 0 leaves the current image in place, such as one set in the
     * layout, while any other id replaces it.
     */
    private void setActionButton(final ViewController viewController, final ActionInfo actionInfo, final View parentView, final ImageView actionImage) {
        new ViewClickHandler(viewController, parentView) {

            @Override
            public void handleClick() {
                actionInfo.actionHandler().run();
                ActionBar.this.requestFocus();
            }
        };

        if (actionInfo.buttonIconId() != 0) {
            actionImage.setImageResource(actionInfo.buttonIconId());
        }

        actionImage.setVisibility(VISIBLE);
        parentView.setVisibility(VISIBLE);
    }

    /**
     * Each click flips the container's selected flag and runs the action only when the new state
     * is selected, so a second click deselects without calling it. Unlike setActionButton, this
     * always applies the icon id.
     */
    private void setCheckableAction(final ActionInfo actionInfo, final View clickArea, final ImageView actionImage) {
        new ViewClickHandler(null, clickArea) {

            @Override
            public void handleClick() {
                clickArea.setSelected(!clickArea.isSelected());
                if (clickArea.isSelected()) {
                    actionInfo.actionHandler().run();
                }
                ActionBar.this.requestFocus();
            }
        };

        actionImage.setImageResource(actionInfo.buttonIconId());
        actionImage.setVisibility(VISIBLE);
        clickArea.setVisibility(VISIBLE);
    }
}
