/*
 * Runs a cam-share chat screen on the shared chat controller base, adding a video area beside the
 * chat. On activation it asks the server for the cam-share feature, stores whether the reply was
 * 200, checks availability and, if allowed, probes the lady's playlist URL before building a
 * VideoView and playing it. A failure at either step puts a text message in the video area
 * instead. Both requests end on deactivation, which also stops and drops the player, and back
 * marks the member busy and closes the screen.
 */
package com.elmelin.anastasiadate.views.live.camshare;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.data.features.Feature;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.functional.features.CamShareAvailabilityValidator;
import com.elmelin.anastasiadate.functional.features.FeatureAvailabilityValidator;
import com.elmelin.anastasiadate.views.live.BasicChatViewController;
import com.welrotec.mdtlib.utils.LayoutUtils;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * A lady's cam-share stream with the chat beside it. The stream plays when the server offers cam
 * share and her playlist answers; otherwise the video frame says why not.
 */
public class CamShareViewController extends BasicChatViewController<CamShareView>
        implements CamShareViewControllerInterface {
    /**
     * Set only after the playlist answers 200 and stays null otherwise, which is why onDeactivate
     * checks it.
     */
    private transient VideoView _video;

    public CamShareViewController(long ladyId, List toTrack) {
        super(ladyId, toTrack, ChatType.CAM_SHARE);
    }

    @Override
    protected CamShareView spawnView() {
        return new CamShareView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        terminateOnDeactivate(ApiServer.instance().getFeature(Feature.Type.CamShare, (code, feature, errors) -> {
            // The global feature flag is written from this reply before the validator reads it;
            // any code other than 200 marks cam share unavailable.
            FeatureAvailabilityValidator.setAvailable(Feature.Type.CamShare, code == HttpURLConnection.HTTP_OK);
            if (!new CamShareAvailabilityValidator().isFeatureAvailable()) {
                showVideoMessage(R.string.cam_share_unavailable);
                return;
            }
            // The URL is built from the lady id as a string, and the same URL is first probed and
            // then played.
            final String playlist = ApiServer.instance().getPlaylistUrlForCamShare(String.valueOf(_ladyId));
            // The nested probe is registered too, so leaving the screen ends it even after the
            // feature request has finished.
            terminateOnDeactivate(ApiServer.instance().checkResourceAvailable(playlist, (status, data, failures) -> {
                if (status != HttpURLConnection.HTTP_OK) {
                    showVideoMessage(R.string.cam_share_connection_failed);
                    return;
                }
                // A fresh VideoView is built on each activation and replaces whatever the video
                // area held, including an earlier message.
                _video = new VideoView(activity());
                view().setVideoView(_video);
                _video.setVideoURI(Uri.parse(playlist));
                _video.start();
            }));
        }).inForeGround());
    }

    @Override
    public void onDeactivate() {
        // Playback is stopped and the reference dropped before the base deactivates.
        if (_video != null) {
            _video.stopPlayback();
            _video = null;
        }
        super.onDeactivate();
    }

    @Override
    public BackResult handleBack() {
        // Back is always reported as fully handled, so no default back step runs; onBackAction
        // closes the screen itself.
        onBackAction();
        return BackResult.FullyHandled;
    }

    /**
     * Leaving pauses the chat: the lady hears the member is busy.
     */
    @Override
    public void onBackAction() {
        // The busy reply is ignored and close runs at once, without waiting for the server.
        chat().busy((code, data, errors) -> {
        });
        close();
    }

    @Override
    public int inputViewHeight() {
        return chatPanel().inputHeight();
    }

    @Override
    protected void showChat(View chat, View smileys) {
        view().setChatView(chat);
        view().setSmileysView(smileys);
    }

    @Override
    protected void showSmileysPanel(boolean shown) {
        view().showSmileys(shown);
    }

    @Override
    protected void showConnectionError() {
        view().showConnectionErrorDialog();
    }

    @Override
    protected void onProfileLoaded() {
        view().updateView();
    }

    private void showVideoMessage(int textId) {
        // A fresh message view is inflated on each call; the layout's root must be a TextView or
        // the cast throws.
        final TextView message = (TextView) LayoutUtils.inflateLayout(activity(),
                R.layout.frame_cam_share_connection_failed);
        message.setText(textId);
        view().setVideoView(message);
    }
}
