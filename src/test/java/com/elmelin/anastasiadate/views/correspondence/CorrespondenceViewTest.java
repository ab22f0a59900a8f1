/*
 * Robolectric tests cover the correspondence screen's inbox, sent and deleted tabs and the letter
 * sort keys, against a stub server. setUp seeds the member with two letters: Olga's "Hello" with
 * value 1000 and Anna's "Spring" with value 2000. Tests open the screen with a
 * CorrespondenceViewController and read list rows as "name:subject" strings. They check rows and
 * tap Delete through helpers, then poll until the list, counters or stub state match.
 */
package com.elmelin.anastasiadate.views.correspondence;

import static com.elmelin.anastasiadate.TestSupport.logIn;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.stubs.StubLetters;
import com.elmelin.anastasiadate.views.correspondence.tabbed.CorrespondenceViewController;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.elmelin.anastasiadate.widget.list.sort.DeletedLettersSort;
import com.elmelin.anastasiadate.widget.list.sort.InboxLettersSort;
import com.elmelin.anastasiadate.widget.list.sort.SentLettersSort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CorrespondenceViewTest {
    private StubApiServer _stub;
    private StubApiServer.Member _member;
    /**
     * The id of Olga's letter, used to reply to it in the sent-tab test.
     */
    private long _olgaLetter;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _member = _stub.addMember("john@example.com", "secret", "John");
        // Anna's letter gets the larger last argument, 2000, and the tests expect it listed first
        // in the inbox.
        _olgaLetter = _stub.letters.fromLady(_member, StubLetters.lady(7, "Olga", 30), "Hello", "Hi John", 1000);
        _stub.letters.fromLady(_member, StubLetters.lady(8, "Anna", 25), "Spring", "It is warm", 2000);
        logIn("john@example.com", "secret");
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private static Activity open() {
        final Activity from = Robolectric.setupActivity(Activity.class);
        // The controller is packed into the start intent; the captured intent is then built into a
        // host activity set up with it.
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new CorrespondenceViewController(), from);
        return Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static List<String> rows(Activity screen) {
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        final List<String> rows = new ArrayList<>();
        // Header and footer views are skipped, so the returned indexes match the data positions
        // used by delete.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            final Letter letter = (Letter) list.getItemAtPosition(i);
            rows.add(letter.lady().name() + ":" + letter.subject());
        }
        return rows;
    }

    /** Checks the rows at these data positions and taps Delete. */
    private static void delete(Activity screen, int... positions) {
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        for (int position : positions) {
            // A row view is built from the adapter at the data position plus the header count, and
            // its check box is clicked, so the row need not be on screen to be checked.
            list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(R.id.check).performClick();
        }
        // The Delete button must be visible once something is checked, before it is tapped.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_letters).getVisibility());
        screen.findViewById(R.id.delete_letters).performClick();
    }

    private static void selectTab(Activity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.tabs_layout)).getChildAt(index).performClick();
    }

    @Test
    public void inboxListsNewLettersFirstAndMovesCheckedToTrash() throws Exception {
        final AtomicInteger told = new AtomicInteger();
        // Counts count-changed notifications: one is expected after the first load and a second
        // after the deletion.
        CorrespondenceManager.instance().onCountChangedSubscription().subscribe(told::incrementAndGet);
        final Activity screen = open();
        await(() -> rows(screen).equals(Arrays.asList("Anna:Spring", "Olga:Hello")) && told.get() == 1);
        assertEquals(2, CorrespondenceManager.instance().unreadMailsCount());

        // Position 0 is Anna's newest letter, leaving only Olga's.
        delete(screen, 0);

        await(() -> rows(screen).equals(Arrays.asList("Olga:Hello")) && told.get() == 2);
        assertEquals(1, CorrespondenceManager.instance().unreadMailsCount());
        // With nothing checked after the deletion, the Delete button is hidden again.
        assertEquals(View.GONE, screen.findViewById(R.id.delete_letters).getVisibility());
    }

    @Test
    public void systemLettersRowShowsItsTemplatesSubject() throws Exception {
        // The system letter names a template key, and its row must show that template's subject
        // rather than the letter's own.
        _stub.correspondence.addTemplate("system:lady-birthday", "A birthday today", "Wish her well.");
        _stub.correspondence.systemLetter(_member, StubLetters.lady(7, "Olga", 30), "system:lady-birthday");
        final Activity screen = open();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        // The system letter is expected in the first data position, ahead of the two seeded
        // letters.
        await(() -> rows(screen).size() == 3 && "A birthday today".equals(((TextView) list.getAdapter()
                .getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.subject)).getText().toString()));
    }

    @Test
    public void sentTabListsTheMembersLetters() throws Exception {
        // A reply to Olga's letter must appear in the Sent tab as "Re: Hello", and its body must
        // reach lady 7's stub inbox.
        _stub.letters.send(_member, 7, _olgaLetter, "Dear Olga");
        final Activity screen = open();
        selectTab(screen, 1);
        await(() -> rows(screen).equals(Arrays.asList("Olga:Re: Hello")));
        assertEquals("Dear Olga", _stub.letters.ladyInbox(7).get(0).body);
    }

    @Test
    public void deletedTabListsTrashedLettersAndRemovesThemForGood() throws Exception {
        final Activity screen = open();
        await(() -> rows(screen).size() == 2);
        // Both inbox letters are checked and deleted, which empties the inbox and fills the
        // Deleted tab in the same order.
        delete(screen, 0, 1);
        await(() -> rows(screen).isEmpty());

        selectTab(screen, 2);
        await(() -> rows(screen).equals(Arrays.asList("Anna:Spring", "Olga:Hello")));
        delete(screen, 1);
        await(() -> rows(screen).equals(Arrays.asList("Anna:Spring")));
        // Deleting the last trashed letter shows the empty message with the deleted-folder text.
        delete(screen, 0);
        await(() -> screen.findViewById(R.id.no_correspondence_message_parent).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.letters_empty_deleted), ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void eachFolderHasItsOwnSortKeysAndOrder() throws Exception {
        // Every constant of the three sort enums must round-trip from its key back to itself.
        final List<DataSort> sorts = new ArrayList<>(Arrays.asList(InboxLettersSort.values()));
        sorts.addAll(Arrays.asList(SentLettersSort.values()));
        sorts.addAll(Arrays.asList(DeletedLettersSort.values()));
        for (DataSort sort : sorts) {
            assertSame(sort, sort.fromString(sort.key()));
        }
        // The key "1" resolves per folder: DateNewest in the inbox but DateOldest for sent
        // letters.
        assertSame(InboxLettersSort.DateNewest, InboxLettersSort.DateNewest.fromString("1"));
        assertSame(SentLettersSort.DateOldest, SentLettersSort.DateNewest.fromString("1"));

        // Bella, aged 41, gets value 500, making hers the oldest letter. Oldest-first gives Bella
        // 500, Olga 1000, Anna 2000; by name gives Anna, Bella, Olga; by age gives Anna 25, Olga
        // 30, Bella 41.
        _stub.letters.fromLady(_member, StubLetters.lady(9, "Bella", 41), "Old", "", 500);
        final LettersStorage inbox = new LettersStorage(LettersStorage.Folder.Inbox);
        final DataSort[] orders = {InboxLettersSort.DateOldest, InboxLettersSort.LadysName, InboxLettersSort.LadysAge};
        final String[] expected = {"[Bella, Olga, Anna]", "[Anna, Bella, Olga]", "[Anna, Olga, Bella]"};
        for (int i = 0; i < orders.length; i++) {
            final AtomicInteger code = new AtomicInteger();
            // The storage is driven without a screen: the filter key is set, then the refresh
            // callback's status must reach 200 before letters() is read.
            inbox.setFilter(orders[i].key());
            inbox.refresh((status, letters, errors) -> code.set(status));
            await(() -> code.get() == 200);
            final List<String> names = new ArrayList<>();
            for (Letter letter : inbox.letters()) {
                names.add(letter.lady().name());
            }
            assertEquals(expected[i], names.toString());
        }
    }
}
