package com.elmelin.anastasiadate.dispatch.userreport;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.Operation;

import java.util.ArrayList;

/**
 * Reports on ladies, and the member's list of blocked ladies.
 */
public interface ReportManager {
    Operation sendReport(long userId, String filePath, ApiReceiver<EmptyResponse> receiver);

    /**
     * For the logged-in member.
     */
    static ReportManager instance() {
        // Built anew on each call from the member logged in at that moment, so a current user is
        // needed.
        return new ReportManagerImpl(ApiServer.instance(), AuthManager.instance().currentUser().id());
    }

    /**
     * Whether the member has blocked the lady; null when the list can't be had.
     */
    default Operation userIsBlocked(final long ladyId, final Receiver<Boolean> receiver) {
        // Read on each call, so it always follows the current member.
        final String memberId = String.valueOf(AuthManager.instance().currentUser().id());
        // For example, lady id 12345678901 is looked up as 2345678901. Any answer that brings no
        // list gives the receiver null.
        return ApiServer.instance().getBlockedProfiles(memberId, new ApiReceiver<ArrayList<Long>>() {
            @Override
            public void receive(int code, ArrayList<Long> blocked, ErrorList errors) {
                // The list holds the lower ten decimal digits of the ids.
                receiver.receive(blocked == null ? null : blocked.contains(ladyId % 10000000000L));
            }
        }).inForeGround();
    }
}
