/*
 * Controller of one folder's tab. It owns a LettersStorage for that folder and a
 * CheckedLettersController. It serves the LettersControl list as its data source, sort holder,
 * checkable and tap listener. The list pulls pages through refresh and nextData, and a sort
 * reaches the server through the storage filter. Taps open the letter screen with this storage,
 * and deleteChecked sends the checked letters to the server. On deactivation the list position is
 * saved and all checks are dropped.
 */
package com.elmelin.anastasiadate.views.correspondence.tabbed;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.dispatch.correspondence.MailTemplatesStorage;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.correspondence.details.DetailedLetterViewController;
import com.elmelin.anastasiadate.views.correspondence.letters.LettersListItem;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.letters.CheckedLettersController;
import com.elmelin.anastasiadate.widget.letters.LettersControl;
import com.elmelin.anastasiadate.widget.list.UpdatedPullingListControllerInterface;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.elmelin.anastasiadate.widget.list.sort.DeletedLettersSort;
import com.elmelin.anastasiadate.widget.list.sort.InboxLettersSort;
import com.elmelin.anastasiadate.widget.list.sort.SentLettersSort;
import com.welrotec.mdtlib.views.BasicView;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder's letters in a pulling list, sorted by the folder's sorts (the first is the default);
 * checked letters can be deleted.
 */
public class LettersTabController extends ADBasicViewController<BasicView<LettersTabController>>
        implements UpdatedPullingListControllerInterface, LettersControl.Checkable,
        LettersListItem.OnDescriptionClickedListener {
    /**
     * Indexed by the folder's ordinal, so this order must follow LettersStorage.Folder's
     * declaration order.
     */
    private static final int[] EMPTY_MESSAGES = {R.string.letters_empty_inbox, R.string.letters_empty_sent,
            R.string.letters_empty_deleted};

    private final CorrespondenceViewControllerInterface _parent;
    private final LettersStorage _storage;
    private final CheckedLettersController _checked;
    /**
     * Stays null until updateSort is called.
     */
    private DataSort _sort;
    /**
     * List position and scroll offset saved on deactivation and given back through selected() and
     * offset().
     */
    private int _selected, _offset;

    public LettersTabController(CorrespondenceViewControllerInterface parent, LettersStorage.Folder folder) {
        _parent = parent;
        _storage = new LettersStorage(folder);
        // Each tab has its own storage and its own checked set, so folders never share letters or
        // checks.
        _checked = new CheckedLettersController(parent);
    }

    @Override
    protected BasicView<LettersTabController> spawnView() {
        final BasicView<LettersTabController> view = new BasicView<>(this, R.layout.view_letters_tab);
        final LettersControl control = (LettersControl) view.view();
        // The view's root must be a LettersControl. This tab is passed as its controller and
        // checkable, the empty text depends on the folder, and the empty state's button opens the
        // online ladies.
        control.init(this, true, activity().getString(EMPTY_MESSAGES[_storage.folder().ordinal()]),
                new LettersControl.OnClickListener() {
                    @Override
                    public void OnClick() {
                        NavigationUtils.goToOnlineLadies(activity());
                    }
                }, this, sorts());
        control.setOnDescriptionClickedListener(this);
        return view;
    }

    /**
     * A tab shown again loads its letters again; the first time the list asks for them itself.
     */
    @Override
    public void onActivate() {
        final boolean shownBefore = view() != null;
        super.onActivate();
        if (shownBefore) {
            refresh();
        }
        // A system letter's row takes its subject from its template.
        terminateOnDeactivate(MailTemplatesStorage.instance().getMailTemplates(new ApiReceiver<List<MailTemplate>>() {
            @Override
            public void receive(int code, List<MailTemplate> templates, ErrorList errors) {
                // Templates are fetched on every activation. A null result leaves the list's
                // templates as they were, and the response code is not checked.
                if (templates != null) {
                    control().setMailTemplates(templates);
                    // reloadData redraws the rows, so their subjects use the new templates.
                    control().reloadData();
                }
            }
        }));
    }

    @Override
    public void onDeactivate() {
        // What is saved here is what selected() and offset() return later. Checks are cleared, so
        // they never survive a tab switch or leaving the screen.
        _selected = control().getSelectedPosition();
        _offset = control().getOffset();
        _checked.clearCheckedLetters();
        super.onDeactivate();
    }

    private LettersControl control() {
        return (LettersControl) view().view();
    }

    private DataSort[] sorts() {
        switch (_storage.folder()) {
            case Inbox:
                return InboxLettersSort.values();
            case Sent:
                return SentLettersSort.values();
            // Deleted, and any folder not listed above, use the deleted-letters sorts.
            default:
                return DeletedLettersSort.values();
        }
    }

    @Override
    public DataSort defaultSort() {
        // The first value of the folder's sort enum is the default.
        return sorts()[0];
    }

    @Override
    public void updateSort(DataSort sort) {
        _sort = sort;
        // The sort takes effect through the storage filter, keyed by the sort's key.
        _storage.setFilter(sort.key());
    }

    @Override
    public DataSort currentSort() {
        return _sort;
    }

    @Override
    public void refresh() {
        terminateOnDeactivate(_storage.refresh(new ApiReceiver<ArrayList<Letter>>() {
            @Override
            public void receive(int code, ArrayList<Letter> letters, ErrorList errors) {
                // The error is reported to the parent, yet the list is refilled from storage
                // either way, so a failed load still shows the letters the storage holds.
                _parent.handleError(code, errors);
                control().refreshList(_storage.letters());
                if (_storage.letters().isEmpty()) {
                    // This runs after refreshList, so an empty folder ends up showing the folder's
                    // empty message.
                    control().showNoCorrespondenceMessage();
                }
            }
        }));
    }

    @Override
    public void nextData() {
        terminateOnDeactivate(_storage.loadMore(new ApiReceiver<ArrayList<Letter>>() {
            @Override
            public void receive(int code, ArrayList<Letter> page, ErrorList errors) {
                // On an error or a null page, an empty list is added instead. If handleError
                // returns true, addToList gets a new empty ArrayList, so the list gets an answer
                // for every request.
                control().addToList(_parent.handleError(code, errors) || page == null ? new ArrayList<Letter>() : page);
            }
        }));
    }

    @Override
    public boolean hasMoreData() {
        // Answered from the storage's paging state.
        return _storage.hasMore();
    }

    @Override
    public int selected() {
        return _selected;
    }

    @Override
    public int offset() {
        return _offset;
    }

    @Override
    public void onSelected(Object item) {
        // Selecting a row opens the letter just as a tap on its description does. The list's items
        // are Letters.
        onDescriptionClicked((Letter) item);
    }

    @Override
    public void onDescriptionClicked(Letter letter) {
        // The letter screen gets this tab's own storage.
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new DetailedLetterViewController(letter, _storage, null), activity());
    }

    @Override
    public void onChecked(boolean checked, Letter letter) {
        // Checked state lives in _checked rather than in the rows, so it survives row reuse.
        _checked.update(checked, letter);
    }

    @Override
    public boolean isChecked(Letter letter) {
        return _checked.isChecked(letter);
    }

    /**
     * Moves the checked letters to the trash (from the trash: removes them), then loads the folder
     * and the unread count again.
     */
    @SuppressWarnings("unchecked")
    void deleteChecked() {
        terminateOnDeactivate(_storage.delete(_checked.checkedLetters(), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                // Checks are cleared, the error is reported, the unread count is updated and the
                // folder is reloaded whatever the response code. A failed delete therefore still
                // clears the checks.
                _checked.clearCheckedLetters();
                _parent.handleError(code, errors);
                CorrespondenceManager.instance().updateUnreadMailsCount();
                refresh();
            }
        }));
    }
}
