package com.elmelin.anastasiadate.properties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BirthDateCriterionDescription extends CriterionDescription {
    private Calendar _date;

    public BirthDateCriterionDescription(String pickerTitle, Calendar date) {
        super(pickerTitle);
        _date = date;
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
        return _date == null ? null : DateFormat.getDateInstance(DateFormat.LONG).format(_date.getTime());
    }

    @Override
    protected String requestValue() {
        return _date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(_date.getTime());
    }
}
