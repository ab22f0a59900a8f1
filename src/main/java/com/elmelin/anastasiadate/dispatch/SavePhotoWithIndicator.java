/*
 * Runs a two-step photo save as one composite operation. The constructor shows the progress dialog
 * and a status notification, opens the image file and starts a background upload. The upload's
 * answer either reports an error or hands the server's photo name to the subclass's savePhoto,
 * whose operation becomes the new slave. Whatever ends the operation, including Cancel in the
 * dialog or a file that can't be read, the finish subscription hides the dialog and stops the
 * notification. Subclasses pass the save's answer to reportResult, which tells the listener.
 */
package com.elmelin.anastasiadate.dispatch;

import android.content.Context;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.utils.activity.BackgroundActivityIndicator;
import com.elmelin.anastasiadate.widget.UploadingProgressDialog;
import com.elmelin.shared.android.data.images.ExternalImage;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads a photo, then lets the subclass save it where it belongs. Meanwhile the progress
 * indicator shows (its Cancel ends the operation) and the status notification tells that work
 * goes on in the background.
 */
public abstract class SavePhotoWithIndicator extends CompositeOperation {
    public interface PhotoSavedListener {
        void photoSaved();

        void errorOccurred();
    }

    public interface ProgressIndicator {
        void showUploadingProgress(UploadingProgressDialog.OnCancelListener onCancelListener);

        void hideUploadingProgress();

        /**
         * @param percent 0..100
         */
        void updateUploadingProgress(int percent);
    }

    /**
     * A fixed notification id, so every upload shows in the same status notification.
     */
    private static final int STATUS_NOTIFICATION_ID = 1701;
    /**
     * Static and created on first use, so all instances share one indicator.
     */
    private static BackgroundActivityIndicator _backgroundIndicator;

    private final ErrorHandler _errorHandler;
    private final PhotoSavedListener _listener;

    protected SavePhotoWithIndicator(ErrorHandler errorHandler, ExternalImage image,
                                     final ProgressIndicator progressIndicator, PhotoSavedListener listener) {
        _errorHandler = errorHandler;
        _listener = listener;
        final Context context = DateApplication.getContext();
        if (_backgroundIndicator == null) {
            _backgroundIndicator = new BackgroundActivityIndicator(context, STATUS_NOTIFICATION_ID);
        }
        _backgroundIndicator.startIndicatingActivity(null, context.getString(R.string.client_profile_uploading_photo));
        progressIndicator.showUploadingProgress(new UploadingProgressDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                terminate();
            }
        });
        // Registered before the upload starts, so every way of finishing, including the early
        // finish below, undoes both indicators.
        subscribeFinish(new Runnable() {
            @Override
            public void run() {
                progressIndicator.hideUploadingProgress();
                _backgroundIndicator.stopIndicatingActivity(null);
            }
        });
        final RequestExecutor upload;
        try (FileInputStream stream = new FileInputStream(image.file())) {
            upload = ApiServer.instance().uploadPhoto(stream, image.file().getName(), new ApiReceiver<String>() {
                @Override
                public void receive(int code, String photo, ErrorList errors) {
                    if (reportedError(code, errors)) {
                        return;
                    }
                    // The dialog moves to 100 percent only once the upload has answered; no
                    // partial progress is set here.
                    progressIndicator.updateUploadingProgress(100);
                    setSlave(savePhoto(photo));
                }
            });
        } catch (IOException e) {
            // A file that can't be opened reports an error and finishes at once. The return is
            // needed because there is no upload to become the slave.
            listener.errorOccurred();
            finish();
            return;
        }
        setSlave(upload.inBackGround());
    }

    /**
     * Saves the uploaded photo, named as the server answered; the answer goes to
     * {@link #reportResult}.
     */
    protected abstract Operation savePhoto(String photo);

    protected void reportResult(int code, ErrorList errors) {
        if (!reportedError(code, errors)) {
            _listener.photoSaved();
        }
    }

    /**
     * Returns true when the error handler treats the code and errors as an error, in which case
     * the listener has already been told. A false result means the caller goes on.
     */
    private boolean reportedError(int code, ErrorList errors) {
        if (!_errorHandler.handleError(code, errors)) {
            return false;
        }
        _listener.errorOccurred();
        return true;
    }
}
