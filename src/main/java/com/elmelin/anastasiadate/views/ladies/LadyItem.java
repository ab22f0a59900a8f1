/*
 * Binds one Member to a row. The contact button's label follows her starred flag, and a click
 * hands her to the ContactToggle given at construction.
 */
package com.elmelin.anastasiadate.views.ladies;

import android.view.View;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Member;
import com.welrotec.mdtlib.lists.ListItem;

/**
 * One lady in a list: name and age, location, online mark and a button adding her to the contacts
 * or removing her (none without a toggle).
 */
public class LadyItem extends ListItem<Member> {
    public interface ContactToggle {
        void onContactToggle(Member lady);
    }

    /**
     * May be null.
     */
    private final ContactToggle _toggle;

    public LadyItem(ContactToggle toggle) {
        _toggle = toggle;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.ladies_list_item;
    }

    @Override
    protected void update() {
        final Member lady = getData();
        ((TextView) getView().findViewById(R.id.name)).setText(getContext().getString(R.string.lady_name_age, lady.name(), lady.age()));
        ((TextView) getView().findViewById(R.id.location)).setText(lady.location());
        // An availability of 1 counts as online, the same test LadiesGrouping uses for its online
        // group.
        getView().findViewById(R.id.online).setVisibility(lady.availability() == 1 ? View.VISIBLE : View.GONE);
        final TextView contact = getView().findViewById(R.id.contact);
        // With no toggle the button is GONE, so the listener set below cannot be reached through
        // it.
        contact.setVisibility(_toggle == null ? View.GONE : View.VISIBLE);
        contact.setText(lady.starred() ? R.string.contact_remove : R.string.contact_add);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _toggle.onContactToggle(lady);
            }
        });
    }
}
