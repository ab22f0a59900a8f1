/*
 * Lays out the cam share screen as a state machine over ScreenStateLayout, where each state pairs
 * an upward shift of the cam share frame with a height for the chat log frame. The first global
 * layout pass reads dimension resources, sizes the children and applies the starting state. Later
 * passes detect the soft keyboard from the root-versus-view height gap and hand over to
 * layoutForKeyboard. Swipes, the smileys panel, the keyboard and setToNormalLayoutState all move
 * between states through changeLayoutState, which records the state being left in _lastLayout so
 * that hiding the keyboard or smileys can return to it. Animated chat log resizes set _isMoving,
 * which blocks swipes until the animation ends.
 */
package com.elmelin.anastasiadate.views.live.camshare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.gesture.GestureOverlayView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.VerticalResizeAnimation;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.elmelin.anastasiadate.widget.swipe.SwipeDetector;
import com.elmelin.anastasiadate.widget.swipe.SwipeListener;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;
import com.welrotec.mdtlib.views.shift.ShiftDirection;
import com.welrotec.mdtlib.views.shift.ShiftFrameLayout;

public class CamShareView extends BasicView<CamShareViewControllerInterface> {

    /**
     * Starting state, applied without animation on the first layout pass. InitializeState in
     * _lastLayout makes that first call take the branch that both shifts and resizes.
     */
    private ScreenStateLayout _currentLayout = ScreenStateLayout.OpeningWithoutNavBarState;
    private ScreenStateLayout _lastLayout = ScreenStateLayout.InitializeState;

    private ActionBar _actionBar;

    private ShiftFrameLayout _camShareFrame;
    /**
     * State to apply once the keyboard hides, or null for none. It is set by
     * setToNormalLayoutState and when the keyboard opens over smileys, and layoutForKeyboard
     * clears it after use.
     */
    private ScreenStateLayout _neededStateAfterKeyboardHides = null;
    private int _viewHeight;
    private int _camShareVideoHeight;
    private int _actionBarFrameHeight;
    private int _smilesKeyboardHeight;
    /**
     * Height the chat log frame was last sized to. resizeList sets it to each target at once, so
     * the next resize starts from the target even while an animation is still running.
     */
    private int _chatLogHeight;
    private int _bottomFrameHeight;
    private boolean _isFirstLoadView = true;

    private boolean _isKeyboardShown;

    /**
     * True while an animated chat log resize runs, and swipes are ignored meanwhile. Unanimated
     * resizes and frame shifts never change it.
     */
    private boolean _isMoving;

    /**
     * Within this class, the three Normal states are entered only through setToNormalLayoutState
     * and then by swipes among themselves. The two Opening states swipe only between each other.
     */
    enum ScreenStateLayout {
        InitializeState, OpeningWithoutNavBarState, OpeningWithNavBarState, KeyboardShownState,
        SmileysShownState, NormalTopState, NormalMiddleState, NormalBottomState
    }

    /**
     * If the keyboard or smileys are up, they are hidden first. With the keyboard up, the middle
     * state is applied once layoutForKeyboard sees the keyboard hide; smileys hide at once, so
     * then it is applied at once.
     */
    public void setToNormalLayoutState() {
        if (_currentLayout != ScreenStateLayout.SmileysShownState && _currentLayout != ScreenStateLayout.KeyboardShownState) {
            changeLayoutState(ScreenStateLayout.NormalMiddleState, true);
        } else {
            controller().hideKeyboardAndSmileys();
            if (_isKeyboardShown)
                _neededStateAfterKeyboardHides = ScreenStateLayout.NormalMiddleState;
            else
                changeLayoutState(ScreenStateLayout.NormalMiddleState, true);
        }
    }

    protected CamShareView(CamShareViewControllerInterface controller) {
        super(controller, R.layout.view_cam_share);
        initializeActionBar();
        trackViewTreeChanges();
        initializeSwipeDetector();
        // Clicks on the chat description reach a handler that does nothing.
        new ViewClickHandler(controller(), view().findViewById(R.id.cameshare_chat_description)) {
            @Override
            public void handleClick() {
                // do nothing
            }
        };
    }

    private void trackViewTreeChanges() {
        view().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Refreshed on every pass, so any size computed later in this pass, including
                // those for the keyboard state, uses the view's current height, which is smaller
                // while the keyboard is up.
                _viewHeight = view().getHeight();

                //current view have not been rendered on first launch(so we just take all values that need to be initialized - on first rendering)
                if (_isFirstLoadView) {
                    _isFirstLoadView = false;
                    _actionBarFrameHeight = (int) controller().activity().getResources().getDimension(R.dimen.action_bar_height);
                    _bottomFrameHeight = (int) controller().activity().getResources().getDimension(R.dimen.cam_share_bottom_frame_height);
                    _camShareVideoHeight = (int) controller().activity().getResources().getDimension(R.dimen.cam_share_video_frame_height);
                    _camShareFrame = view().findViewById(R.id.cam_share_frame);
                    _smilesKeyboardHeight = (int) controller().activity().getResources().getDimension(R.dimen.smileys_keyboard_height);
                    // Example: a 1000 px view with a 400 px video frame gives a 600 px starting
                    // chat log.
                    _chatLogHeight = _viewHeight - _camShareVideoHeight;
                    updatedChildrenHeight();
                    // _camShareFrame is null until the line above runs, so changeLayoutState must
                    // not be called before this first pass.
                    changeLayoutState(_currentLayout, false);
                }

                //keyboard is considered shown if the root view is more than 500 px taller than this view
                int heightDiff = view().getRootView().getHeight() - view().getHeight();
                boolean wasKeyboardShown = _isKeyboardShown;
                _isKeyboardShown = heightDiff > 500;

                //needed to prevent unneeded re-layouting on event call if state not changed
                if (wasKeyboardShown != _isKeyboardShown) {
                    layoutForKeyboard();
                }
            }
        });
    }

    /**
     * Replaces whatever the chat container held with the given view. The smileys and video setters
     * below do the same on their own containers.
     */
    public void setChatView(View chatView) {
        ((ViewGroup) view().findViewById(R.id.camshare_chat_view)).removeAllViews();
        ((ViewGroup) view().findViewById(R.id.camshare_chat_view)).addView(chatView);
    }

    public void setSmileysView(View smileysView) {
        ((ViewGroup) view().findViewById(R.id.smileys_frame_view)).removeAllViews();
        ((ViewGroup) view().findViewById(R.id.smileys_frame_view)).addView(smileysView);
    }

    public void setVideoView(View videoView) {
        ((ViewGroup) view().findViewById(R.id.camshare_video_holder)).removeAllViews();
        ((ViewGroup) view().findViewById(R.id.camshare_video_holder)).addView(videoView);
    }

    public void showSmileys(boolean isNeedToShow) {
        if (isNeedToShow) {
            // Showing smileys only shifts the frame, and the chat log keeps its height.
            changeLayoutState(ScreenStateLayout.SmileysShownState, false);
            view().findViewById(R.id.cameshare_chat_description).setVisibility(View.GONE);
        } else if (_currentLayout == ScreenStateLayout.SmileysShownState) {
            // Hiding acts only from the smileys state and returns to the state stored before it. A
            // hide request in any other state is ignored.
            changeLayoutState(_lastLayout, false);
            view().findViewById(R.id.cameshare_chat_description).setVisibility(View.VISIBLE);
        }
    }

    public void showKeyboardWaitDialog() {
        View keyboardWaitView = view().findViewById(R.id.keyboard_wait_dialog);
        keyboardWaitView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboardWaitDialog() {
        View keyboardWaitView = view().findViewById(R.id.keyboard_wait_dialog);
        keyboardWaitView.setVisibility(View.GONE);
    }

    // the chat description is shown only while neither the keyboard nor the smileys are visible
    private void layoutForKeyboard() {
        if (_isKeyboardShown) {
            changeLayoutState(ScreenStateLayout.KeyboardShownState, false);
            view().findViewById(R.id.cameshare_chat_description).setVisibility(View.GONE);
        } else if (_currentLayout == ScreenStateLayout.SmileysShownState) {
            if (_lastLayout == ScreenStateLayout.OpeningWithNavBarState) {
                // Sized back here because changeLayoutState skips the resize when leaving smileys
                // for an opening state, and the keyboard state had enlarged the list.
                resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight + _actionBarFrameHeight) - _bottomFrameHeight, false);
            } else if (_lastLayout == ScreenStateLayout.OpeningWithoutNavBarState) {
                resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight - _bottomFrameHeight, false);
            }
            // This call makes _lastLayout the smileys state. showSmileys then re-enters smileys
            // from the restored state, which sets _lastLayout back to that state.
            changeLayoutState(_lastLayout, false);
            showSmileys(true);
        } else if (_neededStateAfterKeyboardHides != null) {
            changeLayoutState(_neededStateAfterKeyboardHides, false);
            _neededStateAfterKeyboardHides = null;
            view().findViewById(R.id.cameshare_chat_description).setVisibility(View.VISIBLE);
        } else {
            changeLayoutState(_lastLayout, false);
            view().findViewById(R.id.cameshare_chat_description).setVisibility(View.VISIBLE);

        }
    }

    public void showConnectionErrorDialog() {
        // Only the OK button calls updateChatAfterConnectionError.
        new AlertDialog.Builder(controller().activity()).setMessage(R.string.error_server_connection_timeout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        controller().updateChatAfterConnectionError();
                    }
                }).show();
    }

    public void updateView() {
        // Refreshes only the subtitle, from the current profile's online status.
        _actionBar.setSubTitle(getOnlineStatus());
    }

    /**
     * Example with view 1000, video 400, action bar 100 and bottom frame 150: the top frame
     * becomes 500, the chat log 600 and the cam share frame 1250. The frame exceeds the view by
     * exactly the action bar and bottom frame heights, which are what the shift amounts in
     * changeLayoutState are built from.
     */
    private void updatedChildrenHeight() {
        View camShareVideoView = view().findViewById(R.id.top_video_frame);
        camShareVideoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                _camShareVideoHeight + _actionBarFrameHeight));

        View chatLogView = view().findViewById(R.id.chat_log_frame);
        chatLogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                _viewHeight - _camShareVideoHeight));

        _camShareFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                _viewHeight + _bottomFrameHeight + _actionBarFrameHeight));
    }

    private void initializeActionBar() {
        _actionBar = view().findViewById(R.id.action_bar);
        _actionBar.setTitle(R.string.bar_title_cam_share);
        _actionBar.setSubTitle(getOnlineStatus());
        // The left action runs the controller's back handling, with the back icon resolved through
        // ResourcesUtils.
        _actionBar.setLeftAction(controller(), new ActionInfo(new Runnable() {
            @Override
            public void run() {
                controller().onBackAction();
            }
        }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.BACK.iconId())));
    }

    private String getOnlineStatus() {
        // A null profile or an availability of exactly 0 counts as offline. Any other value,
        // negative included, counts as online.
        if (controller().fullProfile() == null || controller().fullProfile().availability() == 0)
            return controller().activity().getString(R.string.offline);
        else
            return controller().activity().getString(R.string.online);
    }

    private void initializeSwipeDetector() {
        // The runnables for up and down swipes are built once here, and they read the layout state
        // when they run.
        SwipeListener swipeListener = new SwipeListener(controller().activity())
                .withOnUpSwipeRunnable(onUpSwipe()).withOnDownSwipeRunnable(onDownSwipe())
                .withViewController(controller());

        SwipeDetector swipeDetector = new SwipeDetector(
                controller().activity(), (GestureOverlayView) view().findViewById(R.id.frame_gesture_overlay),
                swipeListener);
    }

    /**
     * Shifts the cam share frame up by an amount that depends on the target state, and for some
     * targets also on the state being left. It then resizes the chat log from _chatLogHeight
     * unless the target is smileys or an opening state reached from smileys. Finally it updates
     * _lastLayout and _currentLayout.
     */
    private void changeLayoutState(ScreenStateLayout newScreenState, boolean withAnimation) {
        switch (newScreenState) {
            case InitializeState:
            case OpeningWithoutNavBarState:
                // Every branch shifts by the action bar height, and only the move out of smileys
                // skips the resize. With the example sizes the list becomes 1000 − 400 − 150 =
                // 450.
                if (_currentLayout == ScreenStateLayout.OpeningWithNavBarState ||
                        _currentLayout == ScreenStateLayout.KeyboardShownState || _lastLayout == ScreenStateLayout.InitializeState) {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight, withAnimation);
                    resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight - _bottomFrameHeight, withAnimation);
                } else {
                    if (_currentLayout == ScreenStateLayout.SmileysShownState) {
                        _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight, withAnimation);
                    } else {
                        _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight, withAnimation);
                        resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight - _bottomFrameHeight, withAnimation);
                    }
                }
                break;
            case OpeningWithNavBarState:
                if (_currentLayout == ScreenStateLayout.OpeningWithoutNavBarState || _currentLayout == ScreenStateLayout.KeyboardShownState) {
                    _camShareFrame.shift(ShiftDirection.Up, 0, withAnimation);
                    // No shift, and the list also gives up the action bar height: 1000 − 500 − 150
                    // = 350 in the example.
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight + _actionBarFrameHeight) - _bottomFrameHeight, withAnimation);

                } else {
                    if (_currentLayout == ScreenStateLayout.SmileysShownState) {
                        _camShareFrame.shift(ShiftDirection.Up, 0, withAnimation);
                    } else {
                        _camShareFrame.shift(ShiftDirection.Up, 0, withAnimation);
                        resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight + _actionBarFrameHeight) - _bottomFrameHeight, withAnimation);
                    }
                }
                break;
            // The extra 200 is raw pixels. _viewHeight here is already the reduced height from the
            // current layout pass. Coming from the middle state, the bottom frame height is added
            // to both the shift and the list.
            case KeyboardShownState:
                if (_currentLayout == ScreenStateLayout.OpeningWithNavBarState || _currentLayout == ScreenStateLayout.NormalTopState) {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + 200, withAnimation);
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight - 200), withAnimation);
                } else if (_currentLayout == ScreenStateLayout.OpeningWithoutNavBarState || _currentLayout == ScreenStateLayout.NormalBottomState) {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + 200, withAnimation);
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight - 200), withAnimation);
                } else if (_currentLayout == ScreenStateLayout.NormalMiddleState) {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + 200 + _bottomFrameHeight, withAnimation);
                    resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight + 200 + _bottomFrameHeight, withAnimation);
                } else {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + 200, withAnimation);
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight - 200), withAnimation);
                }
                break;
            case SmileysShownState:
                // Only the frame moves. The amount depends on the state being left. Example with
                // smileys 300, bottom frame 150 and action bar 100: 150 from the nav bar states,
                // 250 from OpeningWithoutNavBarState and 400 from the middle or bottom state.
                if (_currentLayout == ScreenStateLayout.OpeningWithNavBarState || _currentLayout == ScreenStateLayout.NormalTopState) {
                    _camShareFrame.shift(ShiftDirection.Up, _smilesKeyboardHeight - _bottomFrameHeight, withAnimation);
                } else if (_currentLayout == ScreenStateLayout.OpeningWithoutNavBarState) {
                    _camShareFrame.shift(ShiftDirection.Up, _smilesKeyboardHeight + (_actionBarFrameHeight - _bottomFrameHeight), withAnimation);
                } else if (_currentLayout == ScreenStateLayout.NormalMiddleState || _currentLayout == ScreenStateLayout.NormalBottomState) {
                    _camShareFrame.shift(ShiftDirection.Up, _smilesKeyboardHeight + _actionBarFrameHeight, withAnimation);
                } else {
                    _camShareFrame.shift(ShiftDirection.Up, _smilesKeyboardHeight - _bottomFrameHeight, withAnimation);
                }
                break;
            case NormalTopState:
                _camShareFrame.shift(ShiftDirection.Up, 0, withAnimation);
                // The list also gains the controller's input view height: 1000 − 400 − 100 + input
                // in the example.
                resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight - _actionBarFrameHeight
                        + controller().inputViewHeight(), withAnimation);
                break;
            case NormalMiddleState:
                // Example: shift 100, list 600.
                _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight, withAnimation);
                resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight, withAnimation);
                break;
            case NormalBottomState:
                // Example: shift 250, list 600.
                _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + _bottomFrameHeight, withAnimation);
                resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight, withAnimation);
                break;
        }
        // When the keyboard opens over smileys, the state from before the smileys is kept so that
        // it can be restored when the keyboard hides.
        if (_currentLayout == ScreenStateLayout.SmileysShownState && newScreenState == ScreenStateLayout.KeyboardShownState) {
            _neededStateAfterKeyboardHides = _lastLayout;
        }
        // A move from keyboard to smileys leaves _lastLayout as the state from before the
        // keyboard, and layoutForKeyboard relies on this.
        if (newScreenState != ScreenStateLayout.SmileysShownState || _currentLayout != ScreenStateLayout.KeyboardShownState) {
            _lastLayout = _currentLayout;
        }
        _currentLayout = newScreenState;
    }

    private Runnable onDownSwipe() {
        return new Runnable() {
            @Override
            public void run() {
                // Ignored while the keyboard or smileys are up or an animated resize runs. Any
                // state not listed below is left unchanged.
                if (!_isKeyboardShown && !controller().smileysShown() && !_isMoving) {
                    switch (_currentLayout) {
                        case OpeningWithoutNavBarState:
                            changeLayoutState(ScreenStateLayout.OpeningWithNavBarState, true);
                            break;
                        case NormalMiddleState:
                            changeLayoutState(ScreenStateLayout.NormalTopState, true);
                            break;
                        case NormalBottomState:
                            changeLayoutState(ScreenStateLayout.NormalMiddleState, true);
                            break;
                    }
                }
            }
        };
    }

    private Runnable onUpSwipe() {
        return new Runnable() {
            @Override
            public void run() {
                // Same guards as the down swipe, moving each listed state one step the other way.
                if (!_isKeyboardShown && !controller().smileysShown() && !_isMoving) {
                    switch (_currentLayout) {
                        case OpeningWithNavBarState:
                            changeLayoutState(ScreenStateLayout.OpeningWithoutNavBarState, true);
                            break;
                        case NormalTopState:
                            changeLayoutState(ScreenStateLayout.NormalMiddleState, true);
                            break;
                        case NormalMiddleState:
                            changeLayoutState(ScreenStateLayout.NormalBottomState, true);
                            break;
                    }
                }
            }
        };
    }

    /**
     * Callers pass _chatLogHeight as startHeight. Without animation the height is set directly and
     * a layout is requested.
     */
    private void resizeList(float startHeight, float endHeight, boolean withAnimation) {
        FrameLayout chatView = view().findViewById(R.id.chat_log_frame);
        // Recorded before any animation starts, so it always holds the target height.
        _chatLogHeight = (int) endHeight;
        if (withAnimation) {
            VerticalResizeAnimation chatAnimation = new VerticalResizeAnimation(chatView, startHeight, endHeight, new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    _isMoving = false;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    _isMoving = true;
                }
            });
            chatView.startAnimation(chatAnimation);
        } else {
            chatView.getLayoutParams().height = (int) endHeight;
            chatView.requestLayout();
        }
    }

    /**
     * Result of the latest global layout pass, not a live query.
     */
    public boolean isKeyboardShown() {
        return _isKeyboardShown;
    }
}
