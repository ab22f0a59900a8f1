/*
 * Lets the member write a reply to a lady and send it through CorrespondenceManager behind a
 * blocking spinner. Send, Cancel and Back all end the activity, each with its own result code for
 * the caller to read.
 */
package com.elmelin.anastasiadate.views.correspondence.compose;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.data.correspondence.SendLetter;
import com.elmelin.anastasiadate.data.member.Person;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;

/**
 * Writing a letter to a lady, in reply to one of hers. Closes with RESULT_OK once the server took
 * the letter, or with NO_CREDITS and the letter under "failed_letter" when credits are short.
 */
public class ComposeMailViewController
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, ComposeMailView>
        implements ComposeMailViewControllerInterface {
    /**
     * Result code for a send refused for lack of credits. It is above Activity.RESULT_FIRST_USER
     * (1), so it cannot be confused with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int NO_CREDITS = 100;

    private final Person _lady;
    /**
     * Id of the letter being answered; it is sent with the new letter and kept in the retry
     * letter.
     */
    private final long _replyTo;

    public ComposeMailViewController(Person lady, long replyToLetterId) {
        _lady = lady;
        _replyTo = replyToLetterId;
    }

    @Override
    protected ComposeMailView spawnView() {
        return new ComposeMailView(this);
    }

    @Override
    public Person lady() {
        return _lady;
    }

    @Override
    public void onSendPressed() {
        // The text is read before the keyboard hides. It is kept final, so the retry letter
        // carries exactly the text that was sent.
        final String body = view().enteredText();
        view().hideKeyboard();
        // The first callback runs when credits are short and hands back the unsent letter as a
        // SendLetter, so the caller can send it again. The second callback runs on success. The
        // operation is registered with terminateOnDeactivate.
        terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(),
                CorrespondenceManager.instance().composeLetter(_lady.id(), _replyTo, body,
                        () -> finish(NO_CREDITS, new Intent().putExtra("failed_letter",
                                new SendLetter(_lady.id(), _replyTo, body))),
                        () -> finish(Activity.RESULT_OK, null),
                        this)));
    }

    @Override
    public void onCancelPressed() {
        finish(Activity.RESULT_CANCELED, null);
    }

    @Override
    public BackResult handleBack() {
        onCancelPressed();
        // Back behaves exactly like Cancel and is reported as fully handled.
        return BackResult.FullyHandled;
    }

    private void finish(int resultCode, Intent data) {
        // setResult has to come before finish, or the caller would not get this code.
        activity().setResult(resultCode, data);
        activity().finish();
    }
}
