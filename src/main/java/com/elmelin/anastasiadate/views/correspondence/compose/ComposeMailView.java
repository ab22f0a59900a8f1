/*
 * Builds the letter-composing screen: a body text field and an action bar whose send and cancel
 * buttons hand off to the controller. After every edit, the text is re-checked and the send button
 * is enabled or disabled to match. The constructor must find both widgets before
 * configureActionBar runs, because that method reads the field's length and sets up the bar. State
 * is saved as a closure that holds a snapshot of the body text; recallState applies that closure
 * to a view.
 */
package com.elmelin.anastasiadate.views.correspondence.compose;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Person;
import com.elmelin.anastasiadate.utils.KeyboardUtils;
import com.elmelin.anastasiadate.utils.LettersUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.welrotec.mdtlib.concurrency.CTHandler;
import com.welrotec.mdtlib.views.BasicView;
import com.welrotec.mdtlib.views.RestoreStateClosure;
import com.welrotec.mdtlib.views.interfaces.StatefulView;

public class ComposeMailView extends BasicView<ComposeMailViewControllerInterface> implements StatefulView<RestoreStateClosure<ComposeMailView>> {

    private final EditText _composeBodyEditText;
    private ActionBar _actionBar;


    protected ComposeMailView(final ComposeMailViewControllerInterface owner) {
        super(owner, R.layout.view_compose_mail);

        _composeBodyEditText = view().findViewById(R.id.compose_body);
        _composeBodyEditText.setCursorVisible(true);
        // Focus goes to the body at construction, so typing can begin without a tap.
        _composeBodyEditText.requestFocus();

        _actionBar = view().findViewById(R.id.action_bar);

        _composeBodyEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed here on both down and up, and the controller gets
                // handleBack on the up only, once per press; other keys fall through to normal
                // editing.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        controller().handleBack();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        _composeBodyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is checked after every change, not just the edited span,
                // so the send button always reflects the full body.
                boolean contentIsValid = LettersUtils.letterContentIsValid(s.toString());
                setEnabledSendButton(contentIsValid);
            }
        });


        // Runs last because it needs both _actionBar and _composeBodyEditText to be assigned.
        configureActionBar();
    }

    private void setEnabledSendButton(boolean enable){
        _actionBar.setEnabledRightButton(enable);
    }

    private void configureActionBar() {
        _actionBar.setTitle(R.string.compose_action_bar_title);

        final Person lady = controller().lady();

        // Every "__name__" in the subtitle string is replaced with the lady's name; for example
        // "To __name__" and name Anna gives "To Anna".
        _actionBar.setSubTitle(controller().activity().getString(R.string.compose_subtitle).replace("__name__", lady.name()));

        _actionBar.setRightAction(controller(), new ActionInfo(new Runnable() {
            @Override
            public void run() {
                // The button callback does not call the controller directly: it passes a new
                // Runnable to CTHandler.post, so onSendPressed runs whenever that handler executes
                // it. The cancel action below does the same.
                CTHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller().onSendPressed();
                    }
                });
            }
        }, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.action_bar_send_mail)));

        _actionBar.setLeftAction(controller(), new ActionInfo(new Runnable() {
            @Override
            public void run() {
                CTHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller().onCancelPressed();
                    }
                });
            }
        }, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.action_bar_cancel)));

        // The starting state only checks that the body is not empty; the full validity check
        // applies from the first edit onward.
        setEnabledSendButton(_composeBodyEditText.length() > 0);
    }

    public void hideKeyboard() {
        // Focus is cleared before the keyboard is hidden, so the field no longer holds input focus
        // once the keyboard is gone.
        _composeBodyEditText.clearFocus();
        KeyboardUtils.hideKeyboard(_composeBodyEditText);
    }

    public String enteredText() {
        return _composeBodyEditText.getText().toString();
    }

    @Override
    public void recallState(RestoreStateClosure restoreStateClosure) {
        restoreStateClosure.recall(this);
    }

    @Override
    public RestoreStateClosure dumpState() {
        return dumpState(this);
    }

    /**
     * The text is copied into a String when the state is dumped, so later edits do not change the
     * snapshot. The closure can be applied to any ComposeMailView, for example a newly built one.
     * Its setText call triggers the text watcher, which updates the send button for the restored
     * text.
     */
    private static RestoreStateClosure dumpState(ComposeMailView composeMailView) {
        final String currentComposeBodyEditText = composeMailView._composeBodyEditText.getText().toString();
        return new RestoreStateClosure<ComposeMailView>() {
            @Override
            public void recall(ComposeMailView composeMailView) {
                composeMailView._composeBodyEditText.setText(currentComposeBodyEditText);
            }
        };
    }
}
