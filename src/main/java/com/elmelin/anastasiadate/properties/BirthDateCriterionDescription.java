/*
 * A date criterion for a form, with the title of its date picker. It shows the date in the
 * device's long date format and sends it as one yyyy-MM-dd parameter, or sends nothing while no
 * date is set.
 */
package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BirthDateCriterionDescription extends CriterionDescription {
    private final String _pickerTitle;
    private Calendar _date;

    public BirthDateCriterionDescription(String pickerTitle, Calendar date) {
        _pickerTitle = pickerTitle;
        _date = date;
    }

    public String pickerTitle() {
        return _pickerTitle;
    }

    /**
     * The date, or null when not set.
     */
    public Calendar date() {
        return _date;
    }

    public void setDate(Calendar date) {
        _date = date;
    }

    @Override
    public String valueText() {
        // Uses the device locale's long form, for example "March 5, 1990" in US English.
        return _date == null ? null : DateFormat.getDateInstance(DateFormat.LONG).format(_date.getTime());
    }

    @Override
    public List<SerializablePair<String, String>> requestParameters(String key) {
        final List<SerializablePair<String, String>> list = new ArrayList<>();
        if (_date != null) {
            // Locale.US keeps the digits ASCII whatever the device locale; for example, 5 March
            // 1990 goes out as "1990-03-05".
            list.add(new SerializablePair<>(key, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(_date.getTime())));
        }
        return list;
    }
}
