/*
 * Wraps a login form layout and forwards its login and reminder clicks to the controller with the
 * raw field text; trimming is left to the controller. Errors are shown in place by recoloring a
 * field with the error color or back to the saved colors, and by showing the error panel with a
 * message.
 */
package com.elmelin.anastasiadate.views.login;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

/**
 * A screen with the e-mail login form (frame_login_form): login, password reminder, highlighted
 * fields and an error panel.
 */
public class BasicLoginView<C extends BasicLoginViewControllerInterface> extends BasicView<C> {
    /**
     * Applied as a single-color list, so a highlighted field keeps this color in every state until
     * reset.
     */
    private static final int ERROR_COLOR = 0xFFC62828;

    private final EditText _email;
    private final EditText _password;
    private final TextView _errorPanel;
    /**
     * The e-mail field's colors saved before any highlight; both fields reset to these, so the
     * password field takes the e-mail field's colors.
     */
    private final ColorStateList _textColors;

    public BasicLoginView(C controller, int layoutId) {
        super(controller, layoutId);
        _email = view().findViewById(R.id.email);
        _password = view().findViewById(R.id.password);
        _errorPanel = view().findViewById(R.id.error_panel);
        _textColors = _email.getTextColors();

        new ViewClickHandler<C>(controller, view(), R.id.login) {
            @Override
            public void handleClick() {
                controller().onLoginClicked(_email.getText().toString(), _password.getText().toString());
            }
        };
        new ViewClickHandler<C>(controller, view(), R.id.forgot_password) {
            @Override
            public void handleClick() {
                controller().onRemindPasswordClicked(_email.getText().toString());
            }
        };
    }

    public void highlightEmail(boolean highlight) {
        _email.setTextColor(highlight ? ColorStateList.valueOf(ERROR_COLOR) : _textColors);
    }

    public void highlightPassword(boolean highlight) {
        _password.setTextColor(highlight ? ColorStateList.valueOf(ERROR_COLOR) : _textColors);
    }

    /**
     * No method here hides the panel, so once shown it stays visible with its latest message.
     */
    public void showErrorPanel(String message) {
        _errorPanel.setText(message);
        _errorPanel.setVisibility(View.VISIBLE);
    }
}
