/*
 * What the letters strip needs from its controller: the letters to list, the open one to mark, the
 * templates for subjects, and the tap handler.
 */
package com.elmelin.anastasiadate.views.correspondence.details.letters;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface HorizontalLettersListViewControllerInterface extends ViewController {
    List<Letter> letters();

    Letter current();

    @SuppressWarnings("rawtypes")
    List templates();

    void onLetterClick(Letter letter);
}
