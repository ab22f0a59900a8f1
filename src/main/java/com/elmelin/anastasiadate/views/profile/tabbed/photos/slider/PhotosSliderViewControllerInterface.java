/*
 * Contract between the slider view and its controller: the view reads the photos to page through
 * and the member, and reports the shown position, back, options and a paid photo tap. Conversation
 * buttons come through StartConversationListener.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.widget.buttons.StartConversationListener;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.util.List;

/**
 * Her photos one at a time: profile photos, then chat photos.
 */
public interface PhotosSliderViewControllerInterface extends ViewController, StartConversationListener {
    List photosInfo();

    void updateCurrent(int position);

    void onBackAction();

    void onOptionsClicked();

    String paidPhotoOverview();

    void onPaidPhotoClicked(FullPhotoInfo photo);

    MemberProfile profile();

    boolean shouldIgnoreDirectCall();

    long ladyId();

    Description chatPhotoDescription(String baseName);
}
