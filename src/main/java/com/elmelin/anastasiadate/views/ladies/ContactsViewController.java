package com.elmelin.anastasiadate.views.ladies;

import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.elmelin.anastasiadate.widget.list.sort.ContactListLadiesSort;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;

/**
 * The member's contacts, latest added first as the server lists them, or those online first. The
 * contacts request takes no sort, so the other contact orders are not offered.
 */
public class ContactsViewController extends LadiesListViewController {
    @Override
    protected DataSort[] sorts() {
        return new DataSort[]{ContactListLadiesSort.LastAdded, ContactListLadiesSort.OnlineFirst};
    }

    @Override
    protected RequestExecutor request(int skip, ApiReceiver<LadyList> receiver) {
        // Asks for PAGE contacts from skip on. No sort is passed, so LastAdded is the server's own
        // order.
        return ApiServer.instance().getContacts(null, skip, PAGE, false, receiver);
    }

    /**
     * A removed contact leaves the list.
     */
    @Override
    protected void contactToggled(Member lady) {
        // Reloads from the first page instead of flipping the star, so a removed lady leaves the
        // list. An added one reloads it too.
        refresh();
    }
}
