package com.elmelin.anastasiadate.views.live.text.attachment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.picker.BasicCaptureController;
import com.elmelin.anastasiadate.widget.picker.CameraImageHolder;
import com.welrotec.mdtlib.api.ApiResponseHandlerInterface;
import com.welrotec.mdtlib.operation.Operation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photos the member sent into a chat: a strip of them, sending one more from the camera or
 * gallery, and taking one back. The chat's id (and its server id) is the lady's id.
 */
public class ChatAttachesViewController extends ADBasicViewController<ChatAttachesView>
        implements ChatAttachesViewControllerInterface, CameraImageHolder {
    /**
     * The same id serves as both chat ids the server asks for, sent as a decimal string by
     * chatId().
     */
    private final long _ladyId;
    /**
     * data() hands out this same list, so the strip reads it live. reload() only refills it, never
     * swaps it.
     */
    private final ArrayList<String> _photos = new ArrayList<>();

    public ChatAttachesViewController(long ladyId) {
        _ladyId = ladyId;
    }

    @Override
    protected ChatAttachesView spawnView() {
        return new ChatAttachesView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        reload();
    }

    @Override
    public List<String> data() {
        return _photos;
    }

    /**
     * The chat screen has no swipe of its own to hold back while the strip is touched.
     */
    @Override
    public void setParentSwipeEnabled(boolean enabled) {
    }

    @Override
    public File fileToSave() {
        // A fixed name: the camera writes here and the capture result reads it back, so each shot
        // overwrites the last.
        return new File(activity().getFilesDir(), "chat-photo.jpg");
    }

    public void pickPhoto() {
        view().showImageChooser(new BasicCaptureController(activity()), this);
    }

    /**
     * A picked or shot photo is uploaded into the chat (possibly before the screen is active
     * again); the strip shows the chat's photos once the upload is done.
     */
    @Override
    protected void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other requests are ignored.
        if (resultCode != Activity.RESULT_OK || (requestCode != BasicCaptureController.PICK_IMAGE_REQUEST
                && requestCode != BasicCaptureController.CAPTURE_IMAGE_REQUEST)) {
            return;
        }
        final ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A gallery pick is read through the content resolver from the result's URI, and a camera
        // shot from fileToSave().
        try (InputStream in = requestCode == BasicCaptureController.PICK_IMAGE_REQUEST
                ? activity().getContentResolver().openInputStream(data.getData()) : new FileInputStream(fileToSave())) {
            final byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                photo.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            // A photo that can't be read is dropped without uploading.
            Log.w("ChatAttaches", e);
            return;
        }
        // The whole photo is held in memory, and its byte count goes as a string, e.g. 52000 bytes
        // gives "52000".
        final Operation upload = ApiServer.instance().uploadChatAttach(new ByteArrayInputStream(photo.toByteArray()),
                String.valueOf(photo.size()), "image/jpeg", chatId(), (code, names, errors) -> {
                }, new ApiResponseHandlerInterface() {
                }).inForeGround();
        // The upload is not ended on deactivation. It reloads only while active, because
        // onActivate reloads anyway.
        upload.subscribeFinish(() -> {
            if (isActive()) {
                reload();
            }
        });
    }

    @Override
    public void onRemovePhoto(String baseName) {
        // The strip reloads whatever the server answers, so it shows the server's actual list.
        terminateOnDeactivate(ApiServer.instance().removeChatPhoto(Collections.singletonList(baseName), chatId(),
                chatId(), (code, data, errors) -> reload()).inForeGround());
    }

    private String chatId() {
        return String.valueOf(_ladyId);
    }

    private void reload() {
        // It is ended on deactivation, so its callback touches the view only while active.
        terminateOnDeactivate(ApiServer.instance().getPhotosBaseNames(chatId(), chatId(), (code, names, errors) -> {
            // A null answer keeps the last strip rather than clearing it.
            if (names != null) {
                _photos.clear();
                _photos.addAll(names);
            }
            view().update();
            // The strip is hidden when the chat has no photos.
            view().setVisible(!_photos.isEmpty());
        }).inForeGround());
    }
}
