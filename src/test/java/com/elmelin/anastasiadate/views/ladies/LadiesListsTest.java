/*
 * Runs the ladies list, contacts and search screens under Robolectric against a stub server filled
 * with ladies, with a member logged in before each test. Each screen opens the same way: a plain
 * activity starts AnastasiaDateActivity with a view controller, and the recorded intent is then
 * built into that screen. The rows helper reads back the lady names and group titles a list shows,
 * and drag feeds touch sequences to the list. Tests cover paging, pull-to-refresh, choosing a
 * sort, adding and removing a contact, and search results grouped into contacts and others.
 */
package com.elmelin.anastasiadate.views.ladies;

import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.views.profile.ProfileViewController;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LadiesListsTest {
    private StubApiServer _stub;
    /**
     * The login callback sets this only on code 200, and setUp waits for it. The search test
     * reuses it as a done flag for addContact by waiting for it to turn false.
     */
    private final boolean[] _loggedIn = new boolean[1];

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _stub.addMember("john@example.com", "secret", "John");
        AuthManager.instance().login("john@example.com", "secret", (code, data, errors) -> _loggedIn[0] = code == 200);
        await(() -> _loggedIn[0]);
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private static Activity open(ViewController controller) {
        final Activity from = Robolectric.setupActivity(Activity.class);
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, controller, from);
        // Robolectric records the started intent without launching it, so the screen is built from
        // that intent here.
        return Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Ladies' names and group titles, as the list shows them. */
    private static List<String> rows(ListView list) {
        final List<String> rows = new ArrayList<>();
        // Keeps only Member items and String group titles and skips any other positions the list
        // reports, so tests compare names alone.
        for (int i = 0; i < list.getCount(); i++) {
            final Object item = list.getItemAtPosition(i);
            if (item instanceof Member || item instanceof String) {
                rows.add(item instanceof Member ? ((Member) item).name() : (String) item);
            }
        }
        return rows;
    }

    private static void drag(ListView list, float from, float to) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Sends a touch down at y = from, then a move and an up at y = to, all at x = 10 and
            // time 0. Dragging from 10 to 400 is the long downward pull the refresh step relies
            // on.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? from : to, 0));
        }
    }

    @Test
    public void onlineListPagesRefreshesOnPullAndFollowsTheChosenSort() throws Exception {
        // 25 online ladies plus one offline lady, Off. Later checks find 26 rows once every page
        // is loaded (the 25 L ladies plus New), so Off is never listed, and the first page holds
        // 20.
        for (int i = 0; i < 25; i++) {
            _stub.ladies.add("L" + i, 20 + i, "Kyiv", true, i);
        }
        _stub.ladies.add("Off", 30, "Kyiv", false, 100);
        final Activity screen = open(new OnlineLadiesViewController());
        final ListView list = screen.findViewById(R.id.list_view);
        await(() -> rows(list).size() == 20);
        assertEquals(Arrays.asList("L24", "L23"), rows(list).subList(0, 2));

        // New is added after the first load and reaches the top only through the pull-to-refresh
        // drag that follows.
        _stub.ladies.add("New", 45, "Lviv", true, 50);
        drag(list, 10, 400);
        await(() -> rows(list).get(0).equals("New"));

        drag(list, 10, 20);
        ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        await(() -> rows(list).get(0).equals("L0"));

        // Selecting near the end loads the next page: 26 rows in total, with New last under the
        // chosen sort.
        list.setSelection(list.getCount() - 2);
        await(() -> rows(list).size() == 26);
        assertEquals("New", rows(list).get(25));

        // Position getHeaderViewsCount is the first lady row. Clicking it starts a screen whose
        // first extra is a ProfileViewController.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        final Bundle next = shadowOf(screen).getNextStartedActivity().getExtras();
        assertTrue(next.get(next.keySet().iterator().next()) instanceof ProfileViewController);
    }

    @Test
    public void contactAddedFromOnlineListIsListedUntilRemoved() throws Exception {
        _stub.ladies.add("Ann", 25, "Kyiv", true, 1);
        _stub.ladies.add("Bea", 26, "Kyiv", true, 2);
        final ListView online = open(new OnlineLadiesViewController()).findViewById(R.id.list_view);
        // More than two children means the lady rows are laid out; child 1 is taken as Bea's row.
        await(() -> online.getChildCount() > 2);
        final View beaButton = online.getChildAt(1).findViewById(R.id.contact);
        beaButton.performClick();
        // Both ladies are still listed after the press, and the item at position 1 now reports
        // starred.
        await(() -> rows(online).size() == 2 && ((Member) online.getItemAtPosition(1)).starred());

        final Activity contacts = open(new ContactsViewController());
        final ListView list = contacts.findViewById(R.id.list_view);
        // The contacts screen must list only Bea. Pressing the contact button on her row removes
        // her, leaves the list with no rows and shows the empty view.
        await(() -> rows(list).equals(Arrays.asList("Bea")) && list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.contact).performClick();
        await(() -> contacts.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).size());
    }

    private Activity search(String name, int ageFromIndex) throws InterruptedException {
        final Activity settings = open(new SearchSettingsViewController());
        ((android.view.ViewGroup) settings.findViewById(R.id.criteria)).getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ageFromIndex);
        ((EditText) settings.findViewById(R.id.search_name)).setText(name);
        settings.findViewById(R.id.search).performClick();
        // Pressing search starts the results screen; it is built from the recorded intent once
        // that intent exists.
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void searchShowsMatchingLadiesContactsFirstOrTheEmptyState() throws Exception {
        _stub.ladies.add("Anna", 25, "Kyiv", true, 9);
        _stub.ladies.add("Maria", 26, "Kyiv", true, 9);
        _stub.ladies.add("Hanna", 20, "Kyiv", true, 9);
        final long annette = _stub.ladies.add("Annette", 30, "Odesa", false, 1).id;
        // Annette becomes a contact directly through the API; the callback clears _loggedIn to
        // signal that the call completed.
        ApiServer.instance().addContact(annette, (code, data, errors) -> _loggedIn[0] = false).inForeGround();
        await(() -> !_loggedIn[0]);

        final Activity results = search("ann", 24 - 18 + 1);
        // The filter ann matches Anna, Hanna and Annette but not Maria, and age index 24 - 18 + 1
        // leaves out Hanna at 20. Annette is listed under Your contacts first even though she is
        // offline, and Anna follows under Other ladies.
        assertEquals(Arrays.asList("Your contacts", "Annette", "Other ladies", "Anna"),
                rows(results.findViewById(R.id.list)));

        final Activity none = search("zoe", 0);
        // No lady's name matches zoe, so the results screen shows its empty view instead of rows.
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
    }
}
