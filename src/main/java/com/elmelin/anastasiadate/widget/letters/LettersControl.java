/*
 * Frame that holds a letters list and a "no correspondence" panel, and switches which of the two
 * is visible. init has to run first because it looks up and configures the LettersList. Until
 * then, setMailTemplates, refreshList, addToList, reloadData and the position getters would throw
 * a NullPointerException on the unset field. Loading letters always reveals the list, and
 * showNoCorrespondenceMessage reveals the panel instead.
 */
package com.elmelin.anastasiadate.widget.letters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.views.correspondence.letters.LettersList;
import com.elmelin.anastasiadate.views.correspondence.letters.LettersListItem;
import com.elmelin.anastasiadate.widget.list.UpdatedPullingListControllerInterface;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.welrotec.mdtlib.utils.ViewClickHandler;

import java.util.List;

public class LettersControl extends FrameLayout {
    private LettersList _lettersList;

    public LettersControl(Context context) {
        super(context);
        initialize();
    }

    public LettersControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LettersControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // Inflates the layout id chosen by ResourcesUtils directly into this frame, so every later
        // findViewById resolves against these children.
        LayoutInflater.from(getContext()).inflate(ResourcesUtils.getSpecializedResourceID(getContext(), R.layout.frame_letters_control), this);
    }

    /**
     * Passed through to the list, which uses it to report a tick change for a letter and to ask
     * whether a letter is ticked.
     */
    public interface Checkable {
        public void onChecked(boolean checked, Letter letter);

        public boolean isChecked(Letter letter);
    }

    public interface OnClickListener {
        public void OnClick();
    }

    /**
     * Initialization should take place before starting data loading
     *
     * @param uplci                             controller for updated pulling list
     * @param state                             state for restore purpose
     * @param emptyCorrespondenceMessage        text to placed as a title in case of empty list
     */
    public void init(UpdatedPullingListControllerInterface uplci, boolean state, String emptyCorrespondenceMessage, OnClickListener onClickListener,
                     Checkable checkable, DataSort[] sortings) {
        // The list is configured before the message panel, so _lettersList is set even if
        // configuring the message fails.
        configureLettersList(uplci, state, checkable, sortings);
        configureNoCorrespondenceMessage(emptyCorrespondenceMessage, onClickListener);
    }

    public void setMailTemplates(List<MailTemplate> mailTemplates) {
        _lettersList.setMailTemplates(mailTemplates);
    }

    @SuppressWarnings("rawtypes")
    public void refreshList(List letters) {
        // Shows the list even when the new data is empty, so the caller must call
        // showNoCorrespondenceMessage itself for an empty result.
        _lettersList.refresh(letters);
        showList();
    }

    @SuppressWarnings("rawtypes")
    public void addToList(List letters) {
        _lettersList.add(letters);
        showList();
    }

    public void reloadData() {
        _lettersList.reloadData();
    }

    /**
     * First visible adapter position; together with getOffset it gives the two values
     * setSelectionFromTop needs to restore the scroll position.
     */
    public int getSelectedPosition() {
        return _lettersList.getSelection();
    }

    /**
     * Pixel top of the first visible row, or 0 when the list has no child views.
     */
    public int getOffset() {
        return _lettersList.getOffset();
    }

    public void showNoCorrespondenceMessage() {
        findViewById(R.id.no_correspondence_message_parent).setVisibility(VISIBLE);
        findViewById(R.id.letters_list).setVisibility(GONE);
    }

    public void setOnDescriptionClickedListener(LettersListItem.OnDescriptionClickedListener onDescriptionClickedListener) {
        _lettersList.setOnDescriptionClickedListener(onDescriptionClickedListener);
    }

    private void showList() {
        findViewById(R.id.no_correspondence_message_parent).setVisibility(GONE);
        findViewById(R.id.letters_list).setVisibility(VISIBLE);
    }

    private void configureNoCorrespondenceMessage(String emptyCorrespondenceMessage, final OnClickListener onClickListener) {
        ((TextView) findViewById(R.id.title)).setText(emptyCorrespondenceMessage);
        // The handler is created and not stored; the listener is only dereferenced when the button
        // is clicked, so a null listener fails at click time, not here.
        new ViewClickHandler(null, findViewById(R.id.button)) {
            @Override
            public void handleClick() {
                onClickListener.OnClick();
            }
        };
    }

    private void configureLettersList(UpdatedPullingListControllerInterface uplci, boolean state, Checkable checkable, DataSort[] sortings) {
        // Assigns the field that every list-delegating method depends on.
        _lettersList = findViewById(R.id.letters_list);
        _lettersList.setCheckable(checkable);
        _lettersList.init(uplci, state, sortings);
    }
}
