/*
 * Opens a date picker for a birth date row. It starts on the stored date or, when there is none,
 * on today's date thirty years back. Future dates can't be picked. A pick stores the new date and
 * tells the row. While the picker is open, the shared enabled flag of ItemClickHandler is off, so
 * a second click opens nothing; the dismiss listener turns it back on.
 */
package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.elmelin.anastasiadate.properties.BirthDateCriterionDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

import java.util.Calendar;

public class DateCriterionItemClickHandler extends ItemClickHandler {
    @Override
    public void handle(Activity activity, final Item item, CriterionDescription description, FocusCleaner focusCleaner) {
        if (!isEnabled()) {
            return;
        }
        final BirthDateCriterionDescription birthDate = (BirthDateCriterionDescription) description;
        Calendar shown = birthDate.date();
        // No stored date: the picker opens on today's day and month thirty years earlier.
        if (shown == null) {
            shown = Calendar.getInstance();
            shown.add(Calendar.YEAR, -30);
        }
        final DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final Calendar date = Calendar.getInstance();
                // clear() drops the time fields that getInstance filled in, so the stored Calendar
                // holds only the chosen day at midnight. The month is zero-based in both the
                // picker and Calendar, so it passes through unchanged.
                date.clear();
                date.set(year, month, dayOfMonth);
                birthDate.setDate(date);
                item.onValueChanged();
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(birthDate.pickerTitle());
        // Today is the latest day that can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setEnabled(true);
            }
        });
        // Disabled just before showing. The dismiss listener turns the flag back on whether a date
        // was set or the dialog was cancelled.
        setEnabled(false);
        dialog.show();
    }
}
