/*
 * A pulling list of letters whose rows read the list's shared settings each time they are bound:
 * the checkable, the mail templates and the description listener. A setter therefore affects only
 * rows bound after it is called, which is why reloadData is needed for new templates.
 */
package com.elmelin.anastasiadate.views.correspondence.letters;

import android.content.Context;
import android.util.AttributeSet;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.widget.letters.LettersControl;
import com.elmelin.anastasiadate.widget.list.UpdatedPullingList;
import com.welrotec.mdtlib.functional.Factory;

import java.util.List;

/**
 * A paged, pull-to-refresh list of letters whose rows can be checked; new templates show after
 * reloadData().
 */
public class LettersList extends UpdatedPullingList<Letter, LettersListItem> {
    /**
     * Rows call checkable() and onDescriptionClicked() without a null check, so both must be set
     * before rows are bound or tapped.
     */
    private LettersControl.Checkable _checkable;
    private List<MailTemplate> _templates;
    private LettersListItem.OnDescriptionClickedListener _onDescriptionClicked;

    public LettersList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckable(LettersControl.Checkable checkable) {
        _checkable = checkable;
    }

    public void setMailTemplates(List<MailTemplate> templates) {
        _templates = templates;
    }

    public void setOnDescriptionClickedListener(LettersListItem.OnDescriptionClickedListener listener) {
        _onDescriptionClicked = listener;
    }

    LettersControl.Checkable checkable() {
        return _checkable;
    }

    List<MailTemplate> templates() {
        return _templates;
    }

    LettersListItem.OnDescriptionClickedListener onDescriptionClicked() {
        return _onDescriptionClicked;
    }

    @Override
    protected Factory listItemFactory() {
        return new Factory<LettersListItem>() {
            @Override
            public LettersListItem create() {
                // Each row keeps a reference to this list rather than copies of its settings.
                return new LettersListItem(LettersList.this);
            }
        };
    }
}
