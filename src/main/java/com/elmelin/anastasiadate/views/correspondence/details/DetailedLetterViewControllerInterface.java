/*
 * Contract for the open-letter screen's controller. It supplies the letter, the templates and the
 * member data that its parts show, and it takes their clicks, including links in the text. The
 * letters strip reads letter() and templates() and calls showLetter to open another letter.
 */
package com.elmelin.anastasiadate.views.correspondence.details;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.BackHandler;

import java.util.List;

public interface DetailedLetterViewControllerInterface extends ViewController, BackHandler, OnLinkClickListener {
    boolean isLadyEnabled();

    void onDirectCall(long ladyId);

    Letter letter();

    void onPhotoClick(int selectedImage);

    void showLetter(Letter letter);

    void onDeleteClick();

    void onReplyClick();

    @SuppressWarnings("rawtypes")
    List templates();

    void setSwipeEnabled(boolean swipeEnabled);

    String smallestCreditsAmount();

    void onLadyCardClick();

    MemberProfile profile();

    long userId();

    String userName();

    String photoUrl();
}
