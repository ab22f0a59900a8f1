package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice of a list of (id, label) pairs, or none.
 */
public class SingleChoiceCriterionDescription extends CriterionDescription {
    private final String _notSetText;
    private final ArrayList<SerializablePair<String, String>> _choices;
    private String _selectedId;

    public SingleChoiceCriterionDescription(String title, String notSetText,
                                            List<SerializablePair<String, String>> choices, String selectedId) {
        super(title);
        _notSetText = notSetText;
        _choices = new ArrayList<>(choices);
        _selectedId = selectedId;
    }

    public String notSetText() {
        return _notSetText;
    }

    public List<SerializablePair<String, String>> choices() {
        return _choices;
    }

    /**
     * The index of the chosen pair, or -1 when none is chosen.
     */
    public int selectedIndex() {
        for (int i = 0; i < _choices.size(); i++) {
            if (_choices.get(i).first().equals(_selectedId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses the pair at the index; -1 clears the choice.
     */
    public void select(int index) {
        _selectedId = index < 0 ? null : _choices.get(index).first();
    }

    @Override
    public String valueText() {
        final int index = selectedIndex();
        return index < 0 ? null : _choices.get(index).second();
    }

    @Override
    protected String requestValue() {
        return selectedIndex() < 0 ? null : _selectedId;
    }
}
