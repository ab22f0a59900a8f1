/*
 * Drives the strip of letters below an open letter. The letters come from a LettersStorage handed
 * in from outside, while the open letter and the templates come from the parent controller. The
 * view is redrawn on activation, after a load and after updateLetter.
 */
package com.elmelin.anastasiadate.views.correspondence.details.letters;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.views.correspondence.details.DetailedLetterViewControllerInterface;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of the folder's letters under an open letter; another letter opens in its place. The
 * folder's first page is loaded when none is held.
 */
public class HorizontalLettersListViewController extends ADBasicViewController<HorizontalLettersListView>
        implements HorizontalLettersListViewControllerInterface {
    private final DetailedLetterViewControllerInterface _parent;
    private final LettersStorage _storage;

    public HorizontalLettersListViewController(DetailedLetterViewControllerInterface parent, LettersStorage storage) {
        _parent = parent;
        _storage = storage;
    }

    @Override
    protected HorizontalLettersListView spawnView() {
        return new HorizontalLettersListView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // With nothing in storage, the folder is fetched first. The redraw then runs in the
        // callback whatever the response code, showing whatever the storage holds at that point.
        if (_storage.letters().isEmpty()) {
            terminateOnDeactivate(_storage.refresh(new ApiReceiver<ArrayList<Letter>>() {
                @Override
                public void receive(int code, ArrayList<Letter> data, ErrorList errors) {
                    refresh();
                }
            }));
        } else {
            refresh();
        }
    }

    public LettersStorage storage() {
        return _storage;
    }

    public void refresh() {
        // refresh can be reached from the load callback and from updateLetter at any time, but the
        // view is touched only while the controller is active.
        if (isActive()) {
            view().update();
        }
    }

    public void updateLetter(Letter letter) {
        // The stored copy is replaced before the redraw, so the strip shows the changed letter.
        _storage.update(letter);
        refresh();
    }

    @Override
    public List<Letter> letters() {
        return _storage.letters();
    }

    @Override
    public Letter current() {
        return _parent.letter();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List templates() {
        return _parent.templates();
    }

    @Override
    public void onLetterClick(Letter letter) {
        // A tap on the letter that is already open does nothing.
        if (!letter.equals(current())) {
            _parent.showLetter(letter);
        }
    }
}
