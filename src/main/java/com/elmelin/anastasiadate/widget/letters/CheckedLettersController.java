/*
 * Keeps the letters the user has ticked in a correspondence view and shows the parent's deletion
 * menu while at least one letter is ticked, hiding it otherwise. update and clearCheckedLetters
 * refresh the menu after changing the list, but remove does not, so a caller using remove directly
 * must call updateDeletionMenu itself.
 */
package com.elmelin.anastasiadate.widget.letters;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.views.correspondence.tabbed.CorrespondenceViewControllerInterface;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CheckedLettersController implements Serializable {
    private CorrespondenceViewControllerInterface _parent;
    @SuppressWarnings("rawtypes")
    private List _checkedLetters;

    public CheckedLettersController(CorrespondenceViewControllerInterface parent) {
        _parent = parent;
        _checkedLetters = new LinkedList();
    }

    private boolean isCheckedLettersEmpty() {
        return _checkedLetters.isEmpty();
    }

    @SuppressWarnings("rawtypes")
    public List checkedLetters() {
        // Returns the controller's own list rather than a copy, so changes made through it bypass
        // the deletion menu update.
        return _checkedLetters;
    }

    public void clearCheckedLetters() {
        _checkedLetters.clear();
        updateDeletionMenu();
    }

    public boolean isChecked(Letter letter) {
        return _checkedLetters.contains(letter);
    }

    public void update(boolean checked, Letter letter) {
        if (checked) {
            // No duplicate check: a letter ticked twice is stored twice, and one untick removes
            // only the first copy.
            _checkedLetters.add(letter);
        } else {
            remove(letter);
        }

        updateDeletionMenu();
    }

    public void remove(Letter letter) {
        _checkedLetters.remove(letter);
    }

    public void updateDeletionMenu() {
        if (isCheckedLettersEmpty()) {
            _parent.hideDeletionMenu();
        } else {
            _parent.showDeletionMenu();
        }
    }
}
