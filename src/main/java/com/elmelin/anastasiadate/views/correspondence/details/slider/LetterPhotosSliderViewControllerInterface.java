/*
 * What the photo slider view uses: the attachments and their count, position updates, and the
 * options, back and view-photo actions.
 */
package com.elmelin.anastasiadate.views.correspondence.details.slider;

import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface LetterPhotosSliderViewControllerInterface extends ViewController {
    @SuppressWarnings("rawtypes")
    List attachments();

    int dataCount();

    void updateCurrent(int position);

    void onOptionsClick();

    void onBackAction();

    void onViewPhoto(int index);
}
