/*
 * Checks the ladies sort enums and LadiesGrouping directly, with no stub server. The lady helper
 * builds Member objects from JSON with Gson. The tests check that every sort's key maps back to
 * that sort, how the default key and unknown keys are handled, and how grouping splits and orders
 * a fixed list of four ladies.
 */
package com.elmelin.anastasiadate.views.ladies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.widget.list.sort.BeautifulLadiesSort;
import com.elmelin.anastasiadate.widget.list.sort.ContactListLadiesSort;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.elmelin.anastasiadate.widget.list.sort.OnlineLadiesSort;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LadiesSortsTest {
    private final Context _context = RuntimeEnvironment.getApplication();

    static Member lady(String name, boolean online, boolean contact) {
        // The naming strategy drops each field's first character, so the JSON key name fills a
        // field that has one leading character before name. Only name, availability (1 online, 0
        // not) and starred are set.
        return new GsonBuilder().setFieldNamingStrategy(field -> field.getName().substring(1)).create().fromJson(
                "{name:'" + name + "',availability:" + (online ? 1 : 0) + ",starred:" + contact + "}", Member.class);
    }

    private static List<String> names(List<Member> ladies) {
        final List<String> names = new ArrayList<>();
        for (Member lady : ladies) {
            names.add(lady.name());
        }
        return names;
    }

    @Test
    public void storedKeysReadBackAsTheSameSort() {
        final List<DataSort> sorts = new ArrayList<>();
        sorts.addAll(Arrays.asList(OnlineLadiesSort.values()));
        sorts.addAll(Arrays.asList(ContactListLadiesSort.values()));
        sorts.addAll(Arrays.asList(BeautifulLadiesSort.values()));
        for (DataSort sort : sorts) {
            // fromString is called on the constant itself, and reading its own key back must give
            // that same constant.
            assertSame(sort, sort.fromString(sort.key()));
        }
        // The key default maps to BeautifulLadiesFirst, even when fromString is called on another
        // constant.
        assertSame(OnlineLadiesSort.BeautifulLadiesFirst, OnlineLadiesSort.AgeAscending.fromString("default"));
        try {
            // An unknown key raises an Error with the message unknown type. Because catch (Error)
            // also catches the AssertionError thrown below, accepting the key fails the message
            // check instead of passing.
            ContactListLadiesSort.LastAdded.fromString("age-asc");
            throw new AssertionError("unknown key accepted");
        } catch (Error expected) {
            assertEquals("unknown type", expected.getMessage());
        }
    }

    @Test
    public void sortsGroupInServerOrderWithinEachGroup() {
        final List<Member> ladies = Arrays.asList(lady("Ann", false, true), lady("Bea", true, false),
                lady("Cat", true, true), lady("Dora", false, false));

        // Ann and Cat are the contacts and keep their input order inside the contacts group; Bea
        // and Dora fall under Other ladies.
        final Map<String, List<Member>> byContacts = LadiesGrouping.group(_context, BeautifulLadiesSort.BeautifulLadiesFirst, ladies);
        assertEquals(Arrays.asList("Your contacts", "Other ladies"), new ArrayList<>(byContacts.keySet()));
        assertEquals(Arrays.asList("Ann", "Cat"), names(byContacts.get("Your contacts")));

        // OnlineFirst puts online Bea and Cat first, then offline Ann and Dora, with each pair in
        // input order.
        assertEquals(Arrays.asList("Bea", "Cat", "Ann", "Dora"),
                names(LadiesGrouping.order(_context, ContactListLadiesSort.OnlineFirst, ladies)));
        // LastAdded yields a single group that holds all four ladies in input order.
        final Map<String, List<Member>> single = LadiesGrouping.group(_context, ContactListLadiesSort.LastAdded, ladies);
        assertEquals(Arrays.asList("Last added"), new ArrayList<>(single.keySet()));
        assertEquals(Arrays.asList("Ann", "Bea", "Cat", "Dora"), names(single.get("Last added")));
    }
}
