/*
 * Binds one Letter to a reused row, wiring the check box to the list's Checkable and the
 * description area to the list's listener. Every update redraws all fields and binds both
 * listeners again to the current letter.
 */
package com.elmelin.anastasiadate.views.correspondence.letters;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.utils.LettersUtils;
import com.welrotec.mdtlib.lists.ListItem;

import java.text.DateFormat;
import java.util.Date;

/**
 * One letter: the lady's name, the subject (bold while unread) and the date, with a check box;
 * a tap on the text opens the letter.
 */
public class LettersListItem extends ListItem<Letter> {
    public interface OnDescriptionClickedListener {
        void onDescriptionClicked(Letter letter);
    }

    private final LettersList _list;

    LettersListItem(LettersList list) {
        _list = list;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.letters_list_item;
    }

    @Override
    protected void update() {
        final Letter letter = getData();
        ((TextView) getView().findViewById(R.id.list_item_name)).setText(letter.lady().name());
        final TextView subject = getView().findViewById(R.id.subject);
        subject.setText(LettersUtils.subjectForLetter(getContext(), letter, _list.templates()));
        // An unread letter (read() false) gets a bold subject. Below, letter.date() is taken as
        // milliseconds since the epoch and formatted in the device locale's default date style.
        subject.setTypeface(null, letter.read() ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) getView().findViewById(R.id.date)).setText(DateFormat.getDateInstance().format(new Date(letter.date())));

        final CheckBox check = getView().findViewById(R.id.check);
        // The old listener is removed before setChecked. Otherwise a reused row would report this
        // programmatic change to onChecked, possibly for the letter it showed before.
        check.setOnCheckedChangeListener(null);
        check.setChecked(_list.checkable().isChecked(letter));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Each listener captures the letter bound now, so checks and taps always refer to
                // that letter.
                _list.checkable().onChecked(checked, letter);
            }
        });
        getView().findViewById(R.id.description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _list.onDescriptionClicked().onDescriptionClicked(letter);
            }
        });
    }
}
