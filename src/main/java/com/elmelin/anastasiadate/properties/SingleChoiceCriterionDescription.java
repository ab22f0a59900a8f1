/*
 * A choice from (value, label) pairs where index 0 of the titles is the not-set entry, so title
 * indexes are one higher than choice indexes. The selection is kept as the chosen value, not as an
 * index. selectedIndex finds it again by comparing values, and valueText and requestParameters
 * both rely on that lookup.
 */
package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A criterion chosen from (value, label) pairs, or left not set.
 */
public class SingleChoiceCriterionDescription extends CriterionDescription {
    /**
     * Unlike the other criteria, this one keeps its title.
     */
    private final String _title;
    private final String _notSetText;
    private final List<SerializablePair<String, String>> _choices;
    private String _selected;

    public SingleChoiceCriterionDescription(String title, String notSetText,
                                            List<SerializablePair<String, String>> choices, String selected) {
        _title = title;
        _notSetText = notSetText;
        // Copies the list, so later changes to the caller's list can't shift the indexes.
        _choices = new ArrayList<>(choices);
        _selected = selected;
    }

    public String title() {
        return _title;
    }

    /**
     * The not-set text first, then the choices' labels.
     */
    public String[] choiceTitles() {
        final String[] titles = new String[_choices.size() + 1];
        titles[0] = _notSetText;
        for (int i = 0; i < _choices.size(); i++) {
            titles[i + 1] = _choices.get(i).second();
        }
        return titles;
    }

    /**
     * An index into choiceTitles(): 0 is not set.
     */
    public int selectedIndex() {
        for (int i = 0; i < _choices.size(); i++) {
            // A null selection, or a value not among the choices, gives 0, so it is shown and sent
            // as not set.
            if (_choices.get(i).first().equals(_selected)) {
                return i + 1;
            }
        }
        return 0;
    }

    public void select(int index) {
        // For example, with choices ("m","Male") and ("f","Female"), index 2 selects "f" and index
        // 0 clears the selection.
        _selected = index == 0 ? null : _choices.get(index - 1).first();
    }

    public String valueText() {
        return choiceTitles()[selectedIndex()];
    }

    @Override
    public List<SerializablePair<String, String>> requestParameters(String key) {
        final int index = selectedIndex();
        // Sends the stored value, not its label.
        return index == 0 ? Collections.<SerializablePair<String, String>>emptyList()
                : Collections.singletonList(new SerializablePair<>(key, _selected));
    }
}
